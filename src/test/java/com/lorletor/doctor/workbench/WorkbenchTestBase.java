package com.lorletor.doctor.workbench;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.patient.model.PatientWithFilte;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.Iterator;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.WorkbenchService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workbench tests: a fresh stand-in per test, a seeded doctor logged in (the session a login
 * leaves, with the account's permissions) and the stand-in's workbench data; the IM ends after each
 * test (the patient's chat opens some of the workbench's screens).
 */
public abstract class WorkbenchTestBase extends IMTestBase {

    /** each test starts from the seeded data */
    @Before
    public void freshServer() throws Exception {
        server.stop();
        server = StandInServer.start(0);
    }

    /**
     * Each test's application chains its crash handler onto the one before it (AppInitializer),
     * and those handlers outlive the test in the sandbox: let the next application start the
     * chain anew.
     */
    @After
    public void dropCrashHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * AppTestBase.waitFor, with the main looper's clock moving on with the time waited, so that
     * delayed posts (RxBus.postDelayed2, debounces) are delivered too.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    protected static void login(String account) throws Exception {
        JSONObject seeded = server.store.account("logonAcct", account);
        JSONObject info = new JSONObject(seeded.getJSONObject("info").toString());
        JSONArray list = new JSONArray();
        JSONObject permissions = seeded.getJSONObject("permissions");
        for (Iterator<String> keys = permissions.keys(); keys.hasNext(); ) {
            String key = keys.next();
            list.put(new JSONObject().put("key", key).put("value", permissions.getString(key)));
        }
        info.put("userPermission", new JSONObject().put("list", list));
        UserSession.setUserInfo(JsonUtils.fromJson(info.toString(), UserInfo.class));
    }

    /** ticks the patient in a patient picker's team groups: its group opened and its row tapped */
    public static void pickPatient(Activity activity, String name) throws Exception {
        final ExpandableListView groups = activity.findViewById(R.id.listView);
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((PatientWithFilte) adapter.getChild(g, c)).userName)) {
                    Touch.tapChild(groups, g, c);
                    return;
                }
            }
        }
        throw new AssertionError("no " + name);
    }

    /** taps the right-hand button of the screen's head bar */
    protected static void tapHeadRight(Activity activity) {
        Touch.tap(((ViewHeadBar) activity.findViewById(R.id.ActivityBaseHead_viewHeadBar)).rightView);
    }

    /** taps the entry that shows this word */
    protected static void tapText(Activity activity, String word) {
        android.widget.TextView entry = com.lorletor.doctor.Screens.text(activity, word);
        if (entry == null) {
            fail("no " + word + " on the screen");
        }
        Touch.tap(entry);
    }

    /** the popup window shown last */
    protected static PopupWindow latestPopup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    protected static WorkbenchService held() {
        return WorkbenchService.of(server.store);
    }
}
