/*
 * Serializable table cell with a normal flag, a value and its data id, all strings.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class XTTableItem implements Serializable {

    public String isNormal;
    public String testValue;
    public String testDataId;
}
