/*
 * Drives the app's IM connection against the test server: login and unread sync, the periodic
 * ping, reconnecting after a dropped socket once the network returns, and the keep-alive screen
 * opened on screen-off. Each test starts from connect() and then reads the server's counters
 * (logins, keep-alives, refused attempts) to tell a kept connection from a fresh login.
 */
package com.ixrelor.imkit.manager;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixrelor.imkit.activity.IMKeepLiveActivity;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.util.IMUtil;
import com.lorletor.doctor.IMTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IMConnectTest extends IMTestBase {

    /**
     * The server's keep-alive times for uid 1001; before any ping there is no entry, so an empty
     * list is returned and size() starts at 0.
     */
    private static List<Long> keepAlives() {
        return server.im.socket.keepAlives.getOrDefault("1001", new ArrayList<Long>());
    }

    @Test
    public void afterALoginTheAppLogsInToIMAndSyncsItsUnreadSessions() throws Exception {
        // Sent before connecting, so the unread count of 1 can only come from the sync that
        // follows login.
        server.im.send("1002", "1001", "Text", "早上好");
        connect();
        assertEquals(1, SessionDao.getInstance().exist("1002").getUnread());
        assertEquals("张明", IMUtil.getInstance().getNickName());
    }

    @Test
    public void aPingKeepsTheConnectionAliveEvery55Seconds() throws Exception {
        int before = keepAlives().size();
        connect();
        int logins = server.im.socket.logins.get();
        // Counted from the baseline taken before connecting: with before = 0, the first ping makes
        // size 1 and, after 55 seconds of main-looper time, the second makes 2.
        waitFor(() -> keepAlives().size() == before + 1);
        // the pong has come back, and has cancelled the reply timeout (TYPE_RECONNECT, -1) the ping armed
        waitFor(() -> KeyValueDao.getInstance().findLong("key_last_msg_time") >= keepAlives().get(before)
                && !IMConnectManager.getInstance().handler.hasMessages(-1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        waitFor(() -> keepAlives().size() == before + 2);
        // An unchanged login count shows the second ping went over the same connection rather than
        // a new login.
        assertEquals(logins, server.im.socket.logins.get());
    }

    @Test
    public void aDroppedConnectionComesBackWhenTheNetworkReturns() throws Exception {
        connect();
        server.im.socket.refusing = true;
        server.im.socket.drop("1001");
        // A refused attempt shows the app retried on its own; only then is the refusal lifted and
        // the connectivity broadcast sent.
        waitFor(() -> server.im.socket.refused.get() > 0);
        server.im.socket.refusing = false;
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntilConnected();
    }

    @Test
    public void screenOffOpensTheKeepAliveScreenWhichReconnectsWhenTheScreenIsOn() throws Exception {
        connect();
        int logins = server.im.socket.logins.get();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent keepAlive = shadowOf(app()).getNextStartedActivity();
        assertEquals(IMKeepLiveActivity.class.getName(), keepAlive.getComponent().getClassName());
        IMKeepLiveActivity activity = Robolectric.buildActivity(IMKeepLiveActivity.class, keepAlive).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The keep-alive screen is expected to finish itself within one second of main-looper
        // time.
        assertTrue(activity.isFinishing());
        waitWithServices(() -> server.im.socket.logins.get() > logins && IMMessageManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
    }
}
