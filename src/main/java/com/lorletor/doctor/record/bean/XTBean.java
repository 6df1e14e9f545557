/*
 * Serializable reading whose value is kept as text in testValueStr, along with id, alert grade and
 * time.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class XTBean implements Serializable {

    public String testValueStr;
    public String testId;
    public String alertGrade;
    public String testTime;
}
