/*
 * Serializable pairing of a kpiCode with a kpiName string.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class KpiItemBean implements Serializable {
    public String kpiCode;
    public String kpiName;
}
