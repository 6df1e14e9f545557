/*
 * Serializable record of a purchased service order: string fields plus a physicalFlag boolean that
 * defaults to false.
 */
package com.lorletor.doctor.mine.model;

import java.io.Serializable;

public class BuyService implements Serializable {
    public String USER_ID;
    public String USER_NAME;
    public String BILL_WAY_NUM;
    public String BILL_WAY_NAME;
    public String ORDER_TIME;
    public String PRODUCT_NAME;
    public String SEX;
    public String AGE;
    public String STATUS;
    public String ROW_ID; // 服务单号
    public boolean physicalFlag;
}
