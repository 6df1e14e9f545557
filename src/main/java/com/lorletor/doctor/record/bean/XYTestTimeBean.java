/*
 * Serializable id and name pair with the same shape as XYStatusBean.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

/**
 * 测试时间
 */
public class XYTestTimeBean implements Serializable {

    public String id;
    public String name;
}
