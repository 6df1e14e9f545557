/*
 * Checks the crash path. An exception passed to the default uncaught handler must start
 * CrashActivity, write a log file in the cache directory and record its name in the
 * "wait_upload_crash_log" preference list. Then either the upload-now button or the retry
 * broadcast must upload exactly one crashlog and empty that list.
 */
package com.lorletor.doctor.activity;

import android.content.Intent;

import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.common.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrashActivityTest extends AppTestBase {

    /**
     * Reads the pending list of log file names, so it is used only after a crash has stored one.
     */
    private static ArrayList<String> pending() {
        return (ArrayList<String>) PrefsUtils.getObject("wait_upload_crash_log", (Object) null);
    }

    private static int crashLogsOnServer() {
        int count = 0;
        // Takes an array snapshot of the server's uploads before counting entries whose type is
        // crashlog.
        for (JSONObject upload : server.store.uploads.toArray(new JSONObject[0])) {
            count += "crashlog".equals(upload.optString("type")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aCrashIsLoggedAndTheCrashScreenUploadsIt() throws Exception {
        idle(); // this start's retry finds nothing yet, and so does not upload the log as well
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), next.getComponent().getClassName());
        // The first pending name locates the log file, which must exist until it has been
        // uploaded.
        final String logName = pending().get(0);
        final File log = new File(AppUtils.getCacheDirectory(), logName);
        assertTrue(log.exists());

        // Counting against a before value means only the upload caused by this tap counts.
        final int before = crashLogsOnServer();
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, next).setup().get();
        Touch.tap(activity.findViewById(R.id.activityCrash_tv_righnow));
        // Both conditions are awaited together because the upload and the clearing of the list may
        // finish at different moments.
        waitFor(() -> crashLogsOnServer() == before + 1 && pending().isEmpty());
        assertFalse(log.exists());
    }

    @Test
    public void laterKeepsTheLogForTheRetryAtTheNextStart() throws Exception {
        idle(); // this start's retry finds nothing yet
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        Touch.tap(activity.findViewById(R.id.activityCrash_tv_later));
        // Later leaves the log name in the list, so exactly one entry remains.
        assertEquals(1, pending().size());

        final int before = crashLogsOnServer();
        // Sending this broadcast triggers the retry that the test name ties to the next start.
        app().sendBroadcast(new Intent("has_crash_wait_upload").setPackage(app().getPackageName()));
        waitFor(() -> crashLogsOnServer() == before + 1 && pending().isEmpty());
    }
}
