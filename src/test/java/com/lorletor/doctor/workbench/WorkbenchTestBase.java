package com.lorletor.doctor.workbench;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

import java.util.Iterator;

import standin.StandInServer;
import standin.WorkbenchService;

/**
 * The workbench tests: a fresh stand-in per test, a seeded doctor logged in (the session a login
 * leaves, with the account's permissions) and the stand-in's workbench data.
 */
public abstract class WorkbenchTestBase extends AppTestBase {

    /** each test starts from the seeded data */
    @Before
    public void freshServer() throws Exception {
        server.stop();
        server = StandInServer.start(0);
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

    /** taps the right-hand button of the screen's head bar */
    protected static void tapHeadRight(android.app.Activity activity) {
        ((com.lorletor.doctor.base.ViewHeadBar) activity.findViewById(com.lorletor.doctor.R.id.ActivityBaseHead_viewHeadBar)).rightView.performClick();
    }

    /** the popup window shown last */
    protected static android.widget.PopupWindow latestPopup() {
        return org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
    }

    protected static WorkbenchService held() {
        return WorkbenchService.of(server.store);
    }
}
