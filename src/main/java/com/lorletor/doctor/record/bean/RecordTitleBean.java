/*
 * Serializable title entry with a name, a code and an isShow flag held as a string.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class RecordTitleBean implements Serializable {
    public String name;
    public String code;
    public String isShow;
}
