/*
 * Uploads a log file from external storage to the server, at most about once a week, and only
 * while a uid is stored. uploadLogIfNeeded checks shouldUpload and records the attempt time. If
 * the file exists, it posts the file on a TaskRunner background task through postLogFile, which
 * writes a one-part multipart/form-data body by hand. The file name comes from the app label and
 * the last package segment, via getLogFileName and getAppLabel.
 */
package com.lorletor.doctor.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lorletor.core.common.net.TaskRunner;
import com.lorletor.doctor.common.util.ApiConfig;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.util.IMUtil;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description:
 * <p/>
 * 日志上传
 */
public class LogUploader {
    /**
     * The user id is appended at upload time, so this prefix ends with an empty userId parameter.
     */
    private static String uploadUrl = ApiConfig.baseUrl
            + ApiConfig.basePath
            + "/uniqueComservice2/base.do?method=uploadAppLog"
            + "&userId=";

    public static void uploadLogIfNeeded() {
        Log.e("upload", "checkIsUpload");
        final File logFile;

        if (shouldUpload()) {
            Log.e("upload", "uplaod start");
            // The time is saved before the file check and the request, so a missing file or a
            // failed post still delays the next attempt by a week.
            IMUtil.getInstance().saveValue("key_upload_time", System.currentTimeMillis());
            logFile = new File(Environment.getExternalStorageDirectory(), getLogFileName());
            if (logFile != null && logFile.exists()) {


                TaskRunner.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The uid is read when the task runs, not when it was queued.
                        String url = uploadUrl + IMUtil.getInstance().getUid();
                        Log.e("upload", url);
                        postLogFile(url, logFile);
                    }
                });
            }
        }


    }

    private static void postLogFile(String actionUrl, File logFile) {
        HttpURLConnection conn = null;
        DataOutputStream ds = null;
        InputStream is = null;
        DataInputStream fStream = null;

        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        URL url = null;
        try {
            url = new URL(actionUrl);
            conn = (HttpURLConnection) url.openConnection();

            // Chunked streaming sends the body without knowing its length in advance, in chunks of
            // 131072 bytes.
            conn.setChunkedStreamingMode(128 * 1024);// 128K
            // 允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 使用POST方法
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.addRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            ds = new DataOutputStream(conn.getOutputStream());
            // Body layout: boundary line, part headers, blank line, raw file bytes, CRLF, then the
            // closing boundary with a trailing "--".
            ds.writeBytes(twoHyphens + boundary + end);
            String filePath = logFile.getPath();
            // Both the part name and the filename are the last path segment, e.g.
            // "/sdcard/IMKitLog.txt" gives "IMKitLog.txt".
            String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
            ds.writeBytes("Content-Disposition: form-data; name=\"" + filename + "\"; filename=\"" + filename + "\"" + end);
            ds.writeBytes("Content-Type: application/octet-stream" + end + end);

            // 取得文件的FileInputStream
            fStream = new DataInputStream(new FileInputStream(filePath));
            int length = -1;
            int bufferSize = 8192;// 8K
            byte[] buffer = new byte[bufferSize];// 8k

            // 从文件读取数据至缓冲区
            while ((length = fStream.read(buffer)) != -1) {
                // 将资料写入DataOutputStream中
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            fStream.close();
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();

            is = conn.getInputStream();
            StringBuffer b = new StringBuffer();
            int ch;
            // Reading the response completes the exchange; each byte is cast to a char, so only
            // single-byte text comes through intact.
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }

            Log.i("upload", b.toString());

            ds.close();
            is.close();
            Log.e("upload", "上传成功");
        } catch (Exception e) {
            Log.e("upload", "上传失败" + e.getMessage());
        } finally {
            // The finally block closes the streams again; closeQuietly skips nulls and swallows
            // any IOException from a second close.
            closeQuietly(fStream);
            closeQuietly(ds);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String getLogFileName() {
        String appLabel = getAppLabel();
        if (appLabel != null) {
            // For label "Doctor" and package "com.example.doctor" this yields
            // "IMKitLog_Doctor(doctor).txt".
            return "IMKitLog_" + appLabel + ".txt";
        } else {
            return "IMKitLog.txt";
        }
    }

    private static String getAppLabel() {
        PackageManager pm = null;
        String appName = null;
        ApplicationInfo ai;
        try {
            pm = IMKitApplication.getContext().getPackageManager();
            ai = pm.getApplicationInfo(
                    IMKitApplication.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves appName null, which makes getLogFileName fall back to
            // "IMKitLog.txt".
            ai = null;
        }
        if (ai != null) {
            // The label CharSequence is cast to String, and the last dot-separated package segment
            // is appended in parentheses.
            appName = (String) pm.getApplicationLabel(ai);
            if (!TextUtils.isEmpty(ai.packageName)) {
                String[] packageSplit = ai.packageName.split("\\.");
                appName += "(" + packageSplit[packageSplit.length - 1] + ")";
            }
        }
        return appName;
    }

    private static boolean shouldUpload() {
        boolean isUpload = false;
        String uid = IMUtil.getInstance().getStringValue("key_uid");
        if (!TextUtils.isEmpty(uid)) {
            long currentTime = System.currentTimeMillis();
            long uploadTime = IMUtil.getInstance().getLongValue("key_upload_time");
            // -1 is taken to mean no recorded upload, so the first check after a uid is stored
            // uploads at once.
            if (uploadTime == -1) {
                isUpload = true;
            } else {
                //距上次上传超过一周则再次上传
                if (currentTime - uploadTime > 7 * 24 * 3600 * 1000) {
                    isUpload = true;
                }
            }
        }

        return isUpload;
    }


}
