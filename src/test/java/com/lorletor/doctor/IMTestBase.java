package com.lorletor.doctor;

import android.content.Intent;

import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.IMUtil;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import standin.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded staff account 100001 (IM uid 1001) is logged in; connect() opens the main screen and
 * waits until the app is logged in on the IM socket. The services the app starts are run.
 */
public abstract class IMTestBase extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        // no IM connection left from an earlier test
        IMMessageManager.getInstance().endIM();
        JSONObject account = server.store.account("logonAcct", "100001");
        UserSession.setUserInfo(JsonUtils.fromJson(new JSONObject().put("user", Store.user(account)).toString(), UserInfo.class));
    }

    /** stops the services, ends IM and forgets what it stored (IMUtil keeps its preferences from test to test) */
    @After
    public void endIM() {
        stopIM();
    }

    public static void stopIM() {
        StartedServices.stopAll();
        IMMessageManager.getInstance().endIM();
        IMUtil.getInstance().deleteFile();
        IMUtil.getInstance().resert();
    }

    /** waitFor, running the services the app starts meanwhile */
    public static void waitWithServices(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            StartedServices.run();
            return condition.call();
        });
    }

    /** the screen the app starts next, once it does */
    public static Intent started() throws Exception {
        Intent[] next = new Intent[1];
        waitWithServices(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void waitUntilConnected() throws Exception {
        waitWithServices(() -> IMMessageManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED && server.im.online("1001"));
    }

    protected static MainActivity connect() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntilConnected();
        return main;
    }
}
