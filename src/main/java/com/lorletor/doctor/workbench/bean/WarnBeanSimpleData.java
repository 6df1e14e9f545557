/*
 * Serializable record of one alert's reading: the value, upload and processing times, and who
 * handled it, how and when.
 */
package com.lorletor.doctor.workbench.bean;

import java.io.Serializable;

/**
 * 某一条预警信息的数据
 *
 */
public class WarnBeanSimpleData implements Serializable {
    public String dealId;
    public String testValue;
    public String uploadTime;
    public String processTime;
    public String staffName;
    public String doDate;
    public String doWay;
}
