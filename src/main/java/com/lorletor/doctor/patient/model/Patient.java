/*
 * Patient entry for the indexable list. The index layout reads userName as the index key and
 * writes the computed pinyin back through the IndexableEntity callbacks. Equality and hashing use
 * userId alone, so two Patient objects with the same userId count as one in sets and maps.
 */
package com.lorletor.doctor.patient.model;

import com.lorletor.doctor.widget.indexableLayout.IndexableEntity;

public class Patient implements IndexableEntity {
    //首字母所属关键词
    public String pinyin;
    //关键词索引出的数据字段
    public String userName;

    public String userId;
    public String teamId;
    public int paymentType;
    public String sex;
    public String age;
    public String illDiagnose;
    public String imgUrl;
    public String kpiCode;
    public String testTime;
    public String illName;
    public String imGroupId;
    public TestData userTestDatas;

    @Override
    public String getFieldIndexBy() {
        return userName;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        userName=indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin=pinyin;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Patient) {
            Patient friendEntity = (Patient) obj;
            // Throws NullPointerException if this object's userId is null; when both ids match,
            // every other field is ignored.
            return userId.equals(friendEntity.userId);
        }
        // Reached only for a non-Patient argument, so identity comparison here is always false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Throws if userId is null.
        return userId.hashCode();
    }
}
