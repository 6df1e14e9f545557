/*
 * Disease entry whose natural order is its Integer orderIndex.
 */
package com.lorletor.doctor.record.bean;

/**
 * 国际疾病分类
 */
public class UserIDCBean implements Comparable<UserIDCBean> {

    public Integer orderIndex;
    public String diseaseName;


    /**
     * A null orderIndex on either side throws NullPointerException.
     */
    @Override
    public int compareTo(UserIDCBean another) {
        return this.orderIndex.compareTo(another.orderIndex); //根据orderIndex进行升序排列
    }
}
