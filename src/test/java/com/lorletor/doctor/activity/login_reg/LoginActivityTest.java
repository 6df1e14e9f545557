/*
 * Drives the login form. The seeded account reaches MainActivity, puts user id 1001 in the session
 * and is marked online on the server. A wrong password shows the server's error toast and starts
 * nothing, and an empty account is refused before any request.
 */
package com.lorletor.doctor.activity.login_reg;

import android.content.Intent;
import android.widget.EditText;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.common.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * Builds a fresh login screen, types both fields and taps login. It returns at once, so
     * callers wait for the asynchronous outcome.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        Touch.tap(activity.findViewById(R.id.btn_login));
        return activity;
    }

    @Test
    public void seededAccountLogsInAndOpensTheMainScreen() throws Exception {
        final LoginActivity activity = login("100001", "abc123");
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The session must hold the user id that the server's account record gives for this login.
        assertEquals(1001, UserSession.getUserInfo().user.userId);
        assertTrue(server.store.online.contains("1001"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final LoginActivity activity = login("100001", "wrong1");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyAccountIsCaughtBeforeAnyRequest() throws Exception {
        LoginActivity activity = login("", "abc123");
        // The empty check runs inside the click itself, so the toast is already there without a
        // wait.
        assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
