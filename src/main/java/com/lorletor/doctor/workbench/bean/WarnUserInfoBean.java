/*
 * Serializable summary of one alert's patient and reading: user details, illness, indicator code
 * and name, test value, and test and warning times.
 */
package com.lorletor.doctor.workbench.bean;

import java.io.Serializable;

public class WarnUserInfoBean implements Serializable{
    public String testValue;
    public String kpiCode;
    public String ill;
    public String sex;
    public String userName;
    public String userId;
    public String age;
    public String kpiName;
    public String warmingTime;
    public String testDataId;
    public String testTime;
}
