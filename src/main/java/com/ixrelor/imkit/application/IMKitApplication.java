package com.ixrelor.imkit.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixrelor.imkit.log.TLog;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

/**
 * Application.
 */
public class IMKitApplication extends LitePalApplication {

    /**
     * Returns the versionName, or "" when it is missing or the lookup throws.
     */
    public static String getAppVersion() {
        String appVersion = "";
        try {
            appVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            if (appVersion == null || appVersion.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * 获取设备名称
     *
     * @return 设备型号
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 获取设备ID
     * The deviceId from the TelephonyManager is tried first.
     * <p/>
     * If it is missing and the SDK is at least 9, the
     * serial number {@link Build#SERIAL} is used.
     * <p/>
     * Then the ANDROID ID is used, and "guest" as last resort.
     *
     * @return 设备ID
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceUUID() {
        int sdkInt = Build.VERSION.SDK_INT;
        String deviceId = "";

        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Each fallback runs only while the value so far is null or empty. The chain ends in
        // "guest", so once the telephony id is missing the result is never null or empty.
        if (null == deviceId || deviceId.equals("")) {
            if (sdkInt >= Build.VERSION_CODES.GINGERBREAD) {
                deviceId = Build.SERIAL;
            }

            if (null == deviceId || deviceId.equals(""))
                deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            if (null == deviceId || deviceId.equals(""))
                deviceId = "guest";
        }

        return deviceId;
    }

    /**
     * A fixed platform name.
     */
    public static String getOS() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public void onCreate() {
        // LitePal and TLog are set up before the listener is registered, because its callbacks log
        // through TLog.
        super.onCreate();
        LitePal.initialize(this);
        TLog.init(true, "imkit");//init logger
        registerActivityLifecycleCallbacks(new AppStartListener());//监听前后台进出
    }
}
