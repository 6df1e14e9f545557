/*
 * An immutable pair: both fields are final and set once. WheelView's drawing reads only value.
 */
package com.sellevan.wheelview;

/**
 * 滚轮的一项: key为选中后取用的值, value为显示的文字
 */
public class KeyValue {
    private final Object key;
    private final String value;

    public KeyValue(Object key, String value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
