package com.lorletor.doctor.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Wheels for a date (a year back to a year ahead of today) and, in view type 2, the hour and
 * minute. It starts at the current time, and every turn of a wheel reports the chosen time in
 * milliseconds; in view type 1 that is the start of the chosen day.
 */
public class PickTimeView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private static final int DAYS = 365;

    private final NumberPicker datePicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private int viewType = 2;
    private OnTimeSelectedListener listener;

    public PickTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        datePicker = addPicker(dateLabels(2 * DAYS + 1), DAYS);
        hourPicker = addPicker(numbers(24), now.get(Calendar.HOUR_OF_DAY));
        minutePicker = addPicker(numbers(60), now.get(Calendar.MINUTE));
    }

    private NumberPicker addPicker(String[] labels, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(value);
        picker.setOnValueChangedListener(this);
        addView(picker);
        return picker;
    }

    private static String[] numbers(int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.format("%02d", i);
        }
        return labels;
    }

    /**
     * Row i of the date wheel is today + (i - DAYS) days.
     */
    private static String[] dateLabels(int count) {
        String[] labels = new String[count];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -DAYS);
        for (int i = 0; i < count; i++) {
            labels[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return labels;
    }

    /**
     * 1: date only; 2: date, hour and minute.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        hourPicker.setVisibility(viewType == 2 ? VISIBLE : GONE);
        minutePicker.setVisibility(viewType == 2 ? VISIBLE : GONE);
    }

    /**
     * true: no date after today can be chosen.
     */
    public void setIsCurrentTimeMax(boolean currentTimeMax) {
        String[] labels = dateLabels(currentTimeMax ? DAYS + 1 : 2 * DAYS + 1);
        int value = Math.min(datePicker.getValue(), labels.length - 1);
        datePicker.setDisplayedValues(null);
        datePicker.setMaxValue(labels.length - 1);
        datePicker.setDisplayedValues(labels);
        datePicker.setValue(value);
    }

    public void setOnSelectedChangeListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, datePicker.getValue() - DAYS);
        time.set(Calendar.HOUR_OF_DAY, viewType == 2 ? hourPicker.getValue() : 0);
        time.set(Calendar.MINUTE, viewType == 2 ? minutePicker.getValue() : 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (listener != null) {
            listener.onTimeSelected(this, time.getTimeInMillis());
        }
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(PickTimeView view, long time);
    }
}
