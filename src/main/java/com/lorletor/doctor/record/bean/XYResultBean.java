/*
 * Serializable measurement result with string szy_num, ssy_num and xl_num values, suggestion and
 * alert text, survey and time fields, a symptom list, history entries, and test environment id and
 * name.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class XYResultBean implements Serializable {

    public String userHealthySuggest;
    public String testCount;
    public String szy_num;
    public String ssy_num;
    public String xl_num;
    public String testId;
    public String userAlertResult;
    public String surveyMoudleName;
    public String testTimeName;
    public String userId;

    public String testTime;
    public String surveyId;
    public ArrayList<UserTestDataSymptom> symptomList;  //症状
    public ArrayList<XYHistoryBean> xyTestDataVoList; //历史数据

    public String testEnvId;
    public String testEnvName;

}
