/*
 * Keeps IM settings and the signed-in user's session in the private SharedPreferences file "im",
 * through one lazily created instance bound to the application context. Per-user values such as
 * token, max message id, max score, modified time and nickname use keys suffixed with the uid.
 * saveUser must therefore run first, and getUid throws until a uid is stored. Several values are
 * cached in fields on first read, and resert drops those caches so the next read goes back to the
 * preferences. Static helpers add offset-adjusted time, message-type checks and a foreground test.
 */
package com.ixrelor.imkit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.DrawableRes;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.consts.IMConst;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.manager.IMMessageNotifyManager;
import com.ixrelor.imkit.service.IMMessageService;

import java.util.Iterator;
import java.util.List;

public class IMUtil {

    private static IMUtil mInstance = null;

    /**
     * Built on first use from IMKitApplication.getContext(), so that context must be available
     * before any call.
     */
    public static IMUtil getInstance() {
        if (mInstance == null) {
            mInstance = new IMUtil(IMKitApplication.getContext());
        }
        return mInstance;
    }

    /**
     * Set by registService or by the first successful getMessageService; resert leaves it as it
     * is.
     */
    private Class<? extends IMMessageService> messageService;

    private String token;
    private String uid;
    private Long msgId;
    private Long maxScore;
    private String appName;
    private Long modified;
    private Boolean rxJavaEnable;

    public static long getIMTime() {
        // The stored offset is subtracted from the device clock; with no stored gap it is 0, and a
        // gap of 2000 puts the result 2000 ms behind System.currentTimeMillis().
        Long gap = KeyValueDao.getInstance().findLong("key_time_gap");
        gap = gap == null ? 0L : gap;
        return System.currentTimeMillis() - gap;
    }


    public static boolean isAppEventUpdate(MessageItem item) {
        // True only for an "Event" from a sender whose login name contains IMConst.APP and which
        // the message table already holds; a null login name or type throws.
        if (item.getFromLoginName().contains(IMConst.APP) && item
                .getType().equals("Event")) {
            return MessageDao.getInstance().exist(item);
        } else {
            return false;
        }
    }

