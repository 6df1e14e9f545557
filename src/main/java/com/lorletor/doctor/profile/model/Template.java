package com.lorletor.doctor.profile.model;

/**
 * 建档模版
 */
public class Template {
    /** 模版id */
    public String templateId;
    /** 模版名称 */
    public String templateName;
}
