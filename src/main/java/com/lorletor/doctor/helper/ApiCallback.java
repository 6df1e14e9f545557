/*
 * Base network callback that shows errors as toasts and passes only successful results on to
 * subclasses.
 */
package com.lorletor.doctor.helper;

import android.content.Context;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;

public abstract class ApiCallback extends LoadingCallback {

    public ApiCallback() {
        super();
    }

    public ApiCallback(Context context) {
        super(context);
    }

    @Override
    public void onError(String taskId, String errMsg) {
        ToastUtil.show(errMsg);
    }


    @Override
    public void onResult(String data, String error_code, String errMsg) {
        // The status check ignores case, so "success" also passes; any other code, including null,
        // toasts the message instead of calling onSuccess.
        if(!"SUCCESS".equalsIgnoreCase(error_code)){
            ToastUtil.show("" + errMsg);
        }else {
            this.onSuccess(data, error_code, errMsg);
        }
    }

    protected abstract void onSuccess(String data, String error_code, String errMsg);
}
