package com.lorletor.doctor.wardRound.bean;

import java.io.Serializable;

/**
 * 查房表分类 二级
 */
public class WardRoundCategoryBean implements Serializable {

    /**
     * 查房表分类ID
     */
    public String categoryId;
    /**
     * 查房表分类名称
     */
    public String categoryName;
    /**
     * 所属科室Id
     */
    public String deptId;
    /**
     * 顺序号
     */
    public int orderNum;
    /**
     * Category_Type
     */
    public String categoryType;

}
