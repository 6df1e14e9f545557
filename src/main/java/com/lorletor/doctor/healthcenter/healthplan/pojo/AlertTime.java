package com.lorletor.doctor.healthcenter.healthplan.pojo;

import java.io.Serializable;

/**
 * 提醒时间
 */
public class AlertTime implements Serializable {
    /** 监测计划详情ID */
    public String	testPlanDetId;
    /** 监测提醒ID */
    public String	testAlertId;
    /** 提醒时间 */
    public String	alertTime;
    /** 提醒内容 */
    public String	alertCon;
}
