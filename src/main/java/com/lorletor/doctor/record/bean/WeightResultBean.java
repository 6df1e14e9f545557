/*
 * Serializable weight result with double bmi, stature and weight, plus test id, user id and alert
 * text.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class WeightResultBean implements Serializable {
    public String testId;
    public double bmi;
    public String userId;
    public String userAlertResult;
    public double stature;
    public double weight;
}
