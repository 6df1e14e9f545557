package com.lorletor.doctor.common.api;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.common.util.ActionStatsReporter;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.talbetix.datacollector.CollectorManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;

public class ActionStatsTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        JSONObject account = server.store.account("logonAcct", "100001");
        UserSession.setUserInfo(JsonUtils.fromJson(new JSONObject().put("user", Store.user(account)).toString(), UserInfo.class));
    }

    private static JSONObject find(java.util.List<JSONObject> list, String key, String value) {
        for (JSONObject item : list.toArray(new JSONObject[0])) {
            if (value.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void collectedEventsAreStoredAndUploadedForTheUser() throws Exception {
        ActionStatsReporter.startActionStatsCollection(app());
        ActionStats.collectEvent("1", "打开健康课堂");
        CollectorManager.getInstance().submitData();
        waitFor(() -> find(server.store.collectedEvents, "eventName", "打开健康课堂") != null);
        JSONObject event = find(server.store.collectedEvents, "eventName", "打开健康课堂");
        assertEquals("1001", event.getString("userId"));
        assertEquals("1", event.getString("eventType"));
    }

    @Test
    public void functionUseIsReported() throws Exception {
        ActionStats.reportFunctionUse("healthClass", "2026-12-16 10:00:00");
        waitFor(() -> find(server.store.functionUses, "funcName", "healthClass") != null);
        assertEquals("1001", find(server.store.functionUses, "funcName", "healthClass").getString("userId"));
    }

    @Test
    public void nothingIsReportedWithoutAUser() throws Exception {
        UserSession.setUserInfo(null);
        ActionStats.reportFunctionUse("noUser", "2026-12-16 10:00:00");
        Thread.sleep(300);
        idle();
        assertEquals(null, find(server.store.functionUses, "funcName", "noUser"));
    }
}
