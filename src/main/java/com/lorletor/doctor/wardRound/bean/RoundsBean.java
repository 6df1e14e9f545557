/*
 * Serializable record for one ward-round table entry, filled from JSON and held in a month group's
 * list.
 */
package com.lorletor.doctor.wardRound.bean;

import java.io.Serializable;

/**
 * 查房表
 */
public class RoundsBean implements Serializable {
    public String depName;
    public String itemId;
    public String itemName;
    public String itemType;
    public String orgName;
    public String staffName;
    public String status;
    public String time;
}
