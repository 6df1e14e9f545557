/*
 * Serializable health plan record; for equals, its identity is its plan ID.
 */
package com.lorletor.doctor.healthcenter.healthplan.pojo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 健康计划 数据PoJo
 *
 */
public class HealthPlanSubItem implements Serializable  {
    /**	计划ID */
    public String planId;
    /** 标题 */
    public String title;
    /** 健康计划code/类型 */
    public String code;
    /** 内容描述  */
    public String	healthyPlanDetDesc;
    /** 标准项目   */
    public ArrayList<PlanCriteria> criterias;

    @Override
    public boolean equals(Object o) {
        // A non-empty planId equal to the other item's planId makes the two equal, so two items
        // with planId "7" match; otherwise only the same instance matches.
        if (o instanceof HealthPlanSubItem) {
            boolean flag = false;
            if (!TextUtils.isEmpty(planId)) flag = planId.equals(((HealthPlanSubItem) o).planId);
            if (!flag) flag = super.equals(o);
            return flag;
        }
        return false;
    }

}
