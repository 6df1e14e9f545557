/*
 * Static helpers for dp and pixel conversion, hiding the keyboard, version lookup, the network
 * check, storage paths and screen width. Most methods reach resources through getAppContext, which
 * returns the application instance. The network check, the external-storage branch of the cache
 * path and the screen-width helper read the appContext field instead, so setAppContext must run
 * before those are called.
 */
package com.lorletor.doctor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lorletor.core.common.util.LogUtil;
import com.lorletor.doctor.UserApplication;

import java.io.File;

/**
 * 应用辅助类。
 */

public class AppUtils {
    /**
     * Set only by setAppContext; isNetworkConnected, getScreenWidth and the external branch of
     * getCacheDirectory dereference it, so they throw while it is still null.
     */
    private static Context appContext;

    /**
     * 根据dp转换为像素
     */
    public static int dpToPx(int dp) {
        DisplayMetrics metrics = getAppContext().getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel: density 1.5 and 3 dp give
        // 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (metrics.density * dp + 0.5f);
    }

    /**
     * 获取AppContext
     *
     * @return appContext
     */
    public static Context getAppContext() {
        // Returns the application singleton, not the appContext field, so it works even if
        // setAppContext never ran.
        return UserApplication.getInstance();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Takes the token from the activity's decor view, so callers need not find the focused
        // view.
        inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 设置AppContext
     */
    public static void setAppContext(Context appContext) {
        AppUtils.appContext = appContext;
    }

    /**
     * 根据像素转换为dp
     */
    public static int pxToDp(int px) {
        float density = getAppContext().getResources().getDisplayMetrics().density;
        LogUtil.debug("UIUtils", "scale = " + density);
        // Same half-up rounding as dpToPx: 5 px at density 1.5 is 3.33 + 0.5, truncated to 3 dp.
        return (int) (px / density + 0.5f);
    }

    public static String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getAppContext().getPackageManager();
        PackageInfo packInfo;
        // Returned unchanged as "" when the package lookup throws.
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getAppContext().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which is reported as not
        // connected.
        if (null != activeNet) {
            return activeNet.isConnected();
        }
        return false;
    }

    public static String getCacheDirectory() {
        File appCacheDir = null;
        // Without mounted external storage the app's internal cache directory is used; otherwise a
        // path of external root, package name and "cache" is built by hand.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            appCacheDir = getAppContext().getCacheDir();
        } else {
            appCacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + appContext.getPackageName() + File.separator
                    + "cache");
        }
        // mkdirs also creates missing parents; its boolean result is ignored.
        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        return appCacheDir.getAbsolutePath();
    }

    public static String getExternalStoragePath() {
        String result = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // null, not "", is returned when external storage is not mounted.
            result = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return result;
    }

    /**
     * 获取屏幕宽
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // getSize fills outSize with the default display's size in pixels, so x is the width in
        // the current orientation.
        wm.getDefaultDisplay().getSize(outSize);

        return outSize.x;
    }

}
