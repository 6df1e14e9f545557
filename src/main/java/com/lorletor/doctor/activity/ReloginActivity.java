/*
 * Shows a dialog that can be left only through one of its two buttons. Re-login goes through
 * ReloginHelper and closes the activity once the login succeeds. Logout calls UserApi.logout with
 * the current session and then finishes.
 */
package com.lorletor.doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.helper.ReloginHelper;

/**
 * 登录失效: the IM session was lost (IMService gets "LoginOut"). The user logs in again with the
 * stored account (ReloginHelper) or logs out.
 */
public class ReloginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With setCancelable(false), neither back nor a tap outside dismisses the dialog, so one
        // of the buttons must be used.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您的登录状态已失效，请重新登录")
                .setCancelable(false)
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The helper is subclassed here so that only a successful login finishes
                        // this activity; the click itself does not finish it.
                        new ReloginHelper(ReloginActivity.this) {
                            @Override
                            public void onLoginSucceeded() {
                                finish();
                            }
                        }.relogin();
                    }
                })
                .setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout receives the current session's user info and runs before finish.
                        UserApi.logout(ReloginActivity.this, UserSession.getUserInfo());
                        finish();
                    }
                })
                .show();
    }
}
