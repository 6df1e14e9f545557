/*
 * Serializable reading kept as strings, with bloodOxygenVal also held as an int in
 * bloodOxygenVal_int; these are separate fields and nothing here keeps them in sync.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class XYangBean implements Serializable {

    public String testId;
    public String testTime;
    public String bloodOxygenVal;
    public String piVal;
    public String pulseRate;
    public String inputMode;
    public String userId;
    public String testResult;
    public String alertGrade;

    public int bloodOxygenVal_int;
}
