/*
 * Serializable data holder for one health-plan task record, with every field kept as a public
 * String, so dates, percentages, flags and ids arrive as text and callers must parse them. The
 * first group of fields carries the plan, its ownership and its review state; the second group
 * adds display data about the user, the team and the product.
 */
package com.lorletor.doctor.healthcenter.model;

import java.io.Serializable;

public class HealthPlanTask implements Serializable {

//    主键
    public String healthyPlanTempId;
//    健康计划
    public String healthyPlanContent;
//    健康计划描述
    public String healthyPlanDesc;
//    是否有效
    public String planEffect;
//    计划生成百分比
    public String planMakeRate;
//    报告生成百分比
    public String reportMakeRate;
//    开始时间
    public String beginTime;
//    结束时间
    public String endTime;
//    用户主键
    public String userId;
//    机构主键
    public String orgId;
//    团队主键
    public String teamId;
//    部门主键
    public String depId;
//    技防主键
    public String staffId;
//    审核人
    public String approveStaffId;
//    状态
    public String status;
//    结果
    public String planResult;
//    操作人
    public String opeator;
//    操作时间
    public String opTime;
//    服务小组IMID
    public String imGroupId;

    public String healthyId;

    public String healthyName;

    public String teamName;

    public String mainIll;

    public String illName;

    public String userName;

    public String imgUrl;

    public String sex;

    public String age;

    public String productName;

    public String createTime;

}
