/*
 * Confirmation dialog with cancel and confirm buttons whose clicks both go to one handler and on
 * to an optional SubmitListener; showWithMessage sets the text and shows the dialog in one call.
 */
package com.lorletor.doctor.synergy.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 确认框：showWithMessage 显示提示文字，取消/确定回调 SubmitListener
 */
public class SubmitDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private SubmitListener listener;

    private SubmitDialog(Activity activity) {
        super(activity);
        setButton(BUTTON_NEGATIVE, "取消", this);
        setButton(BUTTON_POSITIVE, "确定", this);
    }

    public static SubmitDialog create(Activity activity) {
        return new SubmitDialog(activity);
    }

    public void setListener(SubmitListener listener) {
        this.listener = listener;
    }

    public void showWithMessage(String message) {
        setMessage(message);
        show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no listener set, a click only closes the dialog, as AlertDialog buttons do.
        if (listener == null) {
            return;
        }
        // Only the positive button confirms; any other button code is reported as a cancel.
        if (which == BUTTON_POSITIVE) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    public interface SubmitListener {
        void onCancel();

        void onConfirm();
    }
}
