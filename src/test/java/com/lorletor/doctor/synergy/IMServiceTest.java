/*
 * Checks how incoming IM messages become stored messages, notifications or screens. A colleague's
 * message in the background is saved and notified. Notifications from system senders open each
 * sender's own screen. A warning push in the foreground opens the reminder screen directly. A
 * group's Alert message does not take the place of the group's notification. Each test connects,
 * marks the process cached when a background case is needed, has server.im send messages, then
 * polls the posted notifications for an expected text and fires that notification's PendingIntent.
 */
package com.lorletor.doctor.synergy;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixrelor.imkit.db.dao.MessageDao;
import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.activity.PushRemindActivity;
import com.lorletor.doctor.appoint.AppointmentActivity;
import com.lorletor.doctor.synergy.task.activity.TaskMessageActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ImClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IMServiceTest extends IMTestBase {

    private static void inBackground() {
        // The shadow ActivityManager's process list is replaced with one entry for this package at
        // IMPORTANCE_CACHED. Code that reads the running processes then sees the app as not in the
        // foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 0, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** the message notifications (not those of the foreground services) */
    private static List<Notification> notifications() {
        List<Notification> list = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Only notifications that carry an EXTRA_TEXT are kept, which leaves out the
            // foreground services' ones.
            if (n.extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                list.add(n);
            }
        }
        return list;
    }

    /** the notification with this text, once it is posted */
    private static Notification notified(String text) throws Exception {
        Notification[] found = new Notification[1];
        waitWithServices(() -> {
            for (Notification n : notifications()) {
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    // There is no break, so when several notifications share the text, the last
                    // one found is the one returned.
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** taps the notification and gives the screen it opens */
    private static String tap(Notification notification) throws Exception {
        // Firing the content PendingIntent starts its screen, and started() then reads that
        // screen's Intent.
        notification.contentIntent.send();
        return started().getComponent().getClassName();
    }

    @Test
    public void aColleaguesMessageIsStoredAndNotifiedAndItsTapOpensTheMainScreen() throws Exception {
        connect();
        inBackground();
        ImClient colleague = ImClient.login(server.im, "1002");
        long msgId = colleague.send("1001", "Text", "下午的会改到三点");
        // The colleague disconnects before the wait, so the notification comes only from the
        // server delivering the message to the app.
        colleague.closeBlocking();
        Notification notification = notified("李华:下午的会改到三点");
        // The id returned by send looks the message up in the app's own MessageDao, which shows
        // the message was stored locally.
        assertEquals("下午的会改到三点", MessageDao.getInstance().getMessageItem(msgId).getContent());
        assertEquals(1, server.im.session("1001", "1002").getInt("count"));
        assertEquals(MainActivity.class.getName(), tap(notification));
    }

    @Test
    public void systemSendersOpenTheirOwnScreens() throws Exception {
        connect();
        inBackground();
        // The push body is JSON with a routerUrl, and its notification text is the sender prefix
        // followed by the raw JSON.
        String push = "{\"routerUrl\":\"jyhmdoctor://appointment/appointList\"}";
        server.im.send("PUSH@SYS", "1001", "Text", push);
        server.im.send("WorkTask@APP", "1001", "Text", "新的随访任务");
        assertEquals(AppointmentActivity.class.getName(), tap(notified("系统消息:" + push)));
        assertEquals(TaskMessageActivity.class.getName(), tap(notified("工作任务:新的随访任务")));
    }

    @Test
    public void aWarningPushInTheForegroundOpensTheReminder() throws Exception {
        connect();
        server.im.send("PUSH@SYS", "1001", "Text", "{\"routerUrl\":\"jyhmdoctor://healthyWarming/warmingList\"}");
        // inBackground is not called here, so the app counts as foreground: the reminder screen
        // starts at once and no message notification is posted.
        assertEquals(PushRemindActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(0, notifications().size());
    }

    @Test
    public void aGroupChangeAlertIsNotNotified() throws Exception {
        connect();
        inBackground();
        server.im.send("1002", "501@SuperGroup", "Text", "明天查房");
        notified("李华:明天查房");
        // the group's notification would show the alert in its place
        server.im.send("1002", "501@SuperGroup", "Alert", "李华修改群名称为\"糖尿病团队\"");
        server.im.send("PUSH@SYS", "1001", "Text", "今日无预警");
        notified("系统消息:今日无预警");
        // After the alert and a later system notice, the group's notification still shows the chat
        // text, and exactly two message notifications exist.
        notified("李华:明天查房");
        assertEquals(2, notifications().size());
    }
}
