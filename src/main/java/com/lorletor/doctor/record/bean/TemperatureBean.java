/*
 * Serializable temperature record with test and user ids, time, symptom, diet, temperature value,
 * alert text and grade, and kpi title and code, all strings.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class TemperatureBean implements Serializable {
    public String testId;
    public String userId;
    public String testTime;
    public String symptom;
    public String diet;
    public String temperature;
    public String userAlertResult;
    public String kpiTitle;
    public String alertGrade;
    public String kpiCode;
}
