/*
 * Serializable item row that Jackson binds from JSON keys named like its fields.
 */
package com.lorletor.doctor.healthcenter.healthplan.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * sort is a primitive, so it stays 0 when the JSON omits it; isService and isShow are kept as
 * strings, not booleans.
 */
public class TestItemBean implements Serializable  {

    /** 排序 */
    @JsonProperty("sort")
    public int sort;
    /** 项目所属的计划ID */
    @JsonProperty("relationId")
    public String relationId;
    /** 用户ID */
    @JsonProperty("userId")
    public String userId;
    /** 主kpi名称 */
    @JsonProperty("kpiName")
    public String kpiName;
    /** 主kpi代码 */
    @JsonProperty("kpiCode")
    public String kpiCode;
    /** 预警时间 */
    @JsonProperty("alertContent")
    public String alertContent;
    /** 是否服务中 */
    @JsonProperty("isService")
    public String isService;
    /** 是否显示 */
    @JsonProperty("isShow")
    public String isShow;

}
