/*
 * Callback that receives an item object together with its index.
 */
package com.lorletor.doctor.healthcenter.healthplan.listener;

/**
 * item对象有索引
 */
public interface OnIndexedItemListener {
    public void onIndexedItem(int index, Object obj);
}
