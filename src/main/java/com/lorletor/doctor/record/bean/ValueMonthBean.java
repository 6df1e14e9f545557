/*
 * Groups ValueBean rows under one month string, with show flags and paging state; the list starts
 * empty.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValueMonthBean implements Serializable {
    public String month;
    public Boolean isShow = false;
    public Boolean isShowMore = false;
    public int count = 0;
    public int startRow = 0;
    /**
     * Page size defaults to 15 rows, starting from row 0, the same as in AssessMonthBean.
     */
    public int rows = 15;
    public List<ValueBean> list = new ArrayList<>();
}
