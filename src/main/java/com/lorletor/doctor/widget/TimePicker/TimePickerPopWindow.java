package com.lorletor.doctor.widget.TimePicker;

import android.content.Context;

import com.lorletor.doctor.patient.filteView.FilterState;

import java.util.Date;

/**
 * Date picker of the patient filter: the picked date becomes FilterState's endDate while
 * FilterState.onlyMine is set, its startDate otherwise.
 */
public class TimePickerPopWindow extends TimePickerView {

    public TimePickerPopWindow(Context context) {
        super(context);
        setOnTimeSelectListener(new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                if (FilterState.getInstance().onlyMine) {
                    FilterState.getInstance().endDate = date;
                } else {
                    FilterState.getInstance().startDate = date;
                }
            }
        });
    }

    /** Shows date on the wheels; null keeps the current one. */
    public void setDate(Date date) {
        picker.setDate(false, date);
    }
}
