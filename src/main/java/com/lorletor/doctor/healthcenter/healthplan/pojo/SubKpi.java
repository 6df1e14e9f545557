/*
 * Serializable sub-KPI, identified by its code, or by its ID when no code is set.
 */
package com.lorletor.doctor.healthcenter.healthplan.pojo;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 子kpi信息
 */
public class SubKpi implements Serializable {
    /**
     * 子kpi CODE
     */
    public String subKpiCode;
    /**
     * 子kpi ID
     */
    public String subKpiId;
    /**
     * 子kpi 名字
     */
    public String subKpiName;

    @Override
    public boolean equals(Object o) {
        if (o instanceof SubKpi) {
            // The code wins: with a non-empty code only codes are compared, so equal codes match
            // even when the IDs differ; with neither set, only the same instance matches.
            if (!TextUtils.isEmpty(subKpiCode)) return subKpiCode.equals(((SubKpi) o).subKpiCode);
            else if (!TextUtils.isEmpty(subKpiId)) return subKpiId.equals(((SubKpi) o).subKpiId);
        }
        return super.equals(o);
    }
}
