/*
 * Returns no binder when bound, and on each start command puts the service in the foreground under
 * IMKeepLiveManager's notification id.
 */
package com.ixrelor.imkit.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixrelor.imkit.manager.IMKeepLiveManager;

/**
 * 前台服务保活: keeps the process in the foreground while IM runs.
 */
public class FregroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it kills it.
        startForeground(IMKeepLiveManager.fregroundPushId, new Notification());
        return START_STICKY;
    }
}
