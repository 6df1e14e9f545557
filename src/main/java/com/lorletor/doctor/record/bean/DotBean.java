/*
 * Serializable point with float x and y coordinates, held in lists by LineBean and TimeBean.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class DotBean implements Serializable {
    public float y;
    public float x;
}
