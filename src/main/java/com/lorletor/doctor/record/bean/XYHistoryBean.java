/*
 * Serializable history entry made of a test time and its DetListBean kpiCode and value pairs.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class XYHistoryBean implements Serializable {

    public String testTime;
    public ArrayList<DetListBean> detList;

}
