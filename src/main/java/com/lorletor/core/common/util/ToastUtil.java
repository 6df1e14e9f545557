/*
 * Shows short text prompts with the application Context held by CoreInitializer. showLong asks
 * ToastHelper for 3500 ms; every other variant calls show, which asks for 2000 ms.
 */
package com.lorletor.core.common.util;

import com.lorletor.core.CoreInitializer;
import com.lorletor.doctor.synergy.util.ToastHelper;

/**
 * 提示: 用CoreInitializer保存的应用Context显示, 交给ToastHelper(复用同一个Toast)
 */
public class ToastUtil {

	public static void show(String text) {
		// No caller Context is needed, but CoreInitializer must already hold a Context before the
		// first call.
		ToastHelper.show(CoreInitializer.getInstance().getContext(), text, 2000);
	}

	/**
	 * ToastHelper以LENGTH_SHORT创建Toast, 所以实际显示时长不超过短提示
	 */
	public static void showLong(String text) {
		ToastHelper.show(CoreInitializer.getInstance().getContext(), text, 3500);
	}

	public static void showShort(String text) {
		show(text);
	}

	public static void showToast(String text) {
		show(text);
	}

	public static void showMessage(String text) {
		show(text);
	}

	public static void showTip(String text) {
		show(text);
	}

	public static void showError(String text) {
		show(text);
	}

	public static void showSuccess(String text) {
		show(text);
	}

	public static void showWarning(String text) {
		show(text);
	}
}
