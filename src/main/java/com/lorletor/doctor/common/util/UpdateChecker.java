/*
 * Asks the server for the app's latest version and compares its major and minor parts with the
 * installed version name. A newer version brings up a forced or an optional update dialog.
 * Accepting downloads the APK while the progress dialog shows, then launches the system installer.
 * Subclasses implement onUpdateUnavailable, which is called when there is nothing to install or a
 * step fails. Calls flow from the constructor, which builds the progress dialog, to
 * checkForUpdate, handleVersionResponse, a dialog, downloadUpdate and installApk.
 */
package com.lorletor.doctor.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.JsonUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.SystemApi;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.model.Version;

import java.io.File;

public abstract class UpdateChecker {
    private Activity activity;
	private ProgressDialog progressDialog;
    /**
     * The progress dialog is built once here and reused by every download, which receives it
     * through SystemApi.downloadFile.
     */
    public UpdateChecker(Activity activity) {
        this.activity = activity;
        // 初始化下载进度条
        initProgressDialog(activity, "正在下载，请稍后...");
    }

    /**
     * Called on a request error, a non-SUCCESS status, missing or unparseable version strings, no
     * newer version, a failed optional download, or a failed install.
     */
    protected abstract void onUpdateUnavailable();

    /**
     * Hook for when the user declines an optional update by button or by cancelling; it does
     * nothing unless overridden.
     */
    public void onUpdatePostponed() {

    }

    public void checkForUpdate() {
        LoadingCallback callback = new LoadingCallback(activity) {
            @Override
            public void onError(String code, String message) {
                onUpdateUnavailable();
            }

            @Override
            public void onSuccess(String response, String status, String extra) {

                if ("SUCCESS".equals(status)) {
                    handleVersionResponse(response);
                } else {
                    onUpdateUnavailable();
                }
            }
        };
        callback.setLoadingEnabled(false);
        SystemApi.getVersion(callback, AppConfig.appCode);
    }

    /**
     * Only the first two dot-separated parts are compared, so later parts are ignored. Installed
     * 2.3.9 against server 3.0.0 gives a forced update, against 2.4.0 an optional one, and against
     * 2.3.5 no update. A non-numeric part throws NumberFormatException, which the catch turns into
     * onUpdateUnavailable.
     */
    private void handleVersionResponse(String response) {
        try {
            Version version = JsonUtil.fromJson(response, Version.class);
            String app_version = AppUtils.getVersionName();
            String version_new = version.upgradeVersion;
            if (TextUtils.isEmpty(app_version) || TextUtils.isEmpty(version_new)) {
                onUpdateUnavailable();
                return;
            }
            String[] app_version_array = app_version.split("\\.");
            String[] version_new_array = version_new.split("\\.");
            // A version with a single part, such as "3", cannot be compared, so it counts as no
            // update.
            if (!(app_version_array.length >= 2) || !(version_new_array.length >= 2)) {
            	onUpdateUnavailable();
                return;
            }
            String new_major = version_new_array[0];
            String new_minor = version_new_array[1];
            String app_major = app_version_array[0];
            String app_minor = app_version_array[1];
            if (Integer.parseInt(app_major) < Integer.parseInt(new_major)) {
                showForceUpdateDialog(version);
            } else if (Integer.parseInt(app_major) == Integer.parseInt(new_major)
                    && Integer.parseInt(app_minor) < Integer.parseInt(new_minor)) {
                showOptionalUpdateDialog(version);
            } else {
                onUpdateUnavailable();
            }

        } catch (Exception e) {
            e.printStackTrace();
            onUpdateUnavailable();
        }
    }

    /**
     * 强制更新界面
     *
     * @param version
     */
    private void showForceUpdateDialog(final Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the only ways out are updating or closing every activity.
        builder.setCancelable(false);
        builder.setTitle("最新版本:" + version.upgradeVersion);
        builder.setMessage("" + version.verCon);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadUpdate(version, true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both base activity families are finished, which closes the app's screens.
                BaseActivity.finishAll();
                BaseFragmentActivity.finishAll();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 选择更新界面
     *
     * @param version
     */
    private void showOptionalUpdateDialog(final Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("最新版本:" + version.upgradeVersion);
        builder.setMessage("" + version.verCon);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadUpdate(version, false);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onUpdatePostponed();
                dialog.dismiss();
            }
        });
        // Dismissing with back counts as postponing, the same as the "以后再说" button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	onUpdatePostponed();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Public, so a later call replaces the dialog that subsequent downloads use.
     */
    public void initProgressDialog(final Context ctx, String message) {
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
    }	/**
	 * 下载APP
	 *
	 * @param version
	 * @param forceUpdate 是否是强制更新
	 */

	private void downloadUpdate(final Version version, final boolean forceUpdate) {
		LoadingCallback callback = new LoadingCallback() {
			@Override
			public void onError(String code, String message) {
				// An optional update just reports unavailable. A forced one shows a toast and
				// closes every activity, since its dialog is already gone and the user may not
				// continue on the old version.
				if (!forceUpdate) {
					UpdateChecker.this.onUpdateUnavailable();
				} else {
					ToastUtil.showToast( "亲，网络好像出现了问题");
					BaseActivity.finishAll();
					BaseFragmentActivity.finishAll();
				}
			}

			@Override
			public void onSuccess(String path, String status, String extra) {
				// An empty path is handled exactly like a network error.
				if (TextUtils.isEmpty(path)) {
					if (!forceUpdate) {
						UpdateChecker.this.onUpdateUnavailable();
					} else {
						ToastUtil.showToast("亲，网络好像出现了问题");
						BaseActivity.finishAll();
						BaseFragmentActivity.finishAll();
					}
					return;
				}
				File file = new File(path);
				installApk(file);
			}
		};
		// Downloads into the app cache directory, and the callback receives the local file path.
		SystemApi.downloadFile(callback, version.verAddr, AppUtils.getCacheDirectory(), progressDialog);
	}

    public void installApk(File file) {
    	try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				Uri fileUri = FileProvider.getUriForFile(AppUtils.getAppContext(), "com.lorletor.doctor.fileprovider", file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				//设置intent的data和Type属性。
				intent.setDataAndType(fileUri, AppUtils.getAppContext().getContentResolver().getType(fileUri));
				//跳转
				AppUtils.getAppContext().startActivity(intent);
			}else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Older versions accept a plain file URI with the explicit APK MIME type.
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				AppUtils.getAppContext().startActivity(intent);
			}
		}catch (Exception e){
			// Any failure to start the installer ends in onUpdateUnavailable, forced update or
			// not.
			e.printStackTrace();
			onUpdateUnavailable();
		}

    }

}
