/*
 * Base class for an app-supplied started service that the kit drives through intents.
 * onStartCommand routes on the intent action and reads the "IMMessage" extra, either as a
 * parcelable MessageItem or as a string. It passes that value to abstract callbacks for incoming
 * messages, notification clicks and connection status changes. For the notify action it runs the
 * overridable hooks sendNotice, getNotifyContent and isNewNotify in that order, then shows a
 * notification through IMMessageNotifyManager. onBind returns null, so the service can only be
 * started, never bound.
 */
package com.ixrelor.imkit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.MessageInfoEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.manager.IMMessageNotifyManager;

public abstract class IMMessageService extends Service {
    public static final String ACTION_ON_MESSAGE = "com.ixrelor.imkit.service.action_on_message";//实现onMessage
    public static final String ACTION_ON_STATUS_CHANGED = "com.ixrelor.imkit.service.action_on_status_changed";//实现onStatusChanged
    public static final String ACTION_ON_NOTIFY = "com.ixrelor.imkit.service.action_on_notify";
    public static final String ACTION_ON_NOTIFY_CLICK = "com.ixrelor.imkit.service.action_on_notify_click";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_ON_MESSAGE.equals(action)) {
                onMessage((MessageItem) intent.getParcelableExtra("IMMessage"));
            } else if (ACTION_ON_NOTIFY_CLICK.equals(action)) {
                onNotifyClick((MessageItem) intent.getParcelableExtra("IMMessage"));
            } else if (ACTION_ON_STATUS_CHANGED.equals(action)) {
                onStatusChanged(intent.getStringExtra("IMMessage"));
            } else if (ACTION_ON_NOTIFY.equals(action)) {
                MessageItem item = intent.getParcelableExtra("IMMessage");
                // If sendNotice returns false the content is never built. If an override of
                // getNotifyContent returns null, no notification is shown.
                if (sendNotice(item)) {
                    String notify = getNotifyContent(item);
                    if (notify != null) {
                        if (isNewNotify(item)) {//用时间生成一个随机数,每个通知都是新的通知
                            // The int cast keeps only the low 32 bits of the time, so an id can be
                            // negative. A random offset of 0 to 99 is added, so ids usually
                            // differ, even within one millisecond.
                            int notifyId = (int) System.currentTimeMillis() + (int) (Math.random() * 100);
                            IMMessageNotifyManager.getInstance().showMessageNotify(notify, notifyId, item);
                        } else {//利用固定的通知id刷新，同一个通知
                            IMMessageNotifyManager.getInstance().showMessageNotify(notify, IMMessageNotifyManager.NORMAL_NOTIFY_ID, item);
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 接收消息
     *
     * @param item
     */
    public abstract void onMessage(MessageItem item);

    /**
     * 通知栏点击回调
     *
     * @param item
     */
    public abstract void onNotifyClick(MessageItem item);

    /**
     * 连接状态改变
     *
     * @param status
     */
    public abstract void onStatusChanged(String status);

    /**
     * 自定义是否收到消息后发送通知
     *
     * @param item
     */
    public boolean sendNotice(MessageItem item) {
        // By default every notify intent leads to a notification.
        return true;
    }

    /**
     * 自定义通知内容
     *
     * @param item 消息
     */
    public String getNotifyContent(MessageItem item) {
        // The item must have an info entity. Non-empty alert content wins; otherwise the text
        // comes from SessionDao. For example, nickname "Ann", empty alert and session text "hi" in
        // a one-to-one chat give "Ann:hi". A group message shows just "hi".
        MessageInfoEntity infoEntity = item.getInfoEntity();
        String message = "";
        if (infoEntity.getAlertContent() == null || infoEntity.getAlertContent().isEmpty()) {
            message = SessionDao.getSessionContent(item);
        } else {
            message = infoEntity.getAlertContent();
        }
        if (infoEntity.getNickName() != null && !SessionDao.isGroupMsg(item.getFromLoginName())) {
            //单聊中，头部显示名字
            message = infoEntity.getNickName() + ":" + message;
        }
        return message;
    }

    /**
     * With this default, every notification reuses NORMAL_NOTIFY_ID and replaces the one shown
     * before it.
     */
    public boolean isNewNotify(MessageItem item) {
        return false;
    }
}
