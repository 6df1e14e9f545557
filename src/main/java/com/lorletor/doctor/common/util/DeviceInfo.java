/*
 * Static helpers for device facts: the first non-loopback IP address, the model, an API-level
 * string and a device identifier with fallbacks.
 */
package com.lorletor.doctor.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorletor.core.common.util.LogUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {


    /**
     * Returns the first non-loopback address in enumeration order across all interfaces, which may
     * be IPv4 or IPv6. It returns null when there is none or when enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtil.error("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        // Build.VERSION.SDK is the API level as a string, giving for example "android 23".
        return "android " + Build.VERSION.SDK;
    }

    /**
     * Picks the identifier in this order: telephony device id, then Build.SERIAL, then ANDROID_ID,
     * then the literal "guest". Each fallback applies only when the previous value is null or
     * empty. For example, without phone permission a SecurityException leaves id null, so the
     * serial is tried next.
     */
    public static String getDeviceId2() {
        final TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, androidId;
        String serial;
        String id = null;
        try {
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        tmDevice = id;
        serial = tmDevice;
        androidId = Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        int sdkVersion = Build.VERSION.SDK_INT;
        if ((tmDevice == null) || (tmDevice.equals(""))) {
            // Build.SERIAL exists only from API 9 (GINGERBREAD), so older devices skip straight to
            // ANDROID_ID.
            if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD)
                serial = Build.SERIAL;
            if ((serial == null) || (serial.equals(""))) {
                serial = androidId;
            }
            if ((serial == null) || (serial.equals(""))) {
                serial = "guest";
            }
        }

        return serial;

    }

}
