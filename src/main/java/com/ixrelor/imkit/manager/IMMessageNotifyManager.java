/*
 * Decides whether an incoming IM message should alert the user and posts the Android notification
 * for it. It also holds the on/off switch and the notification look: title, large and small icons,
 * and remind mode. Settings are cached in fields and persisted, the on/off flag through
 * KeyValueDao and the rest through IMUtil. The private getters reload a value from storage while
 * its field is still null or 0, so the settings survive a process restart. checkIsNotify filters
 * messages by mute settings and alert lists; sendNotice hands a message to an app-registered
 * service, while showMessageNotify builds and posts the notification itself.
 */
package com.ixrelor.imkit.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.broadcast.MessageNotifyReceiver;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

public class IMMessageNotifyManager{
    public static final int NORMAL_NOTIFY_ID = -1;
    /**
     * Remind modes are 1 to 4; a field value of 0 means not yet loaded, and showMessageNotify
     * treats any other value as NOTIFY.
     */
    public static final int NOTIFY = 1;
    public static final int VOICE = 2;
    public static final int VIBRATION = 3;
    public static final int SILENCE = 4;
    public static final String EXTRA = "IMMessage";

    /**
     * Boxed so that null can mean not yet loaded from KeyValueDao.
     */
    private Boolean isNotify;
    private int remindMode;
    private String title;
    private int iconId;
    private int iconSmallId;
    private static volatile IMMessageNotifyManager instance;

    private IMMessageNotifyManager(){
    };

    public static IMMessageNotifyManager getInstance(){
        if (instance == null){
            synchronized (IMMessageNotifyManager.class){
                if(instance == null){
                    instance = new IMMessageNotifyManager();
                }
            }
        }
        return instance;
    }

    public void cancelNotify(){
        isNotify = false;
        KeyValueDao.getInstance().put("key_notify_checkbox", false);
    };

    public void startNotify() {
        isNotify = true;
        KeyValueDao.getInstance().put("key_notify_checkbox", true);
    }

    public boolean isNotify(){
        if (isNotify == null){
            isNotify = KeyValueDao.getInstance().findBoolean("key_notify_checkbox");
        }
        // With no stored flag, notifications default to on.
        if (isNotify == null){
            isNotify = true;
        }
        return isNotify;
    }

    public void sendNotice(MessageItem item){
        // Without a service class registered in IMUtil, the message is dropped here without
        // notice.
        Class messageService = IMUtil.getInstance().getMessageService();
        if (messageService != null){
            Intent intent = new Intent(IMKitApplication.getContext(), messageService);
            intent.putExtra(EXTRA, item);
            intent.setAction("com.ixrelor.imkit.service.action_on_notify");
            IMKitApplication.getContext().startService(intent);
        }
    }

    /**
     * Fields are set for immediate use in this process and saved so that the getters can restore
     * them after a restart.
     */
    public void setNotifyConfig(String title, @DrawableRes int iconId, @DrawableRes int iconSmallId, int remindMode){
        this.title = title;
        this.iconId = iconId;
        this.iconSmallId = iconSmallId;
        this.remindMode = remindMode;
        IMUtil.getInstance().saveValue("key_notify_title", title);
        IMUtil.getInstance().saveValue("key_notify_icon_id", iconId);
        IMUtil.getInstance().saveValue("key_notify_mode", remindMode);
        IMUtil.getInstance().saveValue("key_notify_small_icon_id", iconSmallId);
    }

    public void setNotifyRemindMode(int remindMode){
        this.remindMode = remindMode;
        IMUtil.getInstance().saveValue("key_notify_mode", remindMode);
    }

    /**
     * Same as the four-argument form, with the remind mode fixed to NOTIFY.
     */
    public void setNotifyConfig(String title, @DrawableRes int iconId, @DrawableRes int iconSmallId){
        this.title = title;
        this.iconId = iconId;
        this.iconSmallId = iconSmallId;
        this.remindMode = NOTIFY;
        IMUtil.getInstance().saveValue("key_notify_title", title);
        IMUtil.getInstance().saveValue("key_notify_icon_id", iconId);
        IMUtil.getInstance().saveValue("key_notify_mode", remindMode);
        IMUtil.getInstance().saveValue("key_notify_small_icon_id", iconSmallId);
    }

    private String getTitle(){
        if (title == null){
            title = IMUtil.getInstance().getStringValue("key_notify_title");
        }
        return title;
    }

