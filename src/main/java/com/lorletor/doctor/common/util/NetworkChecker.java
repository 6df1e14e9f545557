package com.lorletor.doctor.common.util;

import android.content.Context;

/**
 * Checks the network before a request that needs it; the check is AppUtils.isNetworkConnected.
 */
public class NetworkChecker {

    public static boolean checkNetwork(Context context) {
        return AppUtils.isNetworkConnected();
    }
}
