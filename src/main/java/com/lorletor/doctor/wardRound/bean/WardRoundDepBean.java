/*
 * A department with its ward-round categories in details, parsed from JSON. isShow starts true on
 * every new instance unless the parsed data sets it.
 */
package com.lorletor.doctor.wardRound.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查房表部门
 */
public class WardRoundDepBean implements Serializable {
    /**
     * 部门Id
     */
    public int deptId;
    /**
     * 部门名称
     */
    public String deptName;
    /**
     * 部门编号
     */
    public String deptCode;
    /**
     * 顺序号
     */
    public int orderNum;
    public boolean isShow = true;
    /**
     * 部门ID下查房表列表
     */
    public ArrayList<WardRoundCategoryBean> details;
}
