/*
 * Groups a month's ward-round entries with display flags and paging fields. New instances start
 * hidden, at row 0, with 15 rows and an empty list.
 */
package com.lorletor.doctor.wardRound.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查房表月份
 */
public class RoundsMonthBean implements Serializable{
    public String month;
    public Boolean isShow = false;
    public Boolean isShowMore = false;
    public int count = 0;
    public int startRow = 0;
    public int rows = 15;
    public ArrayList<RoundsBean> list = new ArrayList<>();
}
