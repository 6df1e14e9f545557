/*
 * Delivers IM events to the app on the main thread. Each notify method packs its data into a
 * Message and posts it to this Handler. In handleMessage, status and message events are forwarded
 * to the configured message service, and every event type is passed to the listeners registered
 * with IMMessageManager. When RxJava support is on, the notify methods also publish a matching
 * IMBus event themselves, from the calling thread rather than from handleMessage. One shared
 * instance is built lazily on the main looper, so listener callbacks run on the main thread
 * whichever thread calls notify.
 */
package com.ixrelor.imkit.callback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.rxjava.IMBus;
import com.ixrelor.imkit.rxjava.IMEvents;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

/**
 * MessageCallBack.
 */
public class MessageCallBack extends Handler {

    // 接口类型：状态改变时(登录，登出)
    private static final int CALLBACK_STATUS = 0;
    // 接口类型：收到消息时
    private static final int CALLBACK_MESSAGE = CALLBACK_STATUS + 1;
    // 接口类型：收到会话列表时
    private static final int CALLBACK_SECTION = CALLBACK_MESSAGE + 1;
    // 接口类型：消息发送状态变化时
    private static final int CALLBACK_MSG_STATUS = CALLBACK_SECTION + 1;

    /**
     * Type code for upload progress: arg1 carries the message status and arg2 the progress value
     * that is copied onto the item.
     */
    private static final int CALLBACK_FILE_UPLOAD_PROGRESS = CALLBACK_MSG_STATUS + 1;

    /**
     * Refreshed from IMMessageManager at the start of each dispatch, so listeners added or removed
     * take effect from the next message on.
     */
    private List<OnIMMessageListener> listenerList = null;
    private static MessageCallBack instance = null;

