/*
 * Sets up a SportTimePopup with an hour column ("00"–"23") and a minute column ("00"–"59"). Both
 * start at the current time, and a confirm is passed on as onTimeSelected.
 */
package com.lorletor.doctor.healthcenter.healthplan.dialog;

import android.content.Context;

import java.util.Calendar;

/**
 * 时、分两列的时间选择弹框，初始为当前时间；时、分均为两位数字
 */
public abstract class TimePickerPopup extends SportTimePopup {

    public TimePickerPopup(Context context) {
        super(context);
        Calendar now = Calendar.getInstance();
        // The current hour and minute use the same "%02d" format as the wheel texts, so they match
        // by text. For example, 9:05 selects "09" and "05". The offset of 2 shows two rows above
        // and below the selection.
        setup(twoDigits(24), String.format("%02d", now.get(Calendar.HOUR_OF_DAY)), twoDigits(60),
                String.format("%02d", now.get(Calendar.MINUTE)), 2, "提醒时间");
    }

    /** "00" 到 count-1 的两位数字 */
    private static String[] twoDigits(int count) {
        // twoDigits(24) yields "00" to "23", and twoDigits(60) yields "00" to "59".
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = String.format("%02d", i);
        }
        return texts;
    }

    @Override
    protected void onConfirm(String hour, String mins) {
        // Both columns always exist here, so hour and mins are never null.
        onTimeSelected(hour, mins);
    }

    public abstract void onTimeSelected(String hour, String mins);
}
