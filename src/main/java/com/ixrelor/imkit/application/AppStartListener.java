/*
 * Detects when the app comes to the foreground by counting started activities, not counting
 * IMKeepLiveActivity. On that transition it checks the IM connection status. If a status exists,
 * it makes sure MainService is running and, unless the status is END, sends a ping. The counter is
 * the only state and changes only in the start and stop callbacks.
 */
package com.ixrelor.imkit.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ixrelor.imkit.activity.IMKeepLiveActivity;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.manager.IMConnectManager;
import com.ixrelor.imkit.service.MainService;

public class AppStartListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of started activities other than IMKeepLiveActivity. For example: A starts (1,
     * foreground work runs), B starts (2), both stop (0), then A starts again (1, and the work
     * runs again).
     */
    private int mFinalCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(!(activity instanceof IMKeepLiveActivity)){
            mFinalCount++;
        }
        if (!(activity instanceof IMKeepLiveActivity) && mFinalCount == 1) {//1表示第一个Activity进入前台
            //应用进入前台
            ConnectStatus connectStatus = IMConnectManager.getInstance().getConnectStatus();
            // A null status means nothing was ever set up, so only a log line is written and
            // neither the service nor a ping is touched.
            if(connectStatus == null){
                TLog.d("app started and getConnectStatus() is null").save();
            }else{

                TLog.d("app started and getConnectStatus() is " + connectStatus.toString()).save();
                if(!MainService.isServiceWork()){
                    Intent it = new Intent(IMKitApplication.getContext(), MainService.class);
                    IMKitApplication.getContext().startService(it);
                }
                // END skips the ping, but the service has still been started above.
                if(connectStatus != ConnectStatus.END){
                    IMConnectManager.getInstance().sendPing();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(!(activity instanceof IMKeepLiveActivity)) {
            mFinalCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity outState, Bundle outPersistentState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
