/*
 * Serializable chart line made of a list of DotBean points and an int color.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.List;

public class LineBean implements Serializable {
    public List<DotBean> list;
    public int color;
}
