/*
 * Serializable option holding an id and a name, both strings.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

/**
 * 测量环境
 */
public class XYStatusBean implements Serializable {

    public String id;
    public String name;
}
