/*
 * Serializable low, normal and high counts with their percentages, all held as strings rather than
 * numbers.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class BarCountDet implements Serializable {

    public String lowPercent;
    public String highPercent;
    public String nomalPercent;
    public String nomalCount;
    public String lowCount;
    public String highCount;
}
