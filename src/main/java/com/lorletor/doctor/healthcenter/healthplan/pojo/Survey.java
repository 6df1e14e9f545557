package com.lorletor.doctor.healthcenter.healthplan.pojo;

import java.io.Serializable;

/**
 * 复查目标值
 */
public class Survey implements Serializable {
    /** 调查表安排表ID */
    public String	surveySchduleId;
    /** 填报用户类型 用户: U, 员工: EMP*/
    public String	fillUserType;
    /** 调查表编号  */
    public String	surveyMoudleId;
    /** 调查表名称  */
    public String	surveyMoudleName;
    /** 周期标识  */
    public String	periodType;
    /** 周期配置 */
    public String	periodValue;
    /** 第一次发送时间  */
    public String	firstTime;
    /** 实际发送时间  */
    public String	doTime;
    /** 截止时间  */
    public String	endTime;
    /** 状态   */
    public String	status;
    /** 医生  */
    public String	userId;
    /** 员工  */
    public String	staffId;
    /** 机构  */
    public String	orgId;
    /** 部门   */
    public String	depId;
    /** 医生归属机构 */
    public String	orgGroupCode;
    /** 调查表类型(常规 regular 临时 temp) */
    public String	surveyType;
    /** 创建时间   */
    public String	createTime;
    /** 操作人*/
    public String	operator;
    /**
     * Times, status and type flags are all held as plain strings and are not parsed or checked in
     * this class; uuid carries no comment of its own.
     */
    public String	uuid;
    /** 操作时间  */
    public String	opTime;
    /** 用户表调查计划ID  */
    public String	userSurveyPlanId;
}
