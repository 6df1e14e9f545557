package com.lorletor.doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lorletor.doctor.common.util.Navigator;

/**
 * 推送消息提示: a health warning was pushed while the app is in front; the user opens the warning
 * list (TaskActivity "testAlert", as JumpBean's healthyWarming route) or dismisses it.
 */
public class PushRemindActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您有新的预警消息")
                .setCancelable(false)
                .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Navigator.startTask(PushRemindActivity.this, "预警", "testAlert");
                        finish();
                    }
                })
                .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
