/*
 * Holds one tab's statistic: its index, its name and a count. All three are plain values set and
 * read without any check.
 */
package com.lorletor.doctor.synergy.model;

public class TaskGroupStatistic {
    private int count;
    private int tabInd;
    private String tabName;

    public int getCount() {
        return count;
    }

    public int getTabInd() {
        return tabInd;
    }

    public String getTabName() {
        return tabName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTabInd(int tabInd) {
        this.tabInd = tabInd;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
