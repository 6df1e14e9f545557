package com.lorletor.doctor.patient.model;

/**
 * Standalone test record. Unlike the inner TestData of PatientWithFilte, it also carries a unit.
 */
public class TestData {
    public String kpiCode;//指标code
    public String kpiName;//指标名称
    public String testValue;//血压:"高压/低压"
    public String unit;  //单位
    public String testTime;  //测试时间
}
