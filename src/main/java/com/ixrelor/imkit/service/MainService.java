/*
 * Runs the kit's background work. On create it registers receivers for screen-off, user-present
 * and connectivity broadcasts. When RxJava support is on, it also subscribes a MsgRevAction to the
 * 300 ms debounced and the 5 ms sampled IMBus streams. ACTION_CONNECT starts the message manager
 * and moves the service to the foreground. On destroy it unregisters the receivers, drops the
 * subscriptions and clears the connect status, and a static flag tells callers whether an instance
 * is alive.
 */
package com.ixrelor.imkit.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixrelor.imkit.broadcast.NetworkChangeReceiver;
import com.ixrelor.imkit.broadcast.ScreenOffReceiver;
import com.ixrelor.imkit.manager.IMConnectManager;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.rxjava.IMBus;
import com.ixrelor.imkit.rxjava.MsgRevAction;
import com.ixrelor.imkit.util.IMUtil;

import rx.subscriptions.CompositeSubscription;

/**
 * 总的后台服务
 */

public class MainService extends Service {
    public static final String ACTION_CONNECT = "action_connect";//连接

    private ScreenOffReceiver screenOffReceiver;
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * The flag is set in onCreate and cleared in onDestroy, and isServiceWork reports it. Being
     * static, it tracks the service per process, not per instance.
     */
    private static boolean isRunning = false;

    private CompositeSubscription compositeSubscription;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isServiceWork() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenOffReceiver, filter);

        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, networkIntentFilter);

        // onDestroy checks the same flag, so it unsubscribes only the subscriptions created here.
        if (IMUtil.getInstance().isRxJavaEnable()) {

            compositeSubscription = new CompositeSubscription();

            // Only debounceSend feeds this stream, so a burst of session updates reaches
            // MsgRevAction once, 300 ms after the last of them.
            compositeSubscription.add(IMBus.getInstance().debounceObserverable(300).subscribe(new MsgRevAction()));

            // Only sampleSend feeds this stream, so frequent upload events are forwarded at most
            // once per 5 ms and the others in between are dropped.
            compositeSubscription.add(IMBus.getInstance().sampleObserverable(5).subscribe(new MsgRevAction()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }

        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }

        if (IMUtil.getInstance().isRxJavaEnable()) {
            compositeSubscription.unsubscribe();
        }

        IMConnectManager.getInstance().setConnectStatus(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CONNECT.equals(action)) {
                IMMessageManager.getInstance().doOnStart();
                // The service is moved to the foreground with notification id 1 after the message
                // manager has started.
                startForeground(1, new Notification());
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; it
        // runs again only on the next explicit start.
        return START_NOT_STICKY;
    }
}
