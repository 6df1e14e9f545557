/*
 * Serializable sub-KPI target with min and max values, a symbol code and a unit; equals identifies
 * it by sub-KPI code or ID.
 */
package com.lorletor.doctor.healthcenter.healthplan.pojo;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 项目目标
 */
public class TestTarget implements Serializable {
    /** 监测计划详情ID */
    public String	testPlanDetId;
    /** 子KPICODE */
    public String	subKpiCode;
    /** 子KPIID */
    public String	subKpiId;
    /** 目标值--最小值 */
    public String	targetValue;
    /** 目标最大值 */
    public String	targetMaxValue;
    /** 目标符号 0是范围 1是>, 2是>=, 3是<, 4是<= */
    public String	targetSymbol;
    /** 健康预警目标ID */
    public String	targetId;
    /** 单位 */
    public String	unit;
    /** KPI名称 */
    public String	kpiName;

    @Override
    public boolean equals(Object o) {
        if (o instanceof TestTarget) {
            // subKpiCode takes precedence: two targets with code "A" match whatever their IDs are;
            // the ID is compared only when this code is empty, and with both empty only the same
            // instance matches.
            if (!TextUtils.isEmpty(subKpiCode)) return subKpiCode.equals(((TestTarget) o).subKpiCode);
            else if (!TextUtils.isEmpty(subKpiId)) return subKpiId.equals(((TestTarget) o).subKpiId);
        }
        return super.equals(o);
    }

}
