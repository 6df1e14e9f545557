package com.lorletor.doctor.healthcenter.healthplan.pojo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 健康计划的项目标准
 */
public class PlanCriteria implements Serializable {
    /** 主kpi标题 */
    public String kpiTitle;
    /** 主KPI */
    public String kpiCode;
    /** 子kpi 最小值 */
    public String targetValue;
    /** 用法 */
    public String drugsUsageName;
    /** 用药频次 */
    public String drugsFrequencyName;
    /** 单位 */
    public String singleUnit;
    /** 用药剂量 */
    public String singleDosage;
    /** 目的 */
    public String target;
    /** 建议 */
    public String suggest;

    /** 计划id */
    public String planId;
    /** 指标编码 */
    public String indicesCode;
    /** 指标名称 */
    public String indicesName;
    /** 处方药id */
    public String  kpiId;
    /** 运动次数 */
    public String sportsTimes;
    /** 运动强度 */
    public String exerciseIntensity;
    /** 运动类型 */
    public ArrayList<SportItem> sportType;
    /** 调查表编号 */
    public String	surveyMoudleId;
    /** 调查表名称  */
    public String	surveyMoudleName;
    /** 周期标识(日/周/月/年) */
    public String	periodType;
    /** 周期配置  */
    public String	periodValue;
    /** 用药天数 */
    public String	drugUseDay;
	/** 开始时间  */
    public String	beginTime;
	/** 结束时间 */
    public String	endTime;
    /** 药物名称 */
    public String drugName;
    /** 项目排序 */
    public String sortIndex;

    /** 项目目标 */
    public ArrayList<TestTarget> testTargets;
    /** 预警规则 */
    public ArrayList<TestWarn> warnings;
    // 复查需要
    /** 复查目标值 */
    public ArrayList<Survey> surveySchdule;

    /** 监测预警时间 */
    public ArrayList<AlertTime> alertTimes;

    /** 运动项目 */
    public static class SportItem implements Serializable {
        public String sportsTypeId;
        public String sportsName;

        @Override
        public boolean equals(Object o) {
            // Matches only by a non-empty sportsTypeId. With an empty id this item equals only
            // itself.
            return (o instanceof SportItem && !TextUtils.isEmpty(sportsTypeId)) ? sportsTypeId.equals(((SportItem) o).sportsTypeId) : super.equals(o);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PlanCriteria) {
            // Uses the first key set on this side, in the order kpiCode, surveyMoudleId,
            // indicesCode. The other object's field of the same name alone decides, even if its
            // other keys differ.
            if (!TextUtils.isEmpty(kpiCode)) return kpiCode.equals(((PlanCriteria) o).kpiCode);
            else if (!TextUtils.isEmpty(surveyMoudleId)) return surveyMoudleId.equals(((PlanCriteria) o).surveyMoudleId);
            else if (!TextUtils.isEmpty(indicesCode)) return indicesCode.equals(((PlanCriteria) o).indicesCode);
        }
        // Reached when o is not a PlanCriteria or no key is set here; identity then decides.
        return super.equals(o);
    }
}
