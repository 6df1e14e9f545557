/*
 * Serializable pair of a kpiCode and its test value string.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class DetListBean implements Serializable {

    public String kpiCode;
    public String testValue;
}
