/*
 * Exercises the IM relogin prompt. After connect, a broken session makes the app start
 * ReloginActivity, and answer taps a button on its alert. In one test another client logs in as
 * the same user, and confirming must reconnect the app and send that client LoginOut. In the other
 * the IM server forgets the user, so confirming fails: the app returns to login with a toast, and
 * the user leaves the server's online set.
 */
package com.lorletor.doctor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.StartedServices;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.login_reg.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ImClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReloginActivityTest extends IMTestBase {

    /** opens the relogin screen the app started and answers its question */
    private static ReloginActivity answer(Intent relogin, int button) {
        // Checks that the intent targets ReloginActivity before building it, and taps the latest
        // dialog, so it must be called right after that screen shows its question.
        assertEquals(ReloginActivity.class.getName(), relogin.getComponent().getClassName());
        ReloginActivity activity = Robolectric.buildActivity(ReloginActivity.class, relogin).setup().get();
        Touch.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button));
        return activity;
    }

    @Test
    public void aSessionTakenOverElsewhereIsLoggedInAgain() throws Exception {
        connect();
        ImClient otherDevice = ImClient.login(server.im, "1001");
        ReloginActivity activity = answer(started(), DialogInterface.BUTTON_POSITIVE);
        waitUntilConnected();
        // The other device receives LoginOut only once the app's new login takes the session back.
        otherDevice.await(frame -> "LoginOut".equals(frame.optString("type")));
        otherDevice.closeBlocking();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLostLoginIsAskedAboutOnceAndAFailedReloginLogsOut() throws Exception {
        connect();
        server.store.online.add("1001");
        // the IM server forgets the app's login and no longer knows its user
        server.im.tokens.clear();
        server.im.users.remove("1001");
        server.im.socket.drop("1001");
        // The relogin intent is taken before the connectivity broadcast, so the null check below
        // proves that no second relogin screen follows.
        Intent relogin = started();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        StartedServices.run();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // END shows that the IM manager stopped trying to connect.
        assertEquals(ConnectStatus.END, IMMessageManager.getInstance().getConnectStatus());

        answer(relogin, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("重新登录失败", ShadowToast.getTextOfLatestToast());
        // The failed relogin must also log the user out on the server.
        assertFalse(server.store.online.contains("1001"));
    }
}
