/*
 * Acts as the single entry point of the IM kit. It is a lazily created singleton that forwards
 * session, read-state, notification and connection calls to the save, connect, status and notify
 * managers it fetches once at construction. Login sends a request through IMNewApi; on a
 * successful result it stores the uid and token and starts the connection service, which startIM
 * only does once a uid is stored. Outgoing messages go straight to the connect manager when the
 * link is up. While connecting or offline they are queued in the connect manager's shared failed
 * list, which resendFailedMsg drains on a background thread.
 */
package com.ixrelor.imkit.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.application.AppStartListener;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.broadcast.NetworkChangeReceiver;
import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.LoginResultPOJO;
import com.ixrelor.imkit.service.MainService;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class IMMessageManager extends BaseManager {
    /**
     * Double-checked in getInstance, so volatile is needed for other threads to see a fully built
     * object; reset() sets it back to null so the next getInstance builds a new manager.
     */
    private static volatile IMMessageManager instance = null;
    /**
     * setOnIMMessageListener keeps at most one entry per listener class name; the same list object
     * is handed out by getOnIMMessageListener.
     */
    private List<OnIMMessageListener> listenerList = null;
    private IMMessageSaveManager saveManager;
    private IMConnectManager connectManager;
    private IMMessageStatusManager messageStatusManager;
    private IMMessageNotifyManager notifyManager;

    public static IMMessageManager getInstance() {
        if (instance == null) {
            synchronized (IMMessageManager.class) {
                if (instance == null) {
                    instance = new IMMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run with the Application before other calls: it opens the LitePal database that the
     * DAOs and message deletes use, registers the lifecycle listener and turns on logging under
     * the tag "imkit".
     */
    public static void initialize(Application app) {
        LitePal.initialize(app);
        app.registerActivityLifecycleCallbacks(new AppStartListener());
        TLog.init(true, "imkit");
    }

    private IMMessageManager() {
        listenerList = new ArrayList<>();
        // These collaborators are singletons captured here, so a manager rebuilt after reset()
        // picks up whatever instances they hold at that time.
        saveManager = IMMessageSaveManager.getInstance();
        connectManager = IMConnectManager.getInstance();
        messageStatusManager = IMMessageStatusManager.getInstance();
        notifyManager = IMMessageNotifyManager.getInstance();
    }

    /**
     * 保存历史消息
     */
    private void saveHistoryMessage(MessageItem message) {
        saveManager.saveHistoryMessage(message);
    }

    public void cancelNotify() {
        notifyManager.cancelNotify();
    }

    @Override
    public void doOnStart() {
        // Only the save, connect and status managers receive the start hook; the notify manager
        // has no part in it.
        saveManager.doOnStart();
        connectManager.doOnStart();
        messageStatusManager.doOnStart();
    }

    public void endIM() {
        TLog.i("======END_IM=======").save();
        // Only the connection is reset; the stored uid and this singleton stay in place.
        connectManager.reset();
    }

    public ConnectStatus getConnectStatus() {
        return connectManager.getConnectStatus();
    }

     /*IM界面回调 start*/

    public List<OnIMMessageListener> getOnIMMessageListener() {
        return listenerList;
    }

    public List<SessionItem> getSession() {
        // A null stored uid means no user is logged in, and callers then receive null rather than
        // an empty list.
        if (null == IMUtil.getInstance().getStringValue("key_uid")) {
            return null;
        }
        return SessionDao.getInstance().getList();
    }

    /**
     * @return bool 该Session的消息是否全部已读
     */
    public boolean isSessionRead(String oppositeName) {
        return saveManager.isSessionRead(oppositeName);

    }

    /*IM界面回调 end*/

    /**
     * 登录
     */
    public void login(final String uid, String pushId) {
        final ConnectStatus connectStatus = connectManager.getConnectStatus();
        // A login request is sent when neither connected nor connecting, or when the IM user is
        // another one (an account was added or switched). Otherwise the session list is
        // refreshed and a ping goes over the current connection.
        if (connectStatus != ConnectStatus.CONNECTED && connectStatus != ConnectStatus.CONNECTING
                || !uid.equals(IMUtil.getInstance().getStringValue("key_uid"))) {
            OnResponseListener onResponseListener = new OnResponseListener() {
                @Override
                public boolean isDisable() {
                    return false;
                }

                @Override
                public void onResponse(Object value, String errMsg, boolean isSuccess) {
                    // The response value is parsed as JSON via toString; a result that is not
                    // successful stores nothing and starts no connection.
                    LoginResultPOJO loginResultPOJO = TTJSONUtil.convertJsonToCommonObj(value.toString()
                            , LoginResultPOJO.class);
                    if (loginResultPOJO.isResultSuccess()) {
                        // The uid must be saved before startIM, because startIM aborts when
                        // "key_uid" is still null.
                        IMUtil.getInstance().saveUser(uid, loginResultPOJO.getUserToken());
                        startIM(IMKitApplication.getContext());
                        MessageCallBack.getInstance().notifySession();
                    }
                }
            };

            IMNewApi.getInstance().login(onResponseListener, uid
                    , IMUtil.getInstance().getAppName(), IMKitApplication.getDeviceUUID()
                    , IMKitApplication.getDeviceName(), IMKitApplication.getOS()
                    , IMKitApplication.getOsVersion(), IMKitApplication.getAppVersion(), pushId);
            TLog.d("login!!!!");
        } else {
            TLog.d("IM connect status is " + connectStatus.toString() + ",not login");
            MessageCallBack.getInstance().notifySession();
            // Already connected or connecting as this same uid: the existing link is only checked
            // with a ping.
            IMConnectManager.getInstance().sendPing();
        }
    }

    /**
     * 通知界面刷新会话列表
     */
    public void notifySession() {
        MessageCallBack.getInstance().notifySessionListUpdate();
    }

    /**
     * 拉去历史消息之前调用，将SessionTable和MessageTable对应的oppositeName的Session设为已读
     *
     * @param oppositeName 会话的另一方的唯一标识
     */

    public void readMessageAndUpdateSession(String oppositeName) {
        if (null != IMUtil.getInstance().getStringValue("key_uid")) {
            saveManager.readMessageAndUpdateSession(oppositeName);
        }
    }

    public void readSessionList(List<String> oppositeNameList) {
        saveManager.readSessionList(oppositeNameList);
    }

    public void readTagAndUpdateSession(String tag) {
        saveManager.readTagAndUpdateSession(tag);
    }

    public void removeAtMe(String oppositeName) {
        if (null != IMUtil.getInstance().getStringValue("key_uid")) {
            SessionItem sessionItem = new SessionItem();
            sessionItem.setOppositeName(oppositeName);
            saveManager.removeAtMe(sessionItem);
        }
    }

    public void removeOnIMMessageListener(OnIMMessageListener listener) {
        if (listenerList == null || listener == null) {
            return;
        }
        if (listenerList.contains(listener)) {
            listenerList.remove(listener);
        }
    }

    /**
     * 重发发送失败的消息
     */
    public void resendFailedMsg() {
        // This list is shared with the connect manager and with sendMsg, which appends to it under
        // the same lock.
        final List<MessageItem> list = connectManager.getSendFailedMsg();
        if (list == null || list.size() == 0) {
            return;
        }
        TLog.d("=============resendFailedMsg===============").save();
        // Takes a copy and empties the shared failed list in one locked step, so no message is
        // picked up by two resends. Sends run on a new thread, 100 ms apart.
        final List<MessageItem> resendMsg = new ArrayList<>();
        synchronized (list) {
            resendMsg.addAll(list);
            list.clear();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (MessageItem messageItem : resendMsg) {
                    connectManager.sendFailedMsg(messageItem);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 重发失败消息
     */
    public void resendMsg(MessageItem messageItem) {
        // The stored record of the failed message is deleted first, and the item is then sent
        // again as a new message.
        messageItem.delete();
        connectManager.sendNewMsg(messageItem);
    }

    @Override
    public void reset() {
        // Clearing the singleton first means later getInstance calls get a new manager; the notify
        // manager is left as it is.
        instance = null;
        saveManager.reset();
        connectManager.reset();
        messageStatusManager.reset();
    }

    /**
     * 保存历史消息
     */
    public void saveHistoryMessage(List<MessageItem> list) {
        // Items are saved from last to first; for a list [a, b, c] the order is c, b, a.
        for (int i = list.size() - 1; i >= 0; i--) {
            saveHistoryMessage(list.get(i));
        }
    }

    /**
     * 发送消息，构建消息需要单独发送
     */
    public void sendMsg(MessageItem message) {
        // While the link is still being set up, or the device has no network, the message is
        // prepared and parked in the failed list for a later resendFailedMsg.
        if (connectManager.isConnecting() || !NetworkChangeReceiver.isNetworkConnected()) {
            TLog.d("im is connecting, msg will be send delay");
            connectManager.setupMessageItem(message);
            List<MessageItem> failedList = connectManager.getSendFailedMsg();
            synchronized (failedList) {
                failedList.add(message);
            }
            return;
        }
        // Any queued messages are flushed before the new one is sent, so a send after reconnecting
        // also releases the backlog.
        resendFailedMsg();
        connectManager.sendNewMsg(message);
    }


    /**
     * 此方法发送多条消息，批量建立消息需要使用这个方法
     */
    public void sendMsg(final List<MessageItem> list) {
        // Each item goes through the single-message sendMsg, so it may be queued rather than sent,
        // with a 100 ms pause between items off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (MessageItem messageItem : list) {
                    sendMsg(messageItem);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void setOnIMMessageListener(OnIMMessageListener listener) {
        if (listenerList != null && listener != null) {
            // Listeners are matched by class name, so registering a new instance of the same class
            // (for example, a recreated screen) replaces the old one instead of adding a second
            // entry.
            String name = listener.getClass().getName();
            for (int i = 0; i < listenerList.size(); i++) {
                if (listenerList.get(i).getClass().getName().equals(name)) {
                    listenerList.remove(i);
                    break;
                }
            }
            listenerList.add(listener);
        }
    }

    /**
     * 开启IM
     */
    public void startIM(Context context) {
        // Connection and IMUtil state are reset before the uid check, so even a call that aborts
        // for a missing uid drops the previous connection.
        connectManager.reset();
        IMUtil.getInstance().resert();
        if (IMUtil.getInstance().getStringValue("key_uid") == null) {
            TLog.e("you must set IM uid first");
            return;
        }
        TLog.i("======START_IM=======").save(true);
        Intent intent = new Intent(context, MainService.class);
        // MainService opens the connection when it receives the "action_connect" action.
        intent.setAction("action_connect");
        context.startService(intent);
    }

    public void startNotify() {
        notifyManager.startNotify();
    }
}
