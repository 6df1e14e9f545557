package com.lorletor.doctor.profile.model;

/**
 * 评估项
 */
public class TemplateItem {
    /** 评估记录id */
    public String id;
    /** 问卷名称 */
    public String surveyMoudleName;
    /** 状态：1未完成，2已完成 */
    public String status;
    /** 类型：1一般，2并发症，3治疗，4诊断 */
    public String dataType;
    /** 评估结论 */
    public String reportComments;
}
