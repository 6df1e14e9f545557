/*
 * Checks which screen the splash hands over to. Without a session it is login, with a remembered
 * account it is main, and with a denied permission it is the core permissions activity. A server
 * notice or a missing network shows an alert instead. Permissions are granted before each test,
 * and launchAndWaitForNext polls for the next screen because the splash decides only after
 * asynchronous work.
 */
package com.lorletor.doctor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.activity.login_reg.LoginActivity;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    @Before
    public void grantPermissions() {
        shadowOf(app()).grantPermissions(SplashActivity.REQUIRED_PERMISSIONS);
    }

    private Intent launchAndWaitForNext() throws Exception {
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // Polls until the splash has started something, returning that intent.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void withoutASessionTheLoginScreenFollows() throws Exception {
        assertEquals(LoginActivity.class.getName(), launchAndWaitForNext().getComponent().getClassName());
    }

    @Test
    public void aRememberedAccountIsReloadedAndTheMainScreenFollows() throws Exception {
        JSONObject account = server.store.account("logonAcct", "100001");
        UserInfo remembered = JsonUtils.fromJson(new JSONObject().put("user", Store.user(account)).toString(), UserInfo.class);
        // The stored name is changed so the last assert proves the splash replaced the session's
        // user with the server's copy.
        remembered.user.userName = "old name";
        UserSession.setUserInfo(remembered);
        // This flag and the stored user info together mark a remembered login.
        CacheHelper.putBoolean("login_status", true);

        assertEquals(MainActivity.class.getName(), launchAndWaitForNext().getComponent().getClassName());
        assertEquals(Store.user(account).getString("userName"), UserSession.getUserInfo().user.userName);
    }

    @Test
    public void missingPermissionsAreAskedFor() throws Exception {
        // Denying one permission after the grant in the before method leaves exactly that
        // permission missing.
        shadowOf(app()).denyPermissions(android.Manifest.permission.CAMERA);
        Intent next = launchAndWaitForNext();
        assertEquals("com.lorletor.core.PermissionsActivity", next.getComponent().getClassName());
    }

    @Test
    public void aServerNoticeBlocksTheApp() throws Exception {
        // The server's config object is edited in place, so the finally block resets the flag to N
        // for the tests that follow.
        JSONObject config = server.store.system.getJSONObject("appConfig");
        config.put("doctorClientFlag", "Y");
        try {
            final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(config.getString("noticeContext"), shadowOf(dialog).getMessage().toString());
            // No activity may start while the notice blocks the app.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            config.put("doctorClientFlag", "N");
        }
    }

    @Test
    public void withoutANetworkTheUserIsAskedToOpenSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // No wait is needed: the dialog already exists when setup returns, so the network check
        // comes before any request.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("未打开网络"));
    }
}
