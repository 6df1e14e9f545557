/*
 * Drives the keep-alive manager from screen broadcasts: the screen going off starts its activity
 * and an unlock finishes it.
 */
package com.ixrelor.imkit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrelor.imkit.manager.IMKeepLiveManager;

/**
 * 锁屏时启动 1 像素保活界面，解锁后结束它
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action does nothing, so the activity stays open after the screen turns on
        // until the user unlocks.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            IMKeepLiveManager.getInstance().startKeepLiveActivity();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            IMKeepLiveManager.getInstance().finishKeepLiveActivity();
        }
    }
}
