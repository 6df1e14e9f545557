/*
 * Serializable holder pairing a date string with a list of symptom beans.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class XcrjBean implements Serializable{

    public String date;
    public ArrayList<FlszSymptomBean> value;
}
