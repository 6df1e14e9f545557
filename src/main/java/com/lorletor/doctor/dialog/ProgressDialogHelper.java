/*
 * Process-wide singleton that keeps at most one spinner progress dialog open. Each show call
 * dismisses the previous dialog and builds a new one for the given activity. dismiss closes it,
 * but only drops the reference when the remembered activity is finishing.
 */
package com.lorletor.doctor.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogHelper {

    private static volatile ProgressDialogHelper instance = null;

    private ProgressDialog progressDialog = null;
    private Activity activity;

    private ProgressDialogHelper() {

    }

    /**
     * The method itself is synchronized, so only one thread at a time reaches the lazy creation
     * below.
     */
    public static synchronized ProgressDialogHelper getInstance() {

        if (instance == null) {
            synchronized (ProgressDialogHelper.class) {
                if (instance == null) {
                    instance = new ProgressDialogHelper();
                }
            }
        }

        return instance;
    }

    public ProgressDialog show(Activity activity) {
        return showWithMessage(activity, "努力加载中……", true);
    }

    public ProgressDialog showWithMessage(Activity activity, String message,
            boolean cancelable) {
        // Callers must handle a null return when the activity is already finishing.
        if (activity != null && activity.isFinishing()) {
            return null;
        }

        this.activity = activity;

        // dismiss always leaves progressDialog null, so the check below passes and a fresh dialog
        // is built on every call.
        dismiss();

        if (progressDialog == null) {

            progressDialog = ProgressDialog.show(activity, "", message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }

        return progressDialog;
    }

    public void dismiss() {
        // For a finishing activity the dialog reference is dropped without calling dismiss on it.
        if (activity != null && activity.isFinishing()) {
            progressDialog = null;
            return;
        }

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

}
