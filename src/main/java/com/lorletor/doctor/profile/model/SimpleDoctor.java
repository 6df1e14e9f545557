/*
 * Plain data holder with public fields and no behaviour; isCheck is set locally.
 */
package com.lorletor.doctor.profile.model;

/**
 * 可选医生（字段名与接口返回一致）
 */
public class SimpleDoctor {
    public String USER_ID;
    public String STAFF_ID;
    public String STAFF_NAME;
    /** 是否选中（本地） */
    public boolean isCheck;
}
