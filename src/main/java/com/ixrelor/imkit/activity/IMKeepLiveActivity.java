/*
 * Keeps the IM link alive from a one-pixel activity. While it lives, a Handler on the
 * application's main looper reposts BEET every 60 seconds. Each beat calls checkImService, which
 * starts MainService with "action_connect" only when MainService.isServiceWork() is false. Each
 * onResume with the screen interactive posts SCREEN_ON one second later, and that message
 * reconnects through IMConnectManager, drops both pending message kinds and finishes. onCreate
 * registers the instance with IMKeepLiveManager, and onDestroy clears that registration and the
 * queue.
 */
package com.ixrelor.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixrelor.imkit.R;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.manager.IMConnectManager;
import com.ixrelor.imkit.manager.IMKeepLiveManager;
import com.ixrelor.imkit.service.MainService;

/**
 * 1x1 大小的保活界面：每分钟检查 IM 服务，亮屏后重连 IM 并结束自身
 * */
public class IMKeepLiveActivity extends Activity {

    final int BEET = 101;
    final int SCREEN_ON = 102;

    private void checkImService(){
        if (!MainService.isServiceWork()) {
            TLog.d("service die").save();
            Intent intent = new Intent(IMKitApplication.getContext(), MainService.class);
            intent.setAction("action_connect");
            IMKitApplication.getContext().startService(intent);
        }
    }

    private void startKeepLive() {
        // Only the first beat is posted here; the handler reposts each next one, so calling this
        // again would start a second, parallel chain of beats.
        handler.sendEmptyMessageDelayed(BEET, 60 * 1000); // 1分钟检测一次
    }

    Handler handler = new Handler(IMKitApplication.getContext().getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == BEET) {
                checkImService();

                // Posting the next beat after the check keeps one beat every 60 s until
                // removeMessages(BEET) ends the chain.
                sendEmptyMessageDelayed(BEET, 1000 * 60);
            } else if (msg.what == SCREEN_ON) {
                TLog.d("receive screen ON and connect");
                IMConnectManager.getInstance().connect();

                // 结束心跳，保活任务完成
                handler.removeMessages(BEET);
                // Each onResume can queue its own SCREEN_ON, so any still pending are dropped here
                // and the connect runs only once.
                handler.removeMessages(SCREEN_ON);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.d("startKeepLiveActivity").save();
        setContentView(R.layout.activity_im);
        IMKeepLiveManager.getInstance().setKeepLiveActivity(this);

        // Gravity LEFT|TOP with x = y = 0 pins the window to the top-left corner, and width =
        // height = 1 shrinks it to a single pixel.
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);

        startKeepLive();
    }

    @Override
    protected void onDestroy() {
        TLog.d("finishKeepLiveActivity").save();
        // Both codes are cleared before super.onDestroy, so no beat or screen-on reconnect runs
        // after the activity is gone.
        handler.removeMessages(BEET);
        handler.removeMessages(SCREEN_ON);
        IMKeepLiveManager.getInstance().setKeepLiveActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // isInteractive exists from API 20, and older releases fall back to isScreenOn; both
        // branches post the same one-second delayed SCREEN_ON.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (pm.isInteractive()) { // 可交互
                TLog.d("screen ON").save();
                handler.sendEmptyMessageDelayed(SCREEN_ON, 1000);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            if (pm.isScreenOn()) { // 亮屏
                TLog.d("screen ON").save();
                handler.sendEmptyMessageDelayed(SCREEN_ON, 1000);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 页面回收时，保证 IM 服务
        checkImService();
    }

}
