/*
 * Tests the rounds list for staff 100001, opened directly as an activity. It covers switching
 * tabs, row taps that open a form or detail page by a URL extra, the permission and unanswered
 * checks that open nothing, picking another day, and search. Every test starts on the first tab
 * with 1 row under the head 共1人有症状. The helpers switch tabs, wait on the adapter count and head
 * text together, and return whatever intent a row tap started.
 */
package com.lorletor.doctor.workbench;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.patient.chat.PatientActivity;
import com.lorletor.doctor.widget.TimePicker.PublicTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: the form's menu button takes its icon's size (MenuView decodes the icon) */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ChaFangActivityTest extends AppTestBase {
    private ChaFangActivity rounds;

    @Before
    public void openTodaysRounds() throws Exception {
        StaffSession.signIn(server.store, "100001");
        rounds = Robolectric.buildActivity(ChaFangActivity.class).setup().get();
        showsRows(1, "共1人有症状");
    }

    private void showsRows(int count, String head) throws Exception {
        // Both must match at the same moment, so a list that still shows the last tab's rows under
        // the new head does not pass.
        waitFor(() -> rounds.adapter.getItemCount() == count && head.equals(rounds.tvHead.getText().toString()));
    }

    private void tab(int index) {
        // The TabLayout's first child is the strip that holds one view per tab; index picks which
        // tab is tapped.
        Touch.tap(((ViewGroup) rounds.tabLayout.getChildAt(0)).getChildAt(index));
    }

    private Intent tapRow(int position) {
        Touch.tapRow(rounds.recyclerView, position);
        // Null when the tap started no activity, which the tests assert for rows that must not
        // open.
        return nextStarted(rounds);
    }

    @Test
    public void fillAPendingRoundFormAndContactThePatient() throws Exception {
        tab(2);
        showsRows(2, "共2人待反馈");
        Intent form = tapRow(0);
        // A pending row opens the fill form for its record and its patient.
        assertEquals(ApiConfig.RECORD_FILL_URL + "recordId=5003&userId=3003", form.getStringExtra("url"));

        ChaFangWebViewActivity page = Robolectric.buildActivity(ChaFangWebViewActivity.class, form).setup().get();
        assertEquals(form.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The menu's first child shows the panel that holds the contact action.
        Touch.tap(page.menuView.getChildAt(0));
        assertEquals(View.VISIBLE, page.linearLayout.getVisibility());
        Touch.tap(page.tvContactPatient);
        Intent patient = nextStarted(page);
        assertEquals(PatientActivity.class.getName(), patient.getComponent().getClassName());
        assertEquals("3003", patient.getStringExtra("patientId"));
    }

    @Test
    public void aFilledRoundOpensItsDetailsAndAnUnansweredOneOnlySaysSo() throws Exception {
        // On the first tab a filled row opens the detail URL with the staff's own id, 1001, and
        // not the patient's.
        assertEquals(ApiConfig.RECORD_DETAIL_URL + "recordId=5001&staffUserId=1001", tapRow(0).getStringExtra("url"));
        tab(2);
        showsRows(2, "共2人待反馈");
        // The second pending row has no answer, so it opens nothing and only toasts.
        assertNull(tapRow(1));
        assertEquals("用户未反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheEditPermissionAPendingFormDoesNotOpen() throws Exception {
        // Drops the edit permission from the session's in-memory user before any row is tapped.
        UserSession.getUserInfo().userPermission.list.removeIf(p -> "DCF_0_EDIT".equals(p.key));
        tab(2);
        showsRows(2, "共2人待反馈");
        assertNull(tapRow(0));
        assertEquals(rounds.getString(R.string.no_user_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherDayListsThatDaysRounds() throws Exception {
        Touch.tap(rounds.tvTime);
        PublicTimePicker picker = (PublicTimePicker) rounds.timePicker.getContentView();
        // Yesterday is now minus 86400000 ms, which is 24 hours.
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        picker.setDate(false, yesterday);
        Touch.tap(picker.findViewById(R.id.ViewPickerTimer_tvSubmit));
        showsRows(0, "共0人有症状");
        // With no rows, the empty page is shown.
        assertEquals(View.VISIBLE, rounds.defaultPageView.getVisibility());
        tab(1);
        showsRows(1, "共1人无症状");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday), rounds.tvTime.getText().toString());
    }

    @Test
    public void searchLooksForAPatientsRounds() {
        Touch.tap(rounds.ivSearch);
        Intent search = nextStarted(rounds);
        assertEquals(SearchPatientActivity.class.getName(), search.getComponent().getClassName());
        // getIntExtra falls back to 0, so 1 shows that the type was set.
        assertEquals(1, search.getIntExtra("type", 0));
    }
}
