/*
 * Reacts to connectivity broadcasts by deciding from the current IM connection status whether to
 * reconnect. This happens only while a network is available. A CONNECTING or STARTED status
 * triggers connect(), END reports a LoginOut status through MessageCallBack, and every other
 * status, including null and CONNECTED, is only logged.
 */
package com.ixrelor.imkit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.manager.IMConnectManager;

/**
 * NetworkReceiver.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Returns true only when an application context exists and the active network reports itself
     * available. A missing context or no active network gives false.
     */
    public static boolean isNetworkConnected() {
        Context context = IMKitApplication.getContext();
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions delivered to this receiver are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            TLog.d("network changed").save();
            if(NetworkChangeReceiver.isNetworkConnected()){
                ConnectStatus connectStatus = IMConnectManager.getInstance().getConnectStatus();
                if(connectStatus == null){
                    TLog.d("network connected but connect status is null").save();
                }else if(connectStatus == ConnectStatus.CONNECTING || connectStatus == ConnectStatus.STARTED) {
                    TLog.d("network connected and try to connect").save();
                    IMConnectManager.getInstance().connect();
                }else if(connectStatus == ConnectStatus.CONNECTED){
                    TLog.d("network connected but socket is connected").save();
                }else if(connectStatus == ConnectStatus.END){
                    TLog.d("network connected but login status is end").save();
                    // With END no connect is tried; the message service and listeners receive the
                    // LoginOut status instead.
                    MessageCallBack.getInstance().notifyStatusChanged("LoginOut");
                }else{
                    TLog.d("network connected but connect status is " + connectStatus.name()).save();
                }
            }
        }
    }
}
