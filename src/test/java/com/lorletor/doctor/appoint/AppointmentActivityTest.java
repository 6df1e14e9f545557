/*
 * Exercises doctor 100001's appointment list from the workbench through to handling single
 * appointments. The tests agree to, refuse, confirm and view appointments, and reject dealing with
 * one twice. Every check reads or edits held().appoints, the appointment records the test server
 * serves, by appointId. Activities are built from the intents that earlier screens started, so
 * extras pass along the same way they do in the app.
 */
package com.lorletor.doctor.appoint;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.workbench.WorkbenchTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppointmentActivityTest extends WorkbenchTestBase {

    @Before
    public void loggedIn() throws Exception {
        // Each test runs as doctor 100001, whose appointments (A01, A02, A03, A05) are the ones
        // the lists show.
        login("100001");
    }

    /**
     * Scans the held records linearly for a matching appointId and returns null when there is
     * none. A getString on the result then fails with a NullPointerException, not an assertion
     * error.
     */
    private static JSONObject appoint(String id) {
        for (JSONObject appoint : held().appoints) {
            if (id.equals(appoint.optString("appointId"))) {
                return appoint;
            }
        }
        return null;
    }

    private static ListView list(AppointmentActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.plv_pulllist)).getRefreshableView();
    }

    /**
     * Returns -1 while no adapter is set, so no waitFor on a count of 0 or more passes before the
     * first load. Footer views are subtracted: an adapter count of 5 with one footer gives 4 rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getCount() - list.getFooterViewsCount();
    }

    /**
     * Opens the deal screen for an id directly, skipping the list, and returns only once the
     * detail text is non-empty, meaning the appointment has loaded.
     */
    private static AppointDealActivity deal(String appointId) throws Exception {
        Intent intent = new Intent(app(), AppointDealActivity.class).putExtra("appointId", appointId);
        AppointDealActivity deal = Robolectric.buildActivity(AppointDealActivity.class, intent).setup().get();
        TextView detail = deal.findViewById(R.id.tv_appoint_detail);
        waitFor(() -> detail.getText().length() > 0);
        return deal;
    }

    @Test
    public void appliedAppointmentIsAgreedAndAnAgreedVisitConfirmed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView workbench = main.findViewById(R.id.WorkFragment_gvFunctions);
        // The workbench grid has loaded once it shows 7 cells; cell 1 leads to the appointment
        // list.
        waitFor(() -> workbench.getCount() == 7);
        Touch.tapRow(workbench, 1);
        // The list is built from the intent MainActivity started, and its controller is kept so it
        // can later be paused and resumed.
        ActivityController<AppointmentActivity> appointments = Robolectric.buildActivity(AppointmentActivity.class, nextStarted(main)).setup();
        ListView list = list(appointments.get());
        waitFor(() -> rows(list) == 1);
        // The visiting tab counts A01, the single appointment still applied for (status 1).
        assertEquals("申请中（1）", ((RadioButton) appointments.get().findViewById(R.id.rb_visiting)).getText().toString());
        Touch.tapRow(list, 0);
        Intent next = nextStarted(appointments.get());
        assertEquals(AppointDealActivity.class.getName(), next.getComponent().getClassName());

        AppointDealActivity deal = Robolectric.buildActivity(AppointDealActivity.class, next).setup().get();
        TextView detail = deal.findViewById(R.id.tv_appoint_detail);
        waitFor(() -> detail.getText().toString().contains("症状描述：近期空腹血糖偏高"));
        ((EditText) deal.findViewById(R.id.et_appoint_time)).setText("2026-12-21 09:00");
        ((EditText) deal.findViewById(R.id.et_appoint_addr)).setText("内分泌科3号诊室");
        // Agreeing sends the time and room typed above; both fields are filled first.
        Touch.tap(deal.findViewById(R.id.tv_agree));
        waitFor(deal::isFinishing);
        // Agreeing moves A01 from status 1 to 2 and stores the room.
        assertEquals("2", appoint("A01").getString("status"));
        assertEquals("内分泌科3号诊室", appoint("A01").getString("appointAddr"));

        // Pausing and resuming makes the list reload, which is how the pending count drops to 0.
        appointments.pause().resume();
        waitFor(() -> "申请中（0）".equals(((RadioButton) appointments.get().findViewById(R.id.rb_visiting)).getText().toString()));
        Touch.tap(Screens.text(appointments.get(), "全部"));
        waitFor(() -> rows(list) == 4);
        // newest first: A01 (now agreed), A02 (agreed before), A03 (visited), A05 (refused)
        View agreed = Touch.row(list, 1);
        assertEquals("待就诊", ((TextView) agreed.findViewById(R.id.tv_status)).getText().toString());
        // Row 2 (A03, already visited) has no confirm button; getView with a null convertView
        // renders the row fresh.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.tv_sure).getVisibility());
        Touch.tap(agreed.findViewById(R.id.tv_sure));
        // Confirming the agreed A02 sets its status to 4.
        waitFor(() -> "4".equals(appoint("A02").optString("status")));
        // The row is re-rendered until it shows the visited status, since the list refreshes after
        // the server update.
        waitFor(() -> "已就诊".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_status)).getText().toString()));
    }

    @Test
    public void pullingDownReloadsFromTheStartWithANewAppointment() throws Exception {
        AppointmentActivity appointments = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        ListView list = list(appointments);
        waitFor(() -> rows(list) == 1);
        // A06 is added to the held data only after the first load, so only a reload can show it.
        held().appoints.add(new JSONObject().put("appointId", "A06").put("userId", 3002).put("staffId", "2001")
                .put("status", "1").put("createTime", "2026-12-15 08:00:00").put("symptomDesc", "头晕"));
        // Dragging the list 400 pixels down pulls it to refresh from the start.
        Touch.drag(appointments.findViewById(R.id.plv_pulllist), 0, 400);
        waitFor(() -> rows(list) == 2);
        // The newly created A06 comes first; the earlier row moves to index 1.
        assertEquals("刘秀英(女 | 55)", ((TextView) Touch.row(list, 0).findViewById(R.id.tv_username)).getText().toString());
        assertEquals("陈建国(男 | 62)", ((TextView) Touch.row(list, 1).findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void refusalNeedsAReason() throws Exception {
        AppointDealActivity deal = deal("A01");
        // With the reason empty, refusing only shows the 请填写拒绝理由 toast and status 1 stays.
        Touch.tap(deal.findViewById(R.id.tv_refuse));
        waitFor(() -> "请填写拒绝理由".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", appoint("A01").getString("status"));
        ((EditText) deal.findViewById(R.id.et_refuse_reason)).setText("近期停诊，请至社区医院复查");
        Touch.tap(deal.findViewById(R.id.tv_refuse));
        waitFor(deal::isFinishing);
        // With a reason, refusing sets status 7 and stores the reason under refuseCon.
        assertEquals("7", appoint("A01").getString("status"));
        assertEquals("近期停诊，请至社区医院复查", appoint("A01").getString("refuseCon"));
    }

    @Test
    public void handledAppointmentOpensItsDetailByItsStatusPermissionAndCannotBeDealtAgain() throws Exception {
        AppointmentActivity appointments = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        // The 全部 tab lists all 4 of this doctor's appointments.
        Touch.tap(Screens.text(appointments, "全部"));
        ListView list = list(appointments);
        waitFor(() -> rows(list) == 4);
        // the refused one opens for him (YZ_7_VIEW) with its reason
        Touch.tapRow(list, 3);
        Intent refused = nextStarted(appointments);
        assertEquals(AppointDetailActivity.class.getName(), refused.getComponent().getClassName());
        TextView refusal = Robolectric.buildActivity(AppointDetailActivity.class, refused).setup().get().findViewById(R.id.tv_appoint_detail);
        waitFor(() -> refusal.getText().toString().contains("状态：已拒绝"));
        assertTrue(refusal.getText().toString().contains("拒绝理由：请先到社区医院做足部检查"));
        // Row 1 (A02, agreed) also opens the read-only detail screen, not the deal screen.
        Touch.tapRow(list, 1);
        Intent next = nextStarted(appointments);
        assertEquals(AppointDetailActivity.class.getName(), next.getComponent().getClassName());
        AppointDetailActivity detail = Robolectric.buildActivity(AppointDetailActivity.class, next).setup().get();
        TextView text = detail.findViewById(R.id.tv_appoint_detail);
        waitFor(() -> text.getText().toString().contains("状态：待就诊"));
        assertTrue(text.getText().toString().contains("患者：刘秀英(女 | 55)"));

        // Opened directly by id, the deal screen still loads the handled A02, but agreeing is
        // turned down with 该约诊已处理.
        AppointDealActivity deal = deal("A02");
        Touch.tap(deal.findViewById(R.id.tv_agree));
        waitFor(() -> "该约诊已处理".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the rejection.
        assertEquals(false, deal.isFinishing());
    }
}
