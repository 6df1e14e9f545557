package com.lorletor.doctor.record.dialog;

/**
 * Receives the date (or time) a picker dialog's user chose, as text.
 */
public interface OnDateSelectListener {
    void onDateSelect(String date);
}
