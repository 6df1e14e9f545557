/*
 * Callback interface that receives a selected index as an int.
 */
package com.lorletor.doctor.helper;

public interface OnIndexSelectedListener {
    void onIndexSelected(int index);
}
