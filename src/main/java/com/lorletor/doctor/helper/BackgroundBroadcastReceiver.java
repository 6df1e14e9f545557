/*
 * Receives the "has_crash_wait_upload" broadcast and uploads each crash log file named in the
 * cached pending list. Each file is posted in its own request. When a request returns a result,
 * the file is deleted and its name is removed from the cached list, so the list shrinks as uploads
 * finish.
 */
package com.lorletor.doctor.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.LogUtil;
import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class BackgroundBroadcastReceiver extends BroadcastReceiver {
    /**
     * 检查是否还有未上传的日志文件，进行上传
     */
    private void uploadPendingCrashLogs() {
        final ArrayList<String> waitList = CacheHelper.get("wait_upload_crash_log", (ArrayList<String>)null);
        if (waitList != null && !waitList.isEmpty()) {
            // The loop runs over a copy because the callbacks remove names from waitList, which
            // would otherwise change the list being looped over.
            ArrayList<String> list = new ArrayList<String>();
            for (String fileName : waitList) {
                list.add(fileName);
            }
            for (final String fileName : list) {
                final File file = new File(AppUtils.getCacheDirectory(), fileName);
                new HttpRequest(new LoadingCallback() {
                    @Override
                    public void onError(String taskId, String errMsg) {
                        // Errors only log, so the name stays in the cache and the file is tried
                        // again on the next broadcast.
                        LogUtil.log("BackgroundBroadcastReceiver", errMsg);
                    }

                    @Override
                    public void onResult(String data, String error_code, String errMsg) {
                        // Any result, whatever its status code, deletes the file and persists the
                        // shortened list.
                        if (file.exists()) {
                            file.delete();
                        }
                        waitList.remove(fileName);
                        CacheHelper.put("wait_upload_crash_log", waitList);
                    }
                }).upload(ApiConfig.fileUploadUrl + "&type=crashlog", file);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (intent == null || TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case "has_crash_wait_upload":
                uploadPendingCrashLogs();
                break;
        }
    }
}