    public static boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) IMKitApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> lis = activityManager.getRunningAppProcesses();
        if (lis != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = lis.iterator();
            ActivityManager.RunningAppProcessInfo appProcess;
            while (iterator.hasNext()) {
                appProcess = iterator.next();
                // Needs both this package's process name and IMPORTANCE_FOREGROUND, so any other
                // importance level returns false.
                if (appProcess.processName.equals(IMKitApplication.getContext().getPackageName()) && appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exactly nine type names count as normal; a null type throws NullPointerException.
     */
    public static boolean isNormalMessage(String type) {
        return type.equals("Text") || type.equals("Audio") || type.equals("Image")
                || type.equals("Alert") || type.equals("Video") || type.equals("File") ||
                type.equals("Event") || type.equals("News") || type.equals("MergeMessage");
    }

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private IMUtil(Context context) {
        // One Editor is shared by every writer, and each write commits synchronously, so values
        // are on disk when the call returns.
        mSharedPreferences = context.getSharedPreferences("im", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    private void saveUid(String uid) {
        this.uid = uid;
        saveValue("key_uid", uid);

    }

    /**
     * Clears every key in the "im" preferences, but cached fields keep their values until resert
     * is called.
     */
    public void deleteFile() {
        mEditor.clear();
        mEditor.commit();
    }

    /**
     * Cached after the first read; throws NullPointerException when no app name was saved.
     */
    public String getAppName() {
        if (appName == null) {
            appName = getStringValue("key_app_name");
        }
        if (appName == null) {
            throw new NullPointerException("IM appName get is null");
        }
        return appName;
    }

    public boolean getBooleanValue(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    /**
     * The path and address getters read the preferences on every call, without caching, and throw
     * when the key is unset.
     */
    public String getDownLoadPath() {
        String downLoadPath = getStringValue("key_down_load_path");
        if (downLoadPath == null) {
            throw new NullPointerException("IM downLoadPath get is null");
        }
        return downLoadPath;
    }

    public String getIMHTTPIP() {
        String http_ip = getStringValue("key_im_http_ip");
        if (http_ip == null) {
            throw new NullPointerException("IM http_ip get is null");
        }
        return http_ip;
    }

    public String getIMWSIP() {
        String ws_ip = getStringValue("key_im_ws_ip");
        if (ws_ip == null) {
            throw new NullPointerException("IM ws_ip get is null");
        }
        return ws_ip;
    }

    /**
     * A missing key reads as -1 unless a default is passed.
     */
    public int getIntVaule(String key) {
        return mSharedPreferences.getInt(key, -1);
    }

    public int getIntVaule(String key, int defValue) {
        return mSharedPreferences.getInt(key, defValue);
    }

    /**
     * Cached per instance; with nothing saved the result is -1 from getLongValue, and for uid "42"
     * the key read is "key_local_max_score42".
     */
    public Long getLocalMaxScore() {
        if (maxScore == null) {
            maxScore = getLongValue("key_local_max_score" + getUid());
        }
        return maxScore;
    }

    public long getLongValue(String key) {
        return mSharedPreferences.getLong(key, -1);
    }

    public Long getMaxMsgId() {
        if (msgId == null) {
            msgId = getLongValue("key_max_msgid" + getUid());
        }
        return msgId;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends IMMessageService> getMessageService() {
        if (messageService == null) {
            try {
                Class<IMMessageService> super_class = IMMessageService.class;
                Class<?> class_ = Class.forName(getStringValue("key_im_service"));
                if (super_class.isAssignableFrom(class_)) {
                    messageService = (Class<? extends IMMessageService>) class_;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messageService;
    }

    /**
     * Unboxes the cached Long, which is -1 when nothing was saved for this user.
     */
    public long getModified() {
        if (modified == null) {
            modified = getLongValue("key_modified" + getUid());
        }
        return modified;
    }

    public String getNickName() {
        return getStringValue("key_nickname" + getUid());
    }

    public String getStringValue(String key) {
        return mSharedPreferences.getString(key, null);
    }

    /**
     * The token key depends on the uid, so getUid runs first and may throw before the token check.
     */
    public String getToken() {
        if (token == null) {
            token = getStringValue("key_token" + getUid());
        }
        if (token == null) {
            throw new NullPointerException("IM token get is null");
        }
        return token;
    }

    /**
     * Throws NullPointerException until saveUser has stored a user, which makes every per-user
     * getter and saver throw too.
     */
    public String getUid() {
        if (uid == null) {
            uid = getStringValue("key_uid");
        }
        if (uid == null) {
            throw new NullPointerException("IM uid get is null");
        }
        return uid;
    }

    public String getUploadPath() {
        String upLoadPath = getStringValue("key_up_load_path");
        if (upLoadPath == null) {
            throw new NullPointerException("IM upLoadPath get is null");
        }
        return upLoadPath;
    }

    public String getVoipId() {
        return "";
    }

    public boolean isNotify() {
        // Reads the raw key instead of calling getUid, so a missing user does not throw.
        if (getStringValue("key_uid") == null) {
            // 没有用户时默认通知
            return true;
        }
        return IMMessageNotifyManager.getInstance().isNotify();
    }

    public boolean isRxJavaEnable() {
        // Cached after the first read; an unset key reads as false.
        if (rxJavaEnable == null) {
            rxJavaEnable = getBooleanValue("key_rxjava");
        }
        if (rxJavaEnable == null) {
            rxJavaEnable = false;
        }
        return rxJavaEnable;
    }

    /**
     * Saves the class name so getMessageService can load the class again after the process
     * restarts.
     */
    public void registService(Class<? extends IMMessageService> clazz) {
        messageService = clazz;
        saveValue("key_im_service", clazz.getName());
    }

    public void removeValue(String key) {
        // A null string removes the key from the preferences, so later reads return their
        // defaults; cached fields are left alone.
        mEditor.putString(key, null);
        mEditor.commit();
    }

    /**
     * Clears only the in-memory caches; the preferences, rxJavaEnable and messageService are
     * untouched, so the next getter reloads from storage.
     */
    public void resert() {
        TLog.i("IMUtil resert!!!!");
        uid = null;
        token = null;
        msgId = null;
        appName = null;
        maxScore = null;
        modified = null;
    }

    public void saveAppName(String appName) {
        this.appName = appName;
        saveValue("key_app_name", appName);
    }

    public void saveDownLoadPath(String downLoadPath) {
        saveValue("key_down_load_path", downLoadPath);
    }

    public void saveIMHTTPIP(String http_ip) {
        saveValue("key_im_http_ip", http_ip);
    }


    public void saveIMWSIP(String ws_ip) {
        saveValue("key_im_ws_ip", ws_ip);
    }

    /**
     * Keyed by the current uid, so the saved value is read back only under the same user.
     */
    public void saveLocalMaxScore(long maxScore) {
        this.maxScore = maxScore;
        saveValue("key_local_max_score" + getUid(), maxScore);
    }

    public void saveMaxMsgId(long msgId) {
        this.msgId = msgId;
        saveValue("key_max_msgid" + getUid(), msgId);
    }

    public void saveModified(long modified) {
        this.modified = modified;
        saveValue("key_modified" + getUid(), modified);

    }

    public void saveNickName(String nickName) {
        saveValue("key_nickname" + getUid(), nickName);
    }

    public void saveToken(String token) {
        this.token = token;
        saveValue("key_token" + getUid(), token);
    }

    public void saveUploadPath(String upLoadPath) {
        saveValue("key_up_load_path", upLoadPath);
    }

    /**
     * Caches are cleared before the null checks, so even a rejected call drops the previous user's
     * cached values.
     */
    public void saveUser(String uid, String token) {
        resert();
        if (uid == null) {
            throw new NullPointerException("you can not save a null uid");
        }
        if (token == null) {
            throw new NullPointerException("you can not save a null token");
        }
        // The uid is stored first because saveToken builds its key from getUid.
        saveUid(uid);
        saveToken(token);
    }

    /**
     * Each overload commits at once and discards the success flag that commit returns.
     */
    public void saveValue(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void saveValue(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public void saveValue(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public void saveValue(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public void saveVoipId(String voipId) {

    }

    /**
     * Both overloads only forward their arguments to IMMessageNotifyManager.
     */
    public void setNotifyConfig(String contentText, @DrawableRes int smallIconResId,
                                @DrawableRes int largeIconResId) {
        IMMessageNotifyManager.getInstance().setNotifyConfig(contentText, smallIconResId, largeIconResId);
    }

    public void setNotifyConfig(String contentText, @DrawableRes int smallIconResId, @DrawableRes
            int largeIconResId, int notifyId) {
        IMMessageNotifyManager.getInstance().setNotifyConfig(contentText, smallIconResId, largeIconResId, notifyId);
    }

    /**
     * Cache and stored key change together, so isRxJavaEnable reflects the new value without a
     * reload.
     */
    public void setRxJavaEnable(boolean rxJavaEnable) {
        this.rxJavaEnable = rxJavaEnable;
        saveValue("key_rxjava", rxJavaEnable);
    }
}
