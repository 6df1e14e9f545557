/*
 * Serializable payment method record of string fields plus two view-state flags. isChoosed starts
 * false and isShowCheckBox starts true, so a new item shows an unticked box.
 */
package com.lorletor.doctor.mine.model;

import java.io.Serializable;

public class PayWayItem implements Serializable {
    public String onlineWay;  // 是否在线支付
    public String operatorName;
    public String payWayCode;  // 支付方式CODE
    public String status;
    public String sortRank;
    public String payWayName; // 支付方式名称
    public String opTime;
    public String poundage;
    public String refund;
    public String operator;
    public String payWayId;

    public boolean isChoosed = false; // 是否被选中
    public boolean isShowCheckBox = true; // 是否显示CheckBox
}