    public MessageCallBack(Looper looper) {
        super(looper);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Binding to the main
     * looper requires the application context to be available by then.
     */
    public synchronized static MessageCallBack getInstance() {
        if (instance == null) {
            instance = new MessageCallBack(IMKitApplication.getContext().getMainLooper());
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        // forward status changes and new messages to the configured message service
        Class messageService = IMUtil.getInstance().getMessageService();
        // Without a configured message service only the listeners are notified. For types other
        // than status and message the service is still started, but the intent carries no action
        // or extra.
        if (messageService != null) {
            Intent intent = new Intent(IMKitApplication.getContext(), messageService);
            if (msg.what == CALLBACK_STATUS) {
                intent.putExtra("IMMessage", (String) msg.obj);
                intent.setAction("com.ixrelor.imkit.service.action_on_status_changed");
            } else if (msg.what == CALLBACK_MESSAGE) {
                intent.putExtra("IMMessage", (MessageItem) msg.obj);
                intent.setAction("com.ixrelor.imkit.service.action_on_message");
            }
            IMKitApplication.getContext().startService(intent);
        }

        listenerList = IMMessageManager.getInstance().getOnIMMessageListener();
        if (listenerList != null && listenerList.size() > 0) {
            switch (msg.what) {
                case CALLBACK_STATUS:
                    for (OnIMMessageListener listener : listenerList) {
                        listener.onStatusChanged((String) msg.obj);
                    }
                    break;
                case CALLBACK_MESSAGE:
                    for (OnIMMessageListener listener : listenerList) {
                        listener.onMessage((MessageItem) msg.obj);
                    }
                    break;
                case CALLBACK_SECTION:
                    for (OnIMMessageListener listener : listenerList) {
                        listener.onSession((List<SessionItem>) msg.obj);
                    }
                    break;
                case CALLBACK_MSG_STATUS:
                    for (OnIMMessageListener listener : listenerList) {
                        int messageStatus = msg.arg1;
                        listener.onMessageCallBack((MessageItem) msg.obj, messageStatus);
                    }
                    break;
                case CALLBACK_FILE_UPLOAD_PROGRESS:
                    for (OnIMMessageListener listener : listenerList) {
                        int messageStatus = msg.arg1;
                        int progress = msg.arg2;
                        MessageItem item = (MessageItem) msg.obj;
                        // The progress is written onto the shared MessageItem before each listener
                        // call, so every listener sees the same item with the progress set.
                        item.setUploadProgress(progress);
                        listener.onMessageCallBack(item, messageStatus);
                    }
                    break;
            }
        }
    }

    /**
     * 接收到消息
     *
     * @param currentMessage
     */
    public void notifyMessageReceived(MessageItem currentMessage) {
        // Message.obtain takes a pooled Message. The item is handled later on the main thread, so
        // listeners have not run yet when this method returns.
        Message msg = Message.obtain();
        msg.what = CALLBACK_MESSAGE;
        msg.obj = currentMessage;
        sendMessage(msg);

        if (IMUtil.getInstance().isRxJavaEnable()) {
            IMBus.getInstance().send(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_RECEIVE, currentMessage);
        }
    }

    /**
     * 消息状态变化
     *
     * @param currentMessage
     * @param messageStatus
     */
    public void notifyMessageStatus(MessageItem currentMessage, int messageStatus) {
        Message msg = Message.obtain();
        msg.what = CALLBACK_MSG_STATUS;
        msg.obj = currentMessage;
        msg.arg1 = messageStatus;
        sendMessage(msg);

        //分发Rxjava消息
        if (IMUtil.getInstance().isRxJavaEnable()) {
            // Maps the numeric status to a bus code. Status 1 is a send result: getSent() of 1
            // gives success, -1 gives failure, and any other value gives no event. Statuses 2 to 6
            // map to withdraw, mark, cancel mark, read and download success, and 10 and 11 both
            // map to update. Any other status publishes nothing on the bus but still reaches the
            // listeners through the handler.
            switch (messageStatus) {
                case 1:
                    if (currentMessage.getSent() == 1) {
                        IMBus.getInstance().send(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_SEND_SUCCESS, currentMessage);
                    } else if (currentMessage.getSent() == -1) {
                        IMBus.getInstance().send(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_SEND_FAILED, currentMessage);
                    }
                    break;
                case 2:
                    IMBus.getInstance().send(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_WITHDRAW, currentMessage);
                    break;
                case 3:
                    IMBus.getInstance().send(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_MARK, currentMessage);
                    break;
                case 4:
                    IMBus.getInstance().send(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_CANCEL_MARK, currentMessage);
                    break;
                case 5:
                    IMBus.getInstance().send(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_READ, currentMessage);
                    break;
                case 6:
                    IMBus.getInstance().send(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_DOWNLOAD_SUCCESS, currentMessage);
                    break;
                case 10:
                case 11:
                    IMBus.getInstance().send(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_UPDATE, currentMessage);
                    break;
            }
        }

    }

    /**
     * 消息回话修改
     * 刷新会话列表
     */
    public void notifySession() {
        TLog.d("notifySession!!");
        // Reads the full session list from SessionDao on the calling thread. The same list object
        // goes to both the listeners and the bus.
        List<SessionItem> listSession = SessionDao.getInstance().getList();

        Message msg = Message.obtain();
        msg.what = CALLBACK_SECTION;
        msg.obj = listSession;
        sendMessage(msg);

        if (IMUtil.getInstance().isRxJavaEnable()) {
            IMBus.getInstance().send(IMEvents.TYPE_SESSION, IMEvents.CODE_SESSION_UPDATE, listSession);
        }
    }

    /**
     * 消息回话修改
     * 刷新会话列表
     */
    public void notifySessionListUpdate() {
        // With RxJava on, only a debounced bus event is sent and the Handler listeners get
        // nothing. Otherwise notifySession loads and dispatches the list at once.
        if (IMUtil.getInstance().isRxJavaEnable()) {
            IMBus.getInstance().debounceSend(IMEvents.TYPE_IM, IMEvents.CODE_IM_SESSION_UPDATE, null);
        } else {
            notifySession();
        }
    }

    /**
     * 状态修改，登录，登录中，登出
     *
     * @param status
     */
    public void notifyStatusChanged(String status) {
        Message msg = Message.obtain();
        msg.what = CALLBACK_STATUS;
        msg.obj = status;
        sendMessage(msg);

        // status must be non-null here because equals is called on it. Strings other than LoginIn,
        // LoginOut and Logining still reach the handler but publish no bus event.
        if (IMUtil.getInstance().isRxJavaEnable()) {
            if (status.equals("LoginIn")) {
                IMBus.getInstance().send(IMEvents.TYPE_STATUS, IMEvents.CODE_STATUS_LOGIN_SUCCESS, null);
            } else if (status.equals("LoginOut")) {
                IMBus.getInstance().send(IMEvents.TYPE_STATUS, IMEvents.CODE_STATUS_LOGOUT, null);
            } else if(status.equals("Logining")) {
                IMBus.getInstance().send(IMEvents.TYPE_STATUS, IMEvents.CODE_STATUS_LONGINING, null);
            }
        }
    }
}
