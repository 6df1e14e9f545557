/*
 * Serializable weight record with a string id, time and alert grade, plus float BMI and weight.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class WeightBean implements Serializable {
    public String testId;
    public String testTime;
    public String alertGrade;
    public float userBmi;
    public float userWeight;
}
