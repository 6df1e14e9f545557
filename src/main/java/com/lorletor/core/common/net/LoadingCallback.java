/*
 * Shows and hides a LoadingUtils progress dialog around a request and routes replies and errors to
 * overridable hooks. Each notify method first dismisses the dialog, then calls its hook only if
 * cancel has not been called. The no-argument constructor stores no context and turns loading off.
 */
package com.lorletor.core.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.lorletor.core.common.util.LoadingUtils;

/**
 * Loading回调
 * 
 */
public abstract class LoadingCallback {
	protected Context context;
	private boolean loadingEnabled = true;
	private String loadingMessage;
	private boolean canceled = false;

	public LoadingCallback() {
		loadingEnabled = false;
	}

	public LoadingCallback(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The argument is unboxed, so passing null throws NullPointerException.
	 */
	public void setLoadingEnabled(Boolean loadingEnabled) {
		this.loadingEnabled = loadingEnabled;
	}

	public final void notifyError(String message, String exception) {
		dismissLoading();
		if (!canceled) {
			onError(message, exception);
		}
	}

	public final void notifyError(String resultCode, String message, String exception) {
		dismissLoading();
		if (!canceled) {
			// A null result code becomes an empty string, e.g. notifyError(null, msg, ex) calls
			// onError("", msg, ex).
			if (resultCode == null) {
				onError("", message, exception);
			} else {
				onError(resultCode, message, exception);
			}
		}
	}

	public void onStart() {
	}

	/**
	 * A reply (data, status, message) reaches onResult; unless canceled. Loading is dismissed first.
	 */
	public final void notifyResult(String data, String code, String message) {
		dismissLoading();
		if (!canceled) {
			onResult(data, code, message);
		}
	}

	// The reply hooks: each hands the reply on to the next, so a subclass overrides the one it uses.
	public void onResult(String data, String code, String message) {
		onResponse(data, code, message);
	}

	public void onResponse(String data, String code, String message) {
		onSuccess(data, code, message);
	}

	protected void onSuccess(String data, String code, String message) {
		// A reply not handled by an earlier override ends in the three-argument onFailure, reached
		// through the three-argument onError.
		onError(data, code, message);
	}

	public void onError(String message, String codeMsg ,String exception) {
		onFailure(message, codeMsg, exception);
	}

	public void onFailure(String data, String code, String message) {
	}

	// The failure hooks (transport errors): onError, then onFailure, then onFail.
	public void onError(String message, String exception) {
		onFailure(message, exception);
	}

	public void onFailure(String message, String exception) {
		onFail(message, exception);
	}

	public void onFail(String message, String exception) {
	}

	/**
	 * 显示进度条
	 */
	public void showLoading() {
		// With loading off, as after the no-argument constructor, neither showLoading nor
		// dismissLoading touches LoadingUtils, so the missing context is not passed unless
		// setLoadingEnabled(true) is called.
		if (this.loadingEnabled) {
			if (!TextUtils.isEmpty(loadingMessage)) {
				LoadingUtils.show(context, loadingMessage);
			} else {
				LoadingUtils.show(context);
			}
		}
	}

	public void dismissLoading() {
		if (this.loadingEnabled) {
			LoadingUtils.dismiss();
		}
	}

	/**
	 * 取消
	 */
	public final void cancel() {
		dismissLoading();
		// onCancel runs after canceled is set, so any notify call it triggers reaches no hook.
		canceled = true;
		onCancel();
	}

	public void onCancel() {
	}
}
