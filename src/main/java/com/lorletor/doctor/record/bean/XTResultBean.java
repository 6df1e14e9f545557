/*
 * Serializable result holding a double xt_num value, plus kpiCode, suggestion and alert text, test
 * id, date, time name and user id.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class XTResultBean implements Serializable {

    public double xt_num;
    public String kpiCode;
    public String userHealthySuggest;
    public String testId;
    public String userAlertResult;
    public String date;
    public String testTimeName;
    public String userId;

}
