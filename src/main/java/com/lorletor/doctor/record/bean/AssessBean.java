/*
 * Serializable assessment item with time, status and organization name, plus item id, type and
 * name, all strings.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class AssessBean implements Serializable {

    public String time;
    public String status;
    public String orgName;
    public String itemId;
    public String itemType;
    public String itemName;
}
