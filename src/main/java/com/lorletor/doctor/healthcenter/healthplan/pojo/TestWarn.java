package com.lorletor.doctor.healthcenter.healthplan.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 监测预警规则
 */
public class TestWarn  implements Serializable {
    /** 预警项目ID */
    public String	testRuleId;
    /** 所得等级结果 */
    public String	alertResultGrade;
    /** 所得等级结果 */
    public BigDecimal alertGrade;
    /**
     * sortRank is a string. kpiId, oneKpiId, twoKpiId and alertGrade are BigDecimal while the
     * other values are strings. No equals is defined here, so removing or finding a rule by object
     * in a list matches only the same instance.
     */
    public String	sortRank;
    /** 预警项目KPIID */
    public BigDecimal	kpiId;
    /** 预警项目KPICODE */
    public String	oneKpiCode;
    /** 预警KPI名称 */
    public String	oneKpiName;
    /** 预警项目范围开始符号	0 不包含 1包含 */
    public String	oneBeginSymbol;
    /** 预警项目范围开始值 */
    public String	oneBeginValue;
    /** 预警项目范围结束符号	0 不包含 1包含  */
    public String	oneEndSymbol;
    /** 预警项目范围结束值  */
    public String	oneEndValue;
    /** 检测KPI关联	 (and 和, or  或) */
    public String	oneTwoRelation;
    /** 预警项目KPIID	 */
    public BigDecimal	oneKpiId;
    /** 第二检测KPICODE	 */
    public String	twoKpiCode;
    /** 第二预警KPI名称	 */
    public String	twoKpiName;
    /** 第二预警项目范围开始符号	0 不包含 1包含 */
    public String	twoBeginSymbol;
    /** 第二预警项目范围开始值	 */
    public String	twoBeginValue;
    /** 第二预警项目范围结束符号	0 不包含 1包含  */
    public String	twoEndSymbol;
    /** 第二预警项目范围结束值  */
    public String	twoEndValue;
    /** 预警详细信息	 */
    public String	userAlertResult;
    /** 健康建议	 */
    public String	userHealthySuggest;
    /**	监测计划规则ID */
    public String	testTempDetId;
    /**	监测计划详情ID */
    public String	testPlanDetId;
    /**	调查表安排表ID */
    public String	signsId;
    /**	调查表编号  */
    public String	surveyMoudleId;
    /**	医生预警内容 */
    public String	doctorAlertCon;
    /**	第二检测KPIID */
    public BigDecimal twoKpiId;
}
