/*
 * Checks that usage events reach the server. A fresh login followed by 50 taps on the first
 * workbench entry uploads that entry's event for user 1001. A function use is reported for the
 * signed-in user. Nothing is reported while no user is set.
 */
package com.lorletor.doctor.common.api;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.activity.login_reg.LoginActivity;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.talbetix.datacollector.CollectorManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Store;

import static org.junit.Assert.assertEquals;

public class ActionStatsTest extends AppTestBase {

    private static void signedIn() throws Exception {
        // Builds the UserInfo a login would produce from the store's account 100001 and sets it
        // into UserSession, skipping the login screen.
        JSONObject account = server.store.account("logonAcct", "100001");
        UserSession.setUserInfo(JsonUtils.fromJson(new JSONObject().put("user", Store.user(account)).toString(), UserInfo.class));
    }

    private static JSONObject find(java.util.List<JSONObject> list, String key, String value) {
        // Walks an array copy taken once, so items the server adds during the loop do not change
        // what is scanned.
        for (JSONObject item : list.toArray(new JSONObject[0])) {
            if (value.equals(item.optString(key))) {
                return item;
            }
        }
        // Returns null when no item matches, which the waits below treat as not yet arrived.
        return null;
    }

    @Test
    public void eventsAfterAFreshLoginAreUploadedForTheUser() throws Exception {
        // a fresh start of the app: no user was remembered, so nothing collects yet
        java.lang.reflect.Field collector = CollectorManager.class.getDeclaredField("mInstance");
        collector.setAccessible(true);
        // Clearing the static mInstance through reflection removes any collector left by an
        // earlier test before the login runs.
        collector.set(null, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("100001");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        Touch.tap(login.findViewById(R.id.btn_login));
        Intent[] next = new Intent[1];
        // Polls nextStarted until the login has started its next screen, then keeps that intent to
        // build MainActivity.
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        GridView workbench = main.findViewById(R.id.WorkFragment_gvFunctions);
        // The workbench has to list its functions before row 0 can be tapped.
        waitFor(() -> workbench.getCount() > 0);
        // the collector uploads once it holds 50 events
        for (int i = 0; i < 50; i++) {
            // Fifty taps on row 0 supply the 50 events that make the collector upload.
            Touch.tapRow(workbench, 0);
        }
        waitFor(() -> find(server.store.collectedEvents, "eventName", "工作台列表_预警") != null);
        JSONObject event = find(server.store.collectedEvents, "eventName", "工作台列表_预警");
        // The event carries userId 1001, the user behind account 100001, and eventType 1.
        assertEquals("1001", event.getString("userId"));
        assertEquals("1", event.getString("eventType"));
    }

    @Test
    public void functionUseIsReported() throws Exception {
        signedIn();
        // The second argument is the time of use, given as a string.
        ActionStats.reportFunctionUse("healthClass", "2026-12-16 10:00:00");
        waitFor(() -> find(server.store.functionUses, "funcName", "healthClass") != null);
        assertEquals("1001", find(server.store.functionUses, "funcName", "healthClass").getString("userId"));
    }

    @Test
    public void nothingIsReportedWithoutAUser() throws Exception {
        UserSession.setUserInfo(null);
        ActionStats.reportFunctionUse("noUser", "2026-12-16 10:00:00");
        // An absence cannot be waited for, so the test sleeps 300 ms and runs pending work before
        // checking that nothing arrived.
        Thread.sleep(300);
        idle();
        assertEquals(null, find(server.store.functionUses, "funcName", "noUser"));
    }
}
