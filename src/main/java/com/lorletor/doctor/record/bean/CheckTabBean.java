/*
 * Serializable check table with applying department, remark, abnormal flag, examination text,
 * results and a list of CheckTabSubBean rows.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckTabBean implements Serializable {

    public String applyDepName;
    public String illRemark;
    public String isAbnormal;
    public String examine;
    public String results;
    public ArrayList<CheckTabSubBean> checkIndexList;
}
