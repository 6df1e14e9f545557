/*
 * Static helpers that read the app version, network kind, device model, OS release and a local IP
 * address from the platform. Lookups that can fail report it as null or -1.
 */
package com.talbetix.datacollector.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device facts stored with each event.
 */
public class DeviceInfo {

    /**
     * Returns null when the package lookup fails.
     */
    public static String getAppVersion(Context ctx) {
        try {
            // versionName can itself be null when the manifest sets none.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 0 wifi, 1 2G, 2 3G, 3 4G, -1 none or unknown.
     */
    public static int getNetworkType(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Wi-Fi is decided from the connection type before the mobile subtype is read.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        // Mobile subtypes are grouped by generation; for example HSPA gives 2. Any subtype not
        // listed gives -1.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                return -1;
        }
    }

    public static String getPhoneName() {
        return Build.MODEL;
    }

    public static String getOperationSystem() {
        return "android " + Build.VERSION.RELEASE;
    }

    /**
     * The first address that is not a loopback one, or null.
     */
    public static String getIp() {
        try {
            // Interfaces and addresses are checked in the order the platform lists them. The first
            // non-loopback address is returned, and it may be IPv4 or IPv6.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failed interface lookup is logged, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }
}
