/*
 * Plain serializable bank card record with names, card number, ids and an icon URL, and no
 * behaviour.
 */
package com.lorletor.doctor.mine.model;

import java.io.Serializable;

public class BankCard implements Serializable {
    public String bankName;    // 银行卡名称
    public String accountName; // 持卡人
    public String cardNo;      // 银行卡号
    public String bankCardId;  // 银行卡id
    public String userId;      // 用户id
    public String imgUrl;      // 银行卡图标
}
