/*
 * Sends an info-level logcat message only when the shared collect setting has logcat output
 * enabled.
 */
package com.talbetix.datacollector.utils;

import android.util.Log;

import com.talbetix.datacollector.base.CollectSetting;

public class LogUtil {
    public static void logInfo(String tag, String msg) {

        if (CollectSetting.getInstance().isLogCat()) {
            Log.i(tag, msg);
        }
    }


}
