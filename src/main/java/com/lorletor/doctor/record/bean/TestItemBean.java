/*
 * Serializable kpiCode and kpiName pair that, unlike KpiItemBean, has no no-arg constructor, so
 * both values must be given when it is created.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class TestItemBean implements Serializable {

    public TestItemBean(String kpiCode, String kpiName) {
        this.kpiCode = kpiCode;
        this.kpiName = kpiName;
    }

    public String kpiCode;
    public String kpiName;
}
