/*
 * Serializable breath record carrying the measured value, status, input mode, user, symptom, alert
 * grade, survey and test ids, result advice and test time, all as strings.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class BreathBean implements Serializable {

    public String breatheVal;

    public String status;
    public String inputMode;
    public String userName;
    public String userSymptom;
    public String alertGrade;
    public String surveyMoudleName;
    public String resultAdvice;
    public String userId;
    public String surveyId;
    public String testResult;
    public String testTimeId;
    public String testId;
    public String testTime;
}
