/*
 * An abstract base for the bottom picker popups. A subclass's createContentView inflates its
 * layout and assigns contentView and the cancel, title and save views. Base init then wires their
 * clicks and sizes the window to full width and content height. Subclasses keep selectedTime or
 * the three int values current, and a save click reports them through OnPickListener according to
 * the concrete type, then dismisses.
 */
package com.lorletor.doctor.record.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.R;

public abstract class PickerWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Built from the runtime subclass name and used as the log tag by subclasses.
     */
    final String TAG = getClass().getSimpleName();

    View contentView;
    TextView cancelView;
    TextView titleView;
    TextView saveView;

    int leftValue;
    int middleValue;
    int rightValue;
    /**
     * The selected instant in epoch milliseconds, written by the time-based subclasses.
     */
    long selectedTime;
    OnPickListener listener;

    public PickerWindow(Context context) {
        super(context);
    }

    public void showAtBottom(Activity activity) {
        setAnimationStyle(R.style.timeWindowAnimStyle);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.8f;   //设置屏幕透明度
    }

    /**
     * createContentView must assign cancelView, saveView and contentView, because the next lines
     * use them directly.
     */
    public void init(Context context) {
        createContentView(context);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
    }

    public void setListener(OnPickListener listener) {
        this.listener = listener;
    }

    public abstract void createContentView(Context context);

    @Override
    public void onClick(View v) {
        // Without a listener, neither button does anything, and that includes dismissing the
        // window.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.PickTimeView_tvCancel:
                    dismiss();
                    // Cancel dismisses before notifying, while save notifies first and dismisses
                    // afterwards.
                    listener.onCancel();
                    break;
                case R.id.PickTimeView_tvSave:
                    // Any subclass other than the number picker, such as the date picker, is
                    // reported through onTimePicked with selectedTime.
                    if (this instanceof TimePickerWindow) {
                        listener.onTimePicked(this, selectedTime);
                    } else if (this instanceof NumPickerWindow) {
                        listener.onNumPicked(this, leftValue, middleValue, rightValue);
                    } else {
                        listener.onTimePicked(this, selectedTime);
                    }
                    dismiss();
                    break;
            }
        }
    }

    public interface OnPickListener {
        void onTimePicked(PickerWindow pickerWindow, long time);

        void onNumPicked(PickerWindow pickerWindow, int leftValue, int middleValue, int rightValue);

        void onCancel();
    }
}
