/*
 * Serializable group that Jackson fills from upper-case JSON keys, holding its type and standard
 * fields plus a list of child id and name pairs.
 */
package com.lorletor.doctor.healthcenter.healthplan.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/** 安防分组 - 运动类型 */
public class PlanGroup  implements Serializable {
    /** 指标类型 */
    @JsonProperty("INDICESTYPE")
    public String indicesType;
    /** 指标类型名称 */
    @JsonProperty("INDICESTYPENAME")
    public String indicesTypeName;
    /** 安防id */
    @JsonProperty("STANDARDID")
    public String standardId;
    /** 安防名称 */
    @JsonProperty("STANDARDNAME")
    public String standardName;

    /**
     * Filled from the CHILD array and left null when that key is absent.
     */
    @JsonProperty("CHILD")
    public ArrayList<Child> childs;

    /**
     * Entry of the CHILD array, mapped from ID and NAME.
     */
    public static class Child implements Serializable {
        /** 分组id */
        @JsonProperty("ID")
        public String id;
        /** 分组名称 */
        @JsonProperty("NAME")
        public String name;
    }
}
