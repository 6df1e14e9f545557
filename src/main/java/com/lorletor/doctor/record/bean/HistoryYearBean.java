/*
 * Serializable group of HistoryBean entries under one int year, with a show flag that defaults to
 * false.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryYearBean implements Serializable {
    public int year;
    public Boolean isShow = false;
    public List<HistoryBean> historyList = new ArrayList<>();
}
