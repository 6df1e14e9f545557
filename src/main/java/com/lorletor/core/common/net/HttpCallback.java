package com.lorletor.core.common.net;

import android.content.Context;

/**
 * Callback of the DoctorApi calls: replies reach onSuccess, transport errors onFailure.
 */
public abstract class HttpCallback extends LoadingCallback {

	public HttpCallback(Context context) {
		super(context);
	}
}
