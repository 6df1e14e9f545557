/*
 * Serializable pair of an item type name and its code.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class AssistCheckupTypeBean implements Serializable {

    public String itemTypeName;
    public String itemTypeCode;
}
