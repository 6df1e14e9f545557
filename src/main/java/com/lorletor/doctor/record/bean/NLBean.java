/*
 * Serializable urine record with test id, value, time, alert grade and time name; unit defaults to
 * "ml".
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class NLBean implements Serializable {
    public String testId;
    public String urineVal;
    public String testTime;
    public String alertGrade;
    public String testTimeName;
    public String unit = "ml";
}
