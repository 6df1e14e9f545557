/*
 * Runs the loading sequence for a user after login and then opens the main screen. load starts the
 * permission request, reruns DrugDictionary loading without an activity, and fetches the picture
 * server path. The permission callback, on success or error, then requests the authentication
 * status, and each branch of that callback ends in finish. Results are written into the shared
 * UserInfo and saved through UserSession.setUserInfo. The fast-in-group request is started from
 * the permission callback but not awaited, so its entry may be added after finish has run.
 */
package com.lorletor.doctor.common.util;

import android.app.Activity;
import android.text.TextUtils;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.model.Permission;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.model.UserPermission;
import com.lorletor.doctor.patient.cache.PatientFilterQuery;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSessionLoader {
    /**
     * Loading context for each request and the starting point for navigation in finish.
     */
    private Activity activity;
    private UserInfo userInfo;
    /**
     * Sent as the user id with each request; "" when no user was passed.
     */
    private String userIdText;

    public UserSessionLoader(Activity activity, UserInfo userInfo) {
        this.activity = activity;
        this.userInfo = userInfo;
        // A non-null userInfo must also carry a non-null user, or the constructor throws.
        if (userInfo != null)
            userIdText = userInfo.user.userId + "";
        else
            userIdText = "";
    }

    private void loadAuthentication(String userId) {
        UserApi.getUserAuthenticationInfo(new LoadingCallback(activity) {
            @Override
            public void onError(String errorCode, String msg) {
                finish();
            }

            @Override
            public void onSuccess(String result, String code, String msg) {
                if (TextUtils.isEmpty(result)) {
                    // An empty result clears the text on the in-memory object only; setUserInfo is
                    // not called on this path.
                    if (userInfo != null)
                        userInfo.authenticationContent = "";
                } else {
                    try {
                        // The result is an index into contents, e.g. "2" gives "身份证认证"; values
                        // above 4 keep the existing text, and a negative or non-numeric result
                        // throws into the catch, so nothing is saved.
                        int authenticationContent = Integer.parseInt(result);
                        String[] contents = new String[]{"", "未认证", "身份证认证", "医保卡认证", "医生资格证认证"};
                        if (authenticationContent <= 4)
                            userInfo.authenticationContent = contents[authenticationContent];
                        UserSession.setUserInfo(userInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reached on every success path, so navigation follows even when parsing failed.
                finish();
            }
        }, userId);
    }

    private void loadPermissions() {
        UserApi.getDocPrivilege(new LoadingCallback(activity) {
            @Override
            public void onError(String errorCode, String msg) {
                ToastUtil.show("用户权限获取失败!");
                // A permission failure is shown but does not stop the sequence.
                loadAuthentication(userIdText);
            }

            @Override
            public void onSuccess(String result, String code, String msg) {
                try {
                    UserPermission userPermission = new UserPermission();

                    JSONObject jsonP = new JSONObject(result);
                    Iterator<String> keys = jsonP.keys();

                    while (keys.hasNext()) {
                        // Each top-level key becomes a Permission whose value is that key's text.
                        String key = keys.next() + "";
                        Permission permission = new Permission();
                        permission.key = key;
                        permission.value = jsonP.optString(key);

                        userPermission.list.add(permission);
                    }

                    if (userPermission != null && userInfo != null) {
                        userInfo.userPermission = userPermission;
                        UserSession.setUserInfo(userInfo);
                    }

                    // Started only when the permission JSON parsed and there is a user. Its result
                    // is appended to the list assigned just above, so it must come after that
                    // assignment.
                    if (userInfo != null)
                        loadFastInGroup();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after both success and a JSON failure, so authentication loads whatever
                // happened to the permissions.
                loadAuthentication(userIdText);
            }
        }, userIdText);
    }

    private void loadFastInGroup() {
        UserApi.getUserInGroupPermission(new LoadingCallback(activity) {
            // Failures are ignored, leaving no FAST_IN_GROUP entry.
            @Override
            public void onError(String errorCode, String msg) {
            }

            @Override
            public void onSuccess(String result, String code, String msg) {
                try {
                    JSONObject js = new JSONObject(result);
                    Permission permission = new Permission();
                    permission.key = "FAST_IN_GROUP";
                    permission.value = js.optString("hasPermission");

                    // Appends to the list set in loadPermissions; the value is the response's
                    // hasPermission text, or "" when that key is absent.
                    userInfo.userPermission.list.add(permission);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, userIdText);
    }

    private void loadConfig() {
        UserApi.getPicServerPath(new ApiCallback() {

            @Override
            protected void onSuccess(String result, String msg, String extra) {
                // The path from the server becomes the base URL for uploads.
                UserApplication.setUploadBaseUrl(result);
            }

        });
    }

    public void finish() {

        // Clears cached patient filters before the main screen opens.
        PatientFilterQuery.getInstance().clearCache();
        Navigator.startMainActivity(activity);
    }

    public void load() {

        loadPermissions();
        // Reloads the drug tables with no activity attached.
        DrugDictionary.getInstance().release();
        loadConfig();
    }
}
