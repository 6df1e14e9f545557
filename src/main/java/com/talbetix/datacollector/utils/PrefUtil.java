/*
 * Reads long values from the private "dataCollector" shared preferences file, returning 0 when the
 * key is absent.
 */
package com.talbetix.datacollector.utils;

import android.content.Context;

public class PrefUtil {

    private static String prefName = "dataCollector";

    public static long getLongPref(Context context,String key) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getLong(key,0);
    }

}
