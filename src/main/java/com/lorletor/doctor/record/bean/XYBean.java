/*
 * Serializable reading with int highTension, lowTension and heartRate, plus time, id, alert grade
 * and test count strings.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class XYBean implements Serializable {
    public String testTime;
    public String testId;
    public int highTension;
    public int lowTension;
    public int heartRate;
    public String alertGrade;
    public String testCount;
}
