/*
 * As a LitePal DataSupport subclass, each field is a column and the save and query calls come from
 * the superclass. userName has no getter, so it is only a column to filter on.
 */
package com.ixrelor.imkit.entity;

import org.litepal.crud.DataSupport;

/**
 * KeyValue 表：当前用户（userName）的键值对
 */
public class KeyValue extends DataSupport {
    private String key;
    private String value;
    private String userName;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
