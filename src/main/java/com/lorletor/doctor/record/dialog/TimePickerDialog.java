/*
 * Shows a PublicTimePicker full width at the bottom of the screen, preset to the given time. The
 * same format parses the incoming text and formats the submitted Date, so input and output share
 * one pattern. Submit reports the text to the listener, if one is set, and then dismisses. Cancel
 * only dismisses.
 */
package com.lorletor.doctor.record.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.lorletor.doctor.widget.TimePicker.PublicTimePicker;
import com.sellevan.wheelview.timer.PickerTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dialog picking a day, hour and minute; the choice is reported as "yyyy-MM-dd HH:mm:ss".
 */
public class TimePickerDialog extends Dialog {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OnDateSelectListener listener;

    /**
     * @param time the time shown first, as "yyyy-MM-dd HH:mm:ss"; now when null or not in that form
     */
    public TimePickerDialog(Context context, String time) {
        super(context);
        PublicTimePicker picker = new PublicTimePicker(context);
        Date date = new Date();
        try {
            if (time != null) {
                // A ParseException leaves date at the current time set above.
                date = format.parse(time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        picker.setDate(true, date);
        picker.setOnPickerTimerListener(new PickerTimer.OnPickerTimerListener() {
            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onSubmit(Date date) {
                if (listener != null) {
                    // The listener runs before dismiss, while the dialog is still showing.
                    listener.onDateSelect(format.format(date));
                }
                dismiss();
            }
        });
        setContentView(picker);
        // Set after setContentView; full width and wrapped height, pinned to the bottom by the
        // next line.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }
}
