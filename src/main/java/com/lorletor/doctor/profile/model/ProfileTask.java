package com.lorletor.doctor.profile.model;

/**
 * 建档任务（列表项）
 */
public class ProfileTask {
    /** 测评报告id */
    public String assessmentReportId;
    /** 状态 */
    public String status;
    /** 状态名称 */
    public String statusName;
    /** 下单时间 */
    public String orderTime;
    /** 患者姓名 */
    public String patientUserName;
    /** 患者性别 */
    public String patientSex;
    /** 患者年龄 */
    public String patientAge;
    /** 负责医生id */
    public String doctorId;
}
