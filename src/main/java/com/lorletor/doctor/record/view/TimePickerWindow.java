/*
 * A bottom date-and-time picker with a date wheel of five days, a fixed 0–23 hour wheel and a
 * five-slot wrapping minute wheel, starting at the current moment. timestamps holds one candidate
 * instant per date slot, and all of them share the chosen hour and minute. The centre entry, index
 * 2, becomes selectedTime after every change. The seconds and milliseconds of the moment the
 * picker opens are kept, because only the day, hour and minute are ever changed.
 */
package com.lorletor.doctor.record.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorletor.doctor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerWindow extends PickerWindow implements NumberPicker.OnValueChangeListener {
    /**
     * Slot i holds the centre date shifted by i - 2 days. minutes maps minute-wheel slots to
     * minute values.
     */
    private long[] timestamps = new long[5];
    private int minutes[] = new int[5];
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

    private NumberPicker datePicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    /**
     * The hour wheel lists all 24 hours, so its picker value is the hour itself and the wheel is
     * never rebuilt.
     */
    private String[] hourLabels = new String[24];

    protected TimePickerWindow(Context context) {
        super(context);
    }

    private void initPickers() {
        Calendar c = Calendar.getInstance();
        datePicker.setMinValue(0);
        datePicker.setMaxValue(4);
        updateDates(c.getTimeInMillis());

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        for (int i = 0; i < hourLabels.length; i++) {
            if (i < 10) {
                hourLabels[i] = "0" + i;
            } else {
                hourLabels[i] = "" + i;
            }
        }
        hourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
        hourPicker.setDisplayedValues(hourLabels);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(4);
        updateMinutes(c.get(Calendar.MINUTE));

        // Before any scroll, this equals the current time, because setting the minute to the
        // current minute changes nothing.
        selectedTime = timestamps[2];
    }

    private void updateMinutes(int centerMinute) {
        String[] minuteLabels = buildMinuteLabels(centerMinute);
        minutePicker.setDisplayedValues(minuteLabels);
        minutePicker.setValue(2);
        minutePicker.postInvalidate();
    }

    private void updateDates(long centerTimestamp) {
        String[] dateLabels = buildDateLabels(centerTimestamp);
        datePicker.setDisplayedValues(dateLabels);
        datePicker.setValue(2);
        datePicker.postInvalidate();
    }

    private String[] buildMinuteLabels(int centerMinute) {
        String[] labels = new String[5];
        for (int i = 0; i < 5; i++) {
            // A centre of 1 gives -1..3, which wraps to 59, 0, 1, 2, 3.
            minutes[i] = centerMinute - (2 - i);
            if (minutes[i] < 0) {
                minutes[i] += 60;
            }
            if (minutes[i] > 59) {
                minutes[i] -= 60;
            }
            labels[i] = (minutes[i] < 10 ? "0" + minutes[i] : "" + minutes[i]);
        }
        // Writes the centre minute into every date slot while leaving their hours and days
        // unchanged. This reads timestamps, so updateDates must have filled them first.
        for (int i = 0; i < 5; i++) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(timestamps[i]);
            time.set(Calendar.MINUTE, centerMinute);
            timestamps[i] = time.getTimeInMillis();
        }
        return labels;
    }

    private String[] buildDateLabels(long centerTimestamp) {
        String[] labels = new String[5];
        for (int i = 0; i < 5; i++) {
            // Slots step by whole 24-hour spans from the centre. A centre at noon on the 10th
            // gives noon from the 8th through the 12th.
            timestamps[i] = centerTimestamp - (2 - i) * 24 * 60 * 60 * 1000L;
            labels[i] = dateFormat.format(timestamps[i]);
        }
        return labels;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        initPickers();
    }

    @Override
    public void createContentView(Context context) {
        contentView = View.inflate(context, R.layout.view_pick_time, null);
        cancelView = (TextView) contentView.findViewById(R.id.PickTimeView_tvCancel);
        titleView = (TextView) contentView.findViewById(R.id.PickTimeView_tvTitle);
        saveView = (TextView) contentView.findViewById(R.id.PickTimeView_tvSave);
        datePicker = (NumberPicker) contentView.findViewById(R.id.PickTimeView_npDate);
        hourPicker = (NumberPicker) contentView.findViewById(R.id.PickTimeView_npTimeHour);
        minutePicker = (NumberPicker) contentView.findViewById(R.id.PickTimeView_npTimeMinute);
        datePicker.setOnValueChangedListener(this);
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == datePicker) {
            // The chosen slot's timestamp already carries the hour and minute, so recentring on it
            // preserves them.
            updateDates(timestamps[newVal]);
        } else if (picker == hourPicker) {
            for (int i = 0; i < 5; i++) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(timestamps[i]);
                // The hour wheel's value is the hour, so it is written into all five candidates
                // directly.
                time.set(Calendar.HOUR_OF_DAY, newVal);
                timestamps[i] = time.getTimeInMillis();
            }
        } else if (picker == minutePicker) {
            // minutes[newVal] is read before updateMinutes rewrites the array.
            updateMinutes(minutes[newVal]);
        }
        selectedTime = timestamps[2];
        for (int i = 0; i < 5; i++) {
            // Logs each candidate instant to make the five slots visible.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
            Log.e(TAG, sdf.format(timestamps[i]));
        }
    }
}
