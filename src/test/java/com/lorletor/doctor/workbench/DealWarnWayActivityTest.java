/*
 * Tests handling a test-result alert as user 100001. The flow reaches it from the workbench's
 * first cell, chooses a handling way in the ways list, confirms in a popup, and checks the
 * server's alert record. Helpers open the handling screen for an alert id and wait for its ways,
 * tap a way by position, and confirm the latest popup. The confirm helper returns that popup, so a
 * test can tell when a second popup appears. doStatus is 1 after a completed handling, and stays 0
 * while a second prompt is pending or when the way leads on to prescriptions.
 */
package com.lorletor.doctor.workbench;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.patient.chat.PatientActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DealWarnWayActivityTest extends WorkbenchTestBase {

    @Before
    public void loggedIn() throws Exception {
        login("100001");
    }

    private static JSONObject alert(String id) {
        for (JSONObject alert : held().alerts) {
            // Held alerts are matched by testResulId; when none matches the result is null, and a
            // getString on it fails the test.
            if (id.equals(alert.optString("testResulId"))) {
                return alert;
            }
        }
        return null;
    }

    private static DealWarnWayActivity open(String testResulId) throws Exception {
        Intent intent = new Intent(app(), DealWarnWayActivity.class).putExtra("testResulId", testResulId);
        DealWarnWayActivity deal = Robolectric.buildActivity(DealWarnWayActivity.class, intent).setup().get();
        RecyclerView ways = deal.findViewById(R.id.DealWarnWayActivity_rv_ways);
        // A non-null adapter marks the ways as loaded.
        waitFor(() -> ways.getAdapter() != null);
        return deal;
    }

    private static void chooseWay(DealWarnWayActivity deal, int index) {
        RecyclerView ways = deal.findViewById(R.id.DealWarnWayActivity_rv_ways);
        Touch.tapRow(ways, index);
    }

    private static PopupWindow confirm() {
        PopupWindow popup = latestPopup();
        Touch.tap(popup.getContentView().findViewById(R.id.tv_pop_sure));
        // Returned so the caller can compare it with later popups by identity.
        return popup;
    }

    @Test
    public void pendingAlertIsHandledFromTheWorkbench() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView workbench = main.findViewById(R.id.WorkFragment_gvFunctions);
        // All 7 functions must be in the grid before cell 0 is tapped.
        waitFor(() -> workbench.getCount() == 7);
        // Cell 0 opens the task list of alerts.
        Touch.tapRow(workbench, 0);
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, nextStarted(main)).setup().get();
        ListView list = ((PullToRefreshListView) task.findViewById(R.id.plv_pulllist)).getRefreshableView();
        // Footer views are left out, so the count is data rows only: 2 pending alerts.
        waitFor(() -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == 2);
        assertEquals("待处理（2）", ((RadioButton) task.findViewById(R.id.rb_part)).getText().toString());
        View row = Touch.row(list, 1);
        assertEquals("陈建国", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("9.8", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        Touch.tap(row.findViewById(R.id.tv_contact));
        // A one-slot array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable.
        final Intent[] patient = new Intent[1];
        waitFor(() -> (patient[0] = nextStarted(task)) != null);
        // Contacting the patient records the alert id 7001 on the server.
        assertTrue(held().contacted.contains("7001"));
        assertEquals(PatientActivity.class.getName(), patient[0].getComponent().getClassName());
        Touch.tap(Touch.row(list, 1).findViewById(R.id.tv_deal_status));
        // The deal-status button starts handling for this row's alert.
        Intent next = nextStarted(task);
        assertEquals("7001", next.getStringExtra("testResulId"));

        DealWarnWayActivity deal = Robolectric.buildActivity(DealWarnWayActivity.class, next).setup().get();
        RecyclerView ways = deal.findViewById(R.id.DealWarnWayActivity_rv_ways);
        waitFor(() -> ways.getAdapter() != null);
        // The header joins the reading, its unit and the time it was measured.
        assertEquals("血糖  9.8mmol/L      2026-12-15 07:31:00", ((TextView) deal.findViewById(R.id.tv_warn_info)).getText().toString());
        // Way 2 is stored as 继续监测, and the confirm popup follows.
        chooseWay(deal, 2);
        confirm();
        waitFor(deal::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("继续监测", alert("7001").getString("doWay"));
        // The handler is stored as the logged-in user's id, 1001.
        assertEquals("1001", alert("7001").getString("dealUserId"));
        assertEquals("1", alert("7001").getString("doStatus"));
    }

    @Test
    public void otherWayNeedsAnOpinionOfAtMostTwentyCharacters() throws Exception {
        DealWarnWayActivity deal = open("7002");
        // Way 4, other, shows a text panel instead of a confirm popup.
        chooseWay(deal, 4);
        View panel = deal.findViewById(R.id.ll_pop);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        EditText opinion = deal.findViewById(R.id.et_text);
        Touch.tap(deal.findViewById(R.id.tv_sure));
        assertEquals("请输入处理意见！", ShadowToast.getTextOfLatestToast());
        // 21 characters, one over the limit of 20.
        opinion.setText("一二三四五六七八九十一二三四五六七八九十一");
        Touch.tap(deal.findViewById(R.id.tv_sure));
        assertEquals("处理意见不能超过20个字！", ShadowToast.getTextOfLatestToast());
        opinion.setText("已电话联系，建议低盐饮食");
        Touch.tap(deal.findViewById(R.id.tv_sure));
        waitFor(deal::isFinishing);
        assertEquals("其他方式", alert("7002").getString("doWay"));
        assertEquals("已电话联系，建议低盐饮食", alert("7002").getString("opinion"));
    }

    @Test
    public void sameAlertHandledWithin24HoursAsksAgain() throws Exception {
        // Marks alert 7003 as handled one hour ago (3600000 ms), inside the 24-hour window that
        // the second prompt warns about.
        alert("7003").put("doTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000)));
        DealWarnWayActivity deal = open("7001");
        chooseWay(deal, 3);
        PopupWindow first = confirm();
        // The first confirm leads to a second popup, a different object, which carries the
        // warning.
        waitFor(() -> latestPopup() != first);
        TextView hint = latestPopup().getContentView().findViewById(R.id.tv_pop_hint);
        assertTrue(hint.getText().toString().contains("24小时内已处理过血糖预警"));
        // Nothing is stored until the second prompt is confirmed.
        assertEquals("0", alert("7001").getString("doStatus"));
        confirm();
        waitFor(deal::isFinishing);
        assertEquals("通知复诊", alert("7001").getString("doWay"));
    }

    @Test
    public void adjustingMedicationOpensThePrescriptionsOfThePatient() throws Exception {
        DealWarnWayActivity deal = open("7001");
        // Way 1 adjusts medication, which goes on to the prescription screen for the alert's
        // patient.
        chooseWay(deal, 1);
        confirm();
        waitFor(deal::isFinishing);
        Intent next = nextStarted(deal);
        assertEquals(BeforeMakePrescribleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3001", next.getStringExtra("userId"));
        assertEquals("7001", next.getStringExtra("testResulId"));
        // Finishing here leaves the alert at 0.
        assertEquals("0", alert("7001").getString("doStatus"));
    }
}