    private int getIconId(){
        // Android never uses 0 as a valid resource id, so 0 serves as the not-loaded marker.
        if (iconId == 0){
            iconId = IMUtil.getInstance().getIntVaule("key_notify_icon_id");
        }
        return iconId;
    }

    private int getIconSmallId(){
        if (iconSmallId == 0){
            iconSmallId = IMUtil.getInstance().getIntVaule("key_notify_small_icon_id");
        }
        return iconSmallId;
    }

    private int getRemindMode(){
        if (remindMode == 0){
            remindMode = IMUtil.getInstance().getIntVaule("key_notify_mode");
        }
        return remindMode;
    }

    public static boolean checkIsNotify(MessageItem message){
        // Messages that mention the user skip every filter below and always return true.
        if (!message.isAtMe()){
            String oppoName;
            // The other party is the sender when cmd is 1 and the receiver otherwise; for cmd 1
            // from "bob" to the user, oppoName is "bob".
            if (message.getCmd() == 1) {
                oppoName = message.getFromLoginName();
            } else {
                oppoName = message.getToLoginName();
            }
            // The user's own messages never alert.
            if (oppoName.equals(IMUtil.getInstance().getUid())){
                return false;
            }
            SessionItem item = SessionDao.getInstance().exist(oppoName);
            if (item != null){
                // Any nonzero mute setting on the session, or nonzero receive mode on a matching
                // group, suppresses the alert.
                if (item.getMuteNotification() != 0){
                    return false;
                }
            }
            GroupInfo groupInfo = GroupInfoDao.getInstance().getGroupInfo(oppoName);
            if (groupInfo != null){
                if (groupInfo.getReceiveMode() != 0){
                    return false;
                }
            }
            List<String> alertUsers = message.getInfoEntity().getAlertUsers();
            // A non-empty alert list limits alerts to the users it names; with alertUsers
            // ["a","b"] and uid "c" the result is false, while a null or empty list applies no
            // limit.
            if (alertUsers != null && alertUsers.size() > 0 && !alertUsers.contains(IMUtil.getInstance().getUid())){
                return false;
            }
        }
        return true;
    }

    public void showMessageNotify(String msg, int notifyId, MessageItem message){
        // Returns without posting when no title or icon has been configured, the text is null, or
        // notifications are switched off.
        if (getTitle() == null || getIconId() == 0 || msg == null
                || !isNotify()) return;
        NotificationManager manager = (NotificationManager) IMKitApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(IMKitApplication.getContext(), MessageNotifyReceiver.class);
        intent.putExtra(EXTRA, message);
        // notifyId is the request code and FLAG_UPDATE_CURRENT replaces the extras of a matching
        // pending intent, so a tap delivers the latest message for that id to
        // MessageNotifyReceiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(IMKitApplication.getContext(),
                notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The large icon is decoded from the same resource that serves as the small icon on older
        // platforms.
        Bitmap bitmap = BitmapFactory.decodeResource(IMKitApplication.getContext().getResources(), getIconId());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(IMKitApplication.getContext());
        builder.setContentTitle(getTitle())
            .setContentText(msg)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSmallIcon(getIconId())
            .setLargeIcon(bitmap);
        // From Lollipop on, the small icon switches to the separate small-icon resource, and a
        // full-screen intent is attached that broadcasts an empty Intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            PendingIntent deleteIntent = PendingIntent.getBroadcast(IMKitApplication.getContext(),
                    notifyId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setSmallIcon(getIconSmallId())
                    .setFullScreenIntent(deleteIntent, true);
        }
        Notification notification = builder.build();
        // Remind modes map to notification defaults: NOTIFY sets all defaults, VOICE sets sound,
        // VIBRATION sets vibration and SILENCE sets lights only.
        switch (getRemindMode()){
            case NOTIFY:
                notification.defaults |= Notification.DEFAULT_ALL;
                break;
            case VOICE:
                notification.defaults |= Notification.DEFAULT_SOUND;
                break;
            case VIBRATION:
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                // The pattern waits 0 ms, vibrates for 1000 ms, then pauses for 1000 ms.
                notification.vibrate = new long[]{0,1000,1000};
                break;
            case SILENCE:
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                break;
            default:
                notification.defaults |= Notification.DEFAULT_ALL;
        }
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Posting again with the same notifyId replaces the notification already shown under that
        // id.
        manager.notify(notifyId, notification);
    }
}
