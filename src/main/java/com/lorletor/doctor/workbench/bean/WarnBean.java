/*
 * Serializable alert about one patient's test result, holding patient details, test ids and times,
 * and the handling record. The nested DataDets carries the measured value.
 */
package com.lorletor.doctor.workbench.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class WarnBean implements Serializable {
    public String mainIll;
    /**
     * Handling fields are renamed: the JSON keys doStatus, doTime, doWay, staffId, staffName and
     * staffRole fill status and the deal fields.
     */
    @JsonProperty("doStatus")
    public String status;
    public String testResulId;
    public String sex;
    public String kpiCode;
    public String unit;
    public String userName;
    @JsonProperty("doTime")
    public String dealTime;
    @JsonProperty("doWay")
    public String dealWay;
    public String opinion;
    public String testName;
    public String testDataId;
    public String testTime;
    public String uploadTime;
    @JsonProperty("staffId")
    public String dealStaffId;
    public String userId;
    public String sourceKpiCode;
    public String age;
    @JsonProperty("staffName")
    public String dealStaffName;
    public String sourceTestDataId;
    public DataDets dataDets;
    public String imgUrl;
    @JsonProperty("staffRole")
    public String dealStaffTypeName;

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing WarnBean.
     */
    public class DataDets implements Serializable {
        public String testValue;
        public String kpiCode;
        public String kpiName;
    }
}
