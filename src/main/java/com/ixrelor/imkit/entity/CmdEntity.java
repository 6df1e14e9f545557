/*
 * Holds a name, a long data value and an unread count as a mutable bean; the setters store values
 * unchanged, and nothing is computed or checked.
 */
package com.ixrelor.imkit.entity;

public class CmdEntity {
    private String name;
    private long data;
    private int unReadCount;

    public long getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setData(long data) {
        this.data = data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
