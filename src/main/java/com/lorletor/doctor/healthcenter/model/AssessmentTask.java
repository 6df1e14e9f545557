package com.lorletor.doctor.healthcenter.model;

import java.io.Serializable;

public class AssessmentTask implements Serializable {

//    年龄
    public String age;
//    测评报告id
    public String assessmentReportId;
//    状态
    public String status;
//    性别
    public String sex;
//    计划时间
    public String planDate;
//    用户主键
    public String userId;
//    分群名称
    public String surveyMoudleName;
//    模板类型
    public String templateTypeName;
//    用户名
    public String userName;
//    疾病信息
    public String userIll;
//    状态
    public String statusName;
}
