/*
 * Serializable test entry with both upper-case fields such as TEST_TIME and TEST_VALUE and
 * camel-case ones such as testTime and testTimeName, each a separate string.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class FlszBean implements Serializable {

    public String kpiCode;
    public String testDataId;
    public String TEST_TIME;
    public String TEST_TIME_NAME;
    public String TEST_VALUE;
    public String TEST_VALUE_UNIT;
    public String testTime;
    public String FLSZ_SUB;
    public String kpiTitle;
    public String testTimeName;
}
