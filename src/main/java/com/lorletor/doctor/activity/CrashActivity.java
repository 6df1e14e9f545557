/*
 * A dialog-styled prompt shown after a crash. "Later" just closes it, while "right now" starts
 * uploading each crash log file whose name is stored under the preference key
 * wait_upload_crash_log, then closes. Each successful upload deletes its local file and removes
 * its name from the stored list. Files whose upload fails stay listed for another attempt.
 */
package com.lorletor.doctor.activity;

import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class CrashActivity extends BaseActivity {

    @ViewId(R.id.activityCrash_tv_later)
    private TextView tvLater;
    @ViewId(R.id.activityCrash_tv_righnow)
    private TextView tvRighNow;

    @Override
    protected void initBeforeContent() {
        super.initBeforeContent();
        // The dialog theme is applied in this pre-content hook because a theme set after the
        // layout is inflated does not restyle views that already exist.
        setTheme(R.style.MyDialog);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_crash;
    }

    @Override
    protected void initView() {
        setFinishOnTouchOutside(false);                     //不能点击外面关闭
        tvLater.setOnClickListener(this);
        tvRighNow.setOnClickListener(this);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityCrash_tv_later:
                finish();
                break;
            case R.id.activityCrash_tv_righnow:
                uploadPendingCrashLogs();
                finish();
                break;
        }
    }

    private void uploadPendingCrashLogs() {
        // The stored value is expected to be a list of file names; a missing entry comes back as
        // null and nothing is uploaded.
        final ArrayList<String> crashLogs = (ArrayList<String>) PrefsUtils.getObject("wait_upload_crash_log", (Object) null);
        if(crashLogs != null && !crashLogs.isEmpty()){
            //防止并发修改
            final ArrayList<String> copyCrashLogs = new ArrayList<>();
            // The loop iterates a copy, so each success callback can remove its name from
            // crashLogs without disturbing the iteration.
            for (final String fileName : crashLogs) {
                copyCrashLogs.add(fileName);
            }

            for (final String fileName : copyCrashLogs) {
                // Names in the list are relative to the cache directory; e.g. "crash_1.log"
                // resolves to <cacheDir>/crash_1.log.
                final File file = new File(AppUtils.getCacheDirectory(), fileName);

                new HttpRequest(new LoadingCallback() {
                    @Override
                    public void onError(String errorNo, String strMsg) {

                    }

                    @Override
                    public void onResponse(String url, String action, String data) {
                        if (file.exists()) {
                            file.delete();
                        }
                        //执行到这里表示上传成功。
                        crashLogs.remove(fileName);
                        // The shortened list is saved after each success. onError leaves both the
                        // file and its entry untouched.
                        PrefsUtils.putObject("wait_upload_crash_log", crashLogs);
                    }
                }).uploadFile(ApiConfig.fileUploadUrl + "&type=crashlog", file);
            }
        }
    }

}
