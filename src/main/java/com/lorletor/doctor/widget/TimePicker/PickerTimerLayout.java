/*
 * Vertical layout with a bar (a "无" text and a "具体时间" checkbox) above a PublicTimePicker. Picker
 * cancel and submit events, and clicks on "无", are forwarded to a single
 * PickerTimerLayoutListener. On submit, the layout also passes the checkbox state, which tells the
 * listener whether the date includes hour and minute. When no listener is set, events are dropped.
 */
package com.lorletor.doctor.widget.TimePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevan.wheelview.timer.PickerTimer;

import java.util.Date;

/**
 * 任务时间选择：“无”清空时间，勾选“具体时间”后可选到时、分，否则只选日期
 */
public class PickerTimerLayout extends LinearLayout implements PickerTimer.OnPickerTimerListener {
    private final PublicTimePicker picker;
    private final CheckBox timeCheck;
    private PickerTimerLayoutListener listener;
    private Date miniDate;

    public PickerTimerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        TextView nullView = new TextView(context);
        nullView.setText("无");
        // Padding is in raw pixels, not dp.
        nullView.setPadding(30, 20, 30, 20);
        nullView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNullClick();
                }
            }
        });
        // Zero width with weight 1 lets the text take the free space, which pushes the checkbox to
        // the right end.
        bar.addView(nullView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeCheck = new CheckBox(context);
        timeCheck.setText("具体时间");
        timeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling the box resets the picker to miniDate, or to now when no minimum is
                // set, with isChecked deciding whether time can be picked. The picker field is
                // assigned further down, but this listener reads it only when the box is toggled
                // after construction.
                picker.setDate(isChecked, miniDate != null ? miniDate : new Date());
            }
        });
        bar.addView(timeCheck);
        addView(bar);
        picker = new PublicTimePicker(context);
        picker.setOnPickerTimerListener(this);
        addView(picker);
    }

    /** 最早可选的时间 */
    public void setMiniDate(Date date) {
        // Kept so that toggling the checkbox can reset the picker to this date; it is also passed
        // to the picker as its lower bound.
        miniDate = date;
        picker.setMinDate(date);
    }

    public void setOnPickerTimerLayoutListener(PickerTimerLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onSubmit(Date date) {
        if (listener != null) {
            // The checkbox state is read at submit time, so the listener learns whether the date
            // carries hour and minute.
            listener.onConfirm(timeCheck.isChecked(), date);
        }
    }

    public interface PickerTimerLayoutListener {
        void onNullClick();

        void onConfirm(boolean hasTime, Date date);

        void onCancel();
    }
}
