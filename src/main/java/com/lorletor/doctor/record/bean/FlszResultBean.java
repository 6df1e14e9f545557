/*
 * Serializable summary with history maximum, symptoms, test date, variation rate and a list of
 * FlszBean entries.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FlszResultBean implements Serializable {

    public String maxOfHistory;
    public String symptoms;
    public String testDate;
    public String variationRate;
    public ArrayList<FlszBean> dataList;


}
