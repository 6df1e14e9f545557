/*
 * Checks the weekly limit on uploading the IM log. With no earlier upload time stored and a log
 * file on external storage, a first call to the uploader sends one app-log upload for user 1001,
 * and a second call made at once sends none.
 */
package com.lorletor.doctor.helper;

import android.os.Environment;

import com.ixrelor.imkit.util.IMUtil;
import com.lorletor.doctor.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;

public class LogUploaderTest extends AppTestBase {

    private static int logsOf(String userId) {
        int count = 0;
        // Counts over an array snapshot of the server's uploads, matching both type and user id so
        // uploads of other kinds or users are ignored.
        for (JSONObject upload : server.store.uploads.toArray(new JSONObject[0])) {
            count += "uploadAppLog".equals(upload.optString("type")) && userId.equals(upload.optString("userId")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theImLogIsUploadedAtMostOnceAWeek() throws Exception {
        // no upload time left by an earlier test (IMUtil keeps its preferences from test to test)
        IMUtil.getInstance().deleteFile();
        // Uploads are counted by this saved user id.
        IMUtil.getInstance().saveUser("1001", "token");
        IMUtil.getInstance().saveValue("key_upload_time", -1L); // IM's state outlives a test: no upload yet
        CharSequence label = app().getPackageManager().getApplicationLabel(app().getApplicationInfo());
        // Writes the log file the uploader looks for, named after the app's label, so there is
        // something to send.
        FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "IMKitLog_" + label + "(doctor).txt"));
        writer.write("im log");
        writer.close();

        LogUploader.uploadLogIfNeeded();
        waitFor(() -> logsOf("1001") == 1);
        LogUploader.uploadLogIfNeeded();
        // Gives a wrongly sent second upload time to reach the server before the count is checked.
        Thread.sleep(300);
        assertEquals(1, logsOf("1001"));
    }
}
