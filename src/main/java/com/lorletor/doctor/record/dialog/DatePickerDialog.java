package com.lorletor.doctor.record.dialog;

import android.app.Activity;
import android.content.Context;

import com.lorletor.doctor.record.view.DatePickerWindow;
import com.lorletor.doctor.record.view.PickerWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a date in the bottom date picker (DatePickerWindow) and reports it as "yyyy-MM-dd", or as
 * "yyyy-MM" when only the month counts. The context must be an Activity.
 */
public class DatePickerDialog implements PickerWindow.OnPickListener {

    private final Context context;
    private final DatePickerWindow window;
    private final SimpleDateFormat format;
    private OnDateSelectListener listener;

    /**
     * date: the starting date as "yyyy-MM-dd"; today if it does not parse.
     */
    public DatePickerDialog(Context context, String date, boolean monthOnly) {
        this.context = context;
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date == null ? "" : date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        window = new DatePickerWindow(context, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        window.setListener(this);
        format = new SimpleDateFormat(monthOnly ? "yyyy-MM" : "yyyy-MM-dd");
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        window.showAtBottom((Activity) context);
    }

    @Override
    public void onTimePicked(PickerWindow pickerWindow, long time) {
        if (listener != null) {
            listener.onDateSelect(format.format(time));
        }
    }

    @Override
    public void onNumPicked(PickerWindow pickerWindow, int leftValue, int middleValue, int rightValue) {
    }

    @Override
    public void onCancel() {
    }
}
