/*
 * Serializable result holding a text result list that starts empty, int HR, rate, RR and QRS
 * values, a bitmap string and a time.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EcgResultBean implements Serializable {
    public List<String> results = new ArrayList<>();
    public int HR;
    public int rate;
    public int RR;
    public int QRS;
    public String bitmap;
    public String time;
}
