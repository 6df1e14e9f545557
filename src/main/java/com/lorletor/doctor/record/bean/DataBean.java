/*
 * Serializable hourly point with an hour string and int maximum and minimum values for high
 * tension, low tension and heart rate.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class DataBean implements Serializable {
    public String d;
    public int h;
    public String hour;
    public int maxHighTension;
    public int minHighTension;
    public int maxLowTension;
    public int minLowTension;
    public int maxHeartRate;
    public int minHeartRate;
}
