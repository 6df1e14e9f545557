/*
 * Lazily created singleton that reports the device identifier, model, SDK level and app version.
 * Each getInstance call refreshes the shared static context from the application context. The
 * instance methods therefore rely on getInstance having been called first.
 */
package com.lorletor.doctor.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.lorletor.doctor.common.util.AppUtils;

public class DeviceInfo {

    private static DeviceInfo instance = null;
    private static Context context;

    public static DeviceInfo getInstance() {
        // The context is reassigned on every call, independent of whether the instance already
        // exists.
        context = AppUtils.getAppContext();
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Fallback order: telephony device id, then Build.SERIAL on API 9 and above, then the
     * Secure.ANDROID_ID setting value, and "guest" only if all of these are null or empty.
     */
    public String getDeviceId3() {
        int sdkVersion;
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        String android_id = "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without the phone-state permission getDeviceId throws SecurityException; android_id
            // then stays empty and the fallbacks below run.
            android_id = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (android_id == null || android_id.equals("")) {
            if (sdkVersion >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                android_id = android.os.Build.SERIAL;
            }
            if (android_id == null || android_id.equals("")) {
                android_id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
            }
            if (android_id == null || android_id.equals("")) {
                android_id = "guest";
            }
        }
        return android_id;
    }

    public String getModel() {
        return android.os.Build.MODEL;
    }

    public String getAppVersionName() {
        PackageManager packageManager = context.getPackageManager();
        // Stays null, and is returned as null, if the package lookup fails.
        String versionName = null;
        try {
            versionName = packageManager.getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String getSdkVersion() {
        // Returns the legacy string form of the SDK level, such as "23", rather than the int used
        // in getDeviceId3.
        return android.os.Build.VERSION.SDK;
    }
}
