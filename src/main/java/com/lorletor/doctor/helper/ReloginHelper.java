/*
 * Logs the session user back into the IM service to get a fresh token. relogin sends the IM login
 * request with DeviceInfo details and shows a progress dialog. The response listener hides the
 * dialog. On success it stores the uid and token, starts IM messaging and calls onLoginSucceeded.
 * On failure it shows a toast and logs out.
 */
package com.lorletor.doctor.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.model.UserInfo;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.LoginResultPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

/**
 * Description:重新登录帮助
 */
public class ReloginHelper {
    private Activity activity;
    private UserInfo userInfo;

    public ReloginHelper(Activity activity) {
        super();
        this.activity = activity;
        // The user is read once here, so relogin does not see a session change made after
        // construction.
        userInfo = UserSession.getUserInfo();
    }

    /**触发重新登录后的一些执行逻辑*/
    public void onLoginSucceeded(){

    }

    /***
     * 重新登录，获取token
     */
    public void relogin() {
        // Without a user record there is no id to log in with, so it fails at once and logs out.
        if (userInfo == null || userInfo.user == null){
            ToastUtil.show("重新登录失败");
            UserApi.logout(activity, userInfo);
            return;
        }
        // Concatenation with an empty string gives the String form of userId.
        final String uid = userInfo.user.userId + "";
        OnResponseListener onResponseListener = new OnResponseListener() {
            @Override
            public void onResponse(Object response, String taskId,
                                   boolean isSuccess) {
                Log.e("LoginActivity", "taskId = " + taskId + " b = " + isSuccess);
                ProgressDialogHelper.getInstance().dismiss();
                // Success needs the login task id, a non-null response and a successful parsed
                // result; every other path falls through to the failure toast and logout.
                if (taskId.equals("task_url_login") && response != null) {
                    LoginResultPOJO result = TTJSONUtil.convertJsonToCommonObj(response.toString(), LoginResultPOJO.class);
                    if (result.isResultSuccess()) {
                        IMUtil.getInstance().saveUser(uid, result.getUserToken());
                        //启动IM消息服务
                        if (!TextUtils.isEmpty(IMUtil.getInstance().getStringValue("key_uid"))) {
                            IMMessageManager.getInstance().startIM(activity);
                        }
                        onLoginSucceeded();
                        return;
                    }

                }
                ToastUtil.show("重新登录失败");
                UserApi.logout(activity, userInfo);
            }

            @Override
            public boolean isDisable() {
                return false;
            }
        };

        IMNewApi.getInstance().login(onResponseListener, uid,
                IMUtil.getInstance().getAppName(), DeviceInfo.getInstance().getDeviceId3(), DeviceInfo.getInstance().getModel(),
                "android", DeviceInfo.getInstance().getSdkVersion(),
                DeviceInfo.getInstance().getAppVersionName(), "doctor");
        // The dialog is shown after the login call is issued; the listener dismisses it on every
        // response.
        ProgressDialogHelper.getInstance().show(activity);
    }
}
