package com.lorletor.doctor.common.util;

import android.app.Application;
import android.content.Intent;

import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.doctor.activity.CrashActivity;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * App-wide set-up at start: the server addresses (ApiConfig), and crash handling. A crash is written
 * to a log file in the cache directory and queued under "wait_upload_crash_log"; CrashActivity
 * offers to upload the queue, and at each start BackgroundBroadcastReceiver retries it.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(final Application application) {
        ApiConfig.init(application);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                saveCrashLog(e);
                application.startActivity(new Intent(application, CrashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
        // The receiver uploads whatever crash logs are still queued.
        application.sendBroadcast(new Intent("has_crash_wait_upload").setPackage(application.getPackageName()));
    }

    public static void saveCrashLog(Throwable e) {
        String fileName = "crash_" + System.currentTimeMillis() + ".log";
        try {
            PrintWriter writer = new PrintWriter(new File(AppUtils.getCacheDirectory(), fileName));
            e.printStackTrace(writer);
            writer.close();
        } catch (Exception ignored) {
            return;
        }
        ArrayList<String> waitList = (ArrayList<String>) PrefsUtils.getObject("wait_upload_crash_log", (Object) null);
        if (waitList == null) {
            waitList = new ArrayList<>();
        }
        waitList.add(fileName);
        PrefsUtils.putObject("wait_upload_crash_log", waitList);
    }
}
