/*
 * Fetches app configuration and version data, and downloads files with visible progress. The two
 * queries post a typeId taken from AppConfig.TYPE_ID. downloadFile wires an anonymous
 * DownloadProgressListener to a caller-supplied ProgressDialog. HttpRequest.download then drives
 * that listener: onStart shows the dialog, onProgress sets its percentage, and onFinish dismisses
 * it.
 */
package com.lorletor.doctor.common.api;

import android.app.ProgressDialog;

import com.lorletor.core.common.downloadProgress.DownloadProgressListener;
import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;

/**
 * 获取app配置信息和版本更新信息
 */
public class SystemApi {

    /**
     * 获取App配置信息
     */
    public static void getAppConfig(LoadingCallback callback) {
        RequestParams params = new RequestParams();
        params.putParam("typeId", AppConfig.TYPE_ID);
        // Posts to ApiConfig.APP_CONFIG_URL directly, not to SERVICE_URL with module and method
        // arguments like the other calls.
        new HttpRequest(callback).post(ApiConfig.APP_CONFIG_URL, params.buildRequest());

    }

    /**
     * 版本更新，typeId参数未使用，始终取AppConfig中的值
     */
    public static void getVersion(LoadingCallback callback, String typeId) {
        // Uses the systemService module on SERVICE_URL, unlike getAppConfig, which has its own
        // URL.
        String url = ApiConfig.SERVICE_URL + "module=systemService&method=getVersion";
        RequestParams params = new RequestParams();
        params.putParam("typeId", AppConfig.TYPE_ID);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 下载文件并在进度框中显示进度
     */
    public static void downloadFile(LoadingCallback callback, String url, String path, ProgressDialog progressDialog) {
        DownloadProgressListener progressRespons = new DownloadProgressListener() {
            // Multiplying by 100L before dividing keeps the percentage from truncating to zero.
            // For example, 512 of 2048 bytes gives 51200 / 2048 = 25, whereas dividing first would
            // give 0 and then 0. The long result is cast to int for setProgress.
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // 计算当前的下载进度
                progressDialog.setProgress((int) (100L * bytesRead / contentLength));
            }

            @Override
            public void onStart(long bytesRead, long contentLength, boolean done) {
                // The inherited onStart runs before the dialog is shown, so the listener's base
                // handling still happens first.
                super.onStart(bytesRead, contentLength, done);
                progressDialog.show();
            }

            @Override
            public void onFinish(long bytesRead, long contentLength, boolean done) {
                // The inherited onFinish runs before the dialog is dismissed, mirroring onStart.
                super.onFinish(bytesRead, contentLength, done);
                progressDialog.dismiss();
            }
        };
        HttpRequest request = new HttpRequest(callback);
        // The caller's LoadingCallback goes to the HttpRequest, while progress updates go only to
        // the listener built above.
        request.download(url, path, progressRespons);
    }

}
