package com.lorletor.doctor.wardRound.bean;

import java.io.Serializable;

/**
 * 查房表模板
 */
public class WardRoundTemplateBean implements Serializable {
    /**
     * 查房表模板ID
     */
    public int templateId;
    /**
     * 查房表模板名称
     */
    public String templateName;
    /**
     * 查房表类型
     */
    public int assessmentType;
    /**
     * 显示顺序
     */
    public int orderNum;
}
