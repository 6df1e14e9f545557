/*
 * d, i and e each print to logcat when enabled and return a record holding the level and text. A
 * caller can then chain save() to append that line to the file, while json only prints. The
 * enabled flag and tag are static, set by init and shared by every record.
 */
package com.ixrelor.imkit.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.ixrelor.imkit.application.IMKitApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * IM 日志：d/i/e print to logcat; save() on the returned record also appends it to the IM log file
 * on external storage, IMKitLog_label(last package segment).txt, which LogUploader sends.
 */
public class TLog {
    /**
     * When off, neither logcat nor the file is written, though records are still created.
     */
    private static boolean enabled = true;
    private static String tag = "imkit";

    private final String level;
    private final String msg;

    private TLog(String level, String msg) {
        this.level = level;
        this.msg = msg;
    }

    /**
     * The tag is read when a line is printed or saved. A record made before init and saved after
     * it therefore carries the new tag.
     */
    public static void init(boolean enable, String logTag) {
        enabled = enable;
        tag = logTag;
    }

    public static TLog d(String msg) {
        if (enabled) Log.d(tag, msg);
        return new TLog("D", msg);
    }

    public static TLog i(String msg) {
        if (enabled) Log.i(tag, msg);
        return new TLog("I", msg);
    }

    public static TLog e(String msg) {
        if (enabled) Log.e(tag, msg);
        return new TLog("E", msg);
    }

    public static void json(String json) {
        // String.valueOf prints a null argument as the text null.
        if (enabled) Log.d(tag, String.valueOf(json));
    }

    public void save() {
        save(false);
    }

    /**
     * @param newRun true puts an empty line before the record, marking where an IM run starts
     */
    public void save(boolean newRun) {
        if (!enabled) {
            return;
        }
        // The time is taken at save, not when the record was made.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Locking on the class keeps lines from concurrent saves whole.
        synchronized (TLog.class) {
            // true appends to the file; the writer is closed after each line.
            try (FileWriter writer = new FileWriter(logFile(), true)) {
                writer.write((newRun ? "\n" : "") + time + " " + level + "/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.e(tag, "log file not written: " + e.getMessage());
            }
        }
    }

    private static File logFile() {
        Context context = IMKitApplication.getContext();
        String name = "IMKitLog.txt";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            String[] packageSplit = ai.packageName.split("\\.");
            // For example, package a.b.chat labelled Talk gives IMKitLog_Talk(chat).txt.
            name = "IMKitLog_" + pm.getApplicationLabel(ai) + "(" + packageSplit[packageSplit.length - 1] + ").txt";
        } catch (PackageManager.NameNotFoundException e) {
            // no label: the plain name
        }
        // The file sits at the root of external storage.
        return new File(Environment.getExternalStorageDirectory(), name);
    }
}
