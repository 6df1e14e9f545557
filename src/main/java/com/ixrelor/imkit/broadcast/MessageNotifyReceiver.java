package com.ixrelor.imkit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrelor.imkit.service.IMMessageService;
import com.ixrelor.imkit.util.IMUtil;

/**
 * 通知栏点击: hands the tapped notification's message (extra "IMMessage") to the registered
 * message service as action_on_notify_click.
 */
public class MessageNotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Class<? extends IMMessageService> service = IMUtil.getInstance().getMessageService();
        if (service != null) {
            context.startService(new Intent(intent).setClass(context, service)
                    .setAction(IMMessageService.ACTION_ON_NOTIFY_CLICK));
        }
    }
}
