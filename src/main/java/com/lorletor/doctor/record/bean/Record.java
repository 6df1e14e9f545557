/*
 * Serializable survey record for one user: user, staff, organization and department ids, survey
 * dates, module, result, status and remarks. Only surveyId and surveyMoudleId are ints; age and
 * every date stay strings, so ordering them as text may differ from ordering them by value.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class Record implements Serializable {

    public String depId;
    public String createTime;
    public String staffUserId;
    public String userName;
    public String sex;
    public String opTime;
    public String age;
    public String sruveyDate;
    public String imgUrl;
    public String staffId;
    public String status;
    public String result;
    public String mainIll;
    public String userId;
    public String illName;
    public String orgId;
    public String nextSruveyDate;
    public int surveyId;
    public String operator;
    public String birth;
    public String staffName;
    public String remark;
    public int surveyMoudleId;
    public String surveyMoudleName;
    public String fillTime;


}
