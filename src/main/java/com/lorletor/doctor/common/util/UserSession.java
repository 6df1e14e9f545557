/*
 * Holds the current user's profile in one volatile static field. The profile is loaded lazily from
 * UserInfoFile on first read and written back on every set. getUserInfo uses double-checked
 * locking so that one thread performs the file load. setUserInfo replaces the field without the
 * lock and then clears the stored profile on null. Otherwise it fills in missing sub-objects,
 * derives imNickName, scopes preference keys to the user id and saves.
 */
package com.lorletor.doctor.common.util;

import android.text.TextUtils;

import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.model.Doctor;
import com.lorletor.doctor.model.User;
import com.lorletor.doctor.model.UserInfo;

/**
 * 当前登录人信息, 业务里面获取用户信息 应直接使用UserSession 不应直接使用 UserInfoFile, 因为UserSession里面业务基础信息要取从缓存取，不然效率比较低
 */
public class UserSession {

    /**
     * null means either not loaded yet or no saved profile; while no file exists, each getUserInfo
     * call retries the load.
     */
    private static volatile UserInfo cachedUserInfo = null;

    private UserSession() {

    }

    /** 当前用户信息 */
    public static UserInfo getUserInfo() {
        if (UserSession.cachedUserInfo == null) {
            synchronized (UserSession.class) {
                if (UserSession.cachedUserInfo == null) {
                    // The load happens under the class lock. user and staff are filled in before
                    // the object is published, so callers can dereference user and staff.
                    UserInfo loaded = UserInfoFile.loadUserInfo(AppConfig.appContext);
                    if (loaded != null) {
                        if (loaded.user == null) {
                            loaded.user = new User();
                        }
                        if (loaded.staff == null) {
                            loaded.staff = new Doctor();
                        }
                    }
                    UserSession.cachedUserInfo = loaded;
                }
            }
        }

        return UserSession.cachedUserInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        UserSession.cachedUserInfo = userInfo;

        // 保存用户资料
        if(UserSession.cachedUserInfo== null) {
            UserInfoFile.clearUserInfo();
        }
        else {
            // Guarantees user and staff exist before the lines below dereference them.
            ensureSubObjects();

            // 设置登录人IM昵称信息
            if (TextUtils.isEmpty(UserSession.cachedUserInfo.user.userName)) {
                // A null or empty userName falls back to the masked idCard; for example, userName
                // "" selects the masked value.
                UserSession.cachedUserInfo.imNickName =  TextHelper.maskIdCard(UserSession.cachedUserInfo.user.idCard);

            } else {
                UserSession.cachedUserInfo.imNickName =  UserSession.cachedUserInfo.user.userName;
            }

            // Reads user.userId, so it must run after ensureSubObjects; "" + turns the number into
            // text.
            UserPrefKeys.scopeKeysToUser(""+UserSession.cachedUserInfo.user.userId);

            // Saved after imNickName is set, so the derived name is persisted along with the rest.
            UserInfoFile.saveUserInfo(UserSession.cachedUserInfo, AppConfig.appContext);
        }
    }

    /** 确保它们属性非空 */
    private static void ensureSubObjects() {
        if (UserSession.cachedUserInfo != null) {
            if (UserSession.cachedUserInfo.user == null) {
                UserSession.cachedUserInfo.user = new User();
            }
            if (UserSession.cachedUserInfo.staff == null) {
                UserSession.cachedUserInfo.staff = new Doctor();
            }
        }
    }
}
