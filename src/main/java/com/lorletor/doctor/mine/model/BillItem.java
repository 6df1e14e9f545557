/*
 * Serializable bill row of seven public string fields with upper-case names and no behaviour.
 */
package com.lorletor.doctor.mine.model;

import java.io.Serializable;

public class BillItem implements Serializable {
    public String DIVIDE_TIME;
    public String PRODUCT_PARENT_NAME;
    public String LOGO;
    public String PRODUCT_NAME;
    public String DIVIDE_MONEY;
    public String USER_NAME;
    public String CHIL_PRODUCT_ID;
}
