/*
 * Shows and hides the loading dialog through the shared ProgressDialogHelper instance. showLoading
 * and dismissLoading only forward to show and dismiss.
 */
package com.lorletor.core.common.util;

import android.app.Activity;
import android.content.Context;

import com.lorletor.doctor.dialog.ProgressDialogHelper;

/**
 * 加载框: 交给ProgressDialogHelper, 同时只显示一个. 对话框要依附Activity, 其他Context不显示
 */
public class LoadingUtils {

	public static void show(Context context) {
		if (context instanceof Activity) {
			ProgressDialogHelper.getInstance().show((Activity) context);
		}
	}

	public static void show(Context context, String message) {
		if (context instanceof Activity) {
			// Unlike the plain show, this passes the caller's message to the helper, with true as
			// its third argument.
			ProgressDialogHelper.getInstance().showWithMessage((Activity) context, message, true);
		}
	}

	public static void showLoading(Context context) {
		show(context);
	}

	public static void dismiss() {
		ProgressDialogHelper.getInstance().dismiss();
	}

	public static void dismissLoading() {
		dismiss();
	}
}
