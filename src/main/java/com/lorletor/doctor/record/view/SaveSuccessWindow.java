/*
 * Shows a toast-like success popup centred over an activity and closes it on its own. The
 * constructor builds the text view and routes the popup's dismiss listener to the optional close
 * listener. show() displays the popup and schedules its dismissal, so the close callback fires
 * after the timed close or after any other dismissal.
 */
package com.lorletor.doctor.record.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.common.util.AppUtils;

/**
 * "保存成功" shown in the middle of the screen; it fades out by itself after 1.5 s and then tells
 * the close listener.
 */
public class SaveSuccessWindow extends PopupWindow {

    /**
     * Read only when the popup is dismissed, so it may be set or replaced after construction but
     * before the popup closes.
     */
    private OnCloseListener listener;

    public SaveSuccessWindow(Context context) {
        super(context);
        TextView textView = new TextView(context);
        textView.setText("保存成功");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = AppUtils.dpToPx(20);
        textView.setPadding(2 * padding, padding, 2 * padding, padding);
        textView.setBackgroundColor(0xcc000000);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_Toast);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // A Handler made with no argument binds to the calling thread's Looper, so show() must run
        // on a looper thread such as the main thread; dismiss() then runs 1500 ms later on that
        // same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1500);
    }

    public interface OnCloseListener {
        void onClose();
    }
}
