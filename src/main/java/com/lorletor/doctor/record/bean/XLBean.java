/*
 * Serializable reading with an int rate, plus alert grade, test type, source id and time strings.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class XLBean implements Serializable {

    public String alertGrade;
    public String testType;
    public int rate;
    public String testSourceId;
    public String testTime;
}
