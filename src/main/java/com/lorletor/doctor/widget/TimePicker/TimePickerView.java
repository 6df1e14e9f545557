/*
 * PopupWindow whose content view is a PublicTimePicker created in the super call. The picker field
 * is that same view cast back, so subclasses can reach it. Cancel closes the popup. Submit passes
 * the date to the listener, if one is set, and then closes it.
 */
package com.lorletor.doctor.widget.TimePicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sellevan.wheelview.timer.PickerTimer;

import java.util.Date;

/**
 * Popup with a year / month / day picker; submitting reports the date and closes it.
 */
public class TimePickerView extends PopupWindow {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    protected final PublicTimePicker picker;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context) {
        // The last argument makes the popup focusable while it is shown.
        super(new PublicTimePicker(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // getContentView returns the PublicTimePicker passed to super above, so the cast holds as
        // long as the content view is not replaced.
        picker = (PublicTimePicker) getContentView();
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        picker.setOnPickerTimerListener(new PickerTimer.OnPickerTimerListener() {
            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onSubmit(Date date) {
                // The listener runs before dismiss; with no listener set, submit only closes the
                // popup.
                if (timeSelectListener != null) {
                    timeSelectListener.onTimeSelect(date);
                }
                dismiss();
            }
        });
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        timeSelectListener = listener;
    }
}
