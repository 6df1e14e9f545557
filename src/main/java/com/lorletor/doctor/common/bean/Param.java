/*
 * Plain serializable key/value pair with public fields and no behaviour.
 */
package com.lorletor.doctor.common.bean;

import java.io.Serializable;

/**
 * usage: 保存key value值
 */
public class Param implements Serializable {
    public String key;
    public String value;
}
