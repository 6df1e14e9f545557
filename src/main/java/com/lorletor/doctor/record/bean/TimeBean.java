/*
 * Serializable named, coded series of DotBean points; the list starts empty.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeBean implements Serializable {
    public String code;
    public String name;
    public List<DotBean> list = new ArrayList<>();
}
