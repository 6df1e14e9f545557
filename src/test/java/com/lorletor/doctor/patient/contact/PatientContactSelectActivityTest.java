/*
 * Covers forwarding content to a patient through the patient picker: a chat message through its
 * long-press menu, and a health course through its share popup. Each test signs a staff session in
 * and builds the picker from the intent the previous screen started. It picks a patient by name,
 * logs an IM client in for that patient and taps tv_finish. It then reads what the IM server
 * delivered. The course test also checks the share record kept by the course service.
 */
package com.lorletor.doctor.patient.contact;

import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.chat.ChatActivity;
import com.lorletor.doctor.healthclass.activity.HealthClassDetailActivity;
import com.lorletor.doctor.healthclass.activity.HealthClassListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.HealthClassService;
import standin.ImClient;

import static com.lorletor.doctor.Screens.text;
import static com.lorletor.doctor.chat.ChatActivityTest.patientChat;
import static com.lorletor.doctor.chat.ChatActivityTest.received;
import static com.lorletor.doctor.chat.ChatActivityTest.shows;
import static com.lorletor.doctor.workbench.WorkbenchTestBase.pickPatient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatientContactSelectActivityTest extends IMTestBase {

    @Test
    public void aChatMessageIsForwardedToThePatientPickedFromThePatientList() throws Exception {
        ChatActivity chat = patientChat("3001", "餐后血糖11.2");
        shows(chat, "餐后血糖11.2");
        StaffSession.signIn(server.store, "100001");
        Touch.longPress(text(chat, "餐后血糖11.2"));
        // The long press opens a popup window, not a dialog, so the forward entry is found through
        // the latest popup's content view.
        TextView forward = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.PopupWindowListViewMenu_tvMsgResend);
        assertEquals("转发", forward.getText().toString());
        Touch.tap(forward);
        PatientContactSelectActivity picker = Robolectric.buildActivity(PatientContactSelectActivity.class, started()).setup().get();
        // 发送 with nobody picked: refused, the picker stays
        Touch.tap(picker.findViewById(R.id.tv_finish));
        // The wait lets the request behind the progress dialog finish; only after that does an
        // empty start queue show that nothing was opened.
        waitWithServices(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        pickPatient(picker, "刘秀英");

        // The client logs in before the send, so it is connected when the forwarded message
        // arrives.
        ImClient patient = ImClient.login(server.im, "3002");
        Touch.tap(picker.findViewById(R.id.tv_finish));
        JSONObject forwarded = received(patient, "Text");
        assertEquals("餐后血糖11.2", forwarded.getString("content"));
        // The forward arrives under the patient's group login name, not the doctor's id.
        assertEquals("G3002@SuperGroup", forwarded.getString("fromLoginName"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        patient.closeBlocking();
    }

    @Test
    public void aCourseIsSharedToThePatientPicked() throws Exception {
        connect();
        StaffSession.signIn(server.store, "100001");
        HealthClassListActivity courses = Robolectric.buildActivity(HealthClassListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) courses.findViewById(R.id.plv_healthclass)).getRefreshableView();
        // Row 1 is tapped next, so the list must hold more than one row before the tap.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        Touch.tapRow(list, 1);
        HealthClassDetailActivity course = Robolectric.buildActivity(HealthClassDetailActivity.class, nextStarted(courses)).setup().get();
        Touch.tap(course.findViewById(R.id.activityHealthClassDetail_iv_forward));
        Touch.tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_yihuan));
        // The picker is built from the intent the course screen started after the popup entry was
        // tapped.
        PatientContactSelectActivity picker = Robolectric.buildActivity(PatientContactSelectActivity.class, nextStarted(course)).setup().get();
        pickPatient(picker, "陈建国");

        // As in the chat test, the patient's client is connected before the send so the news card
        // reaches it.
        ImClient patient = ImClient.login(server.im, "3001");
                Touch.tap(picker.findViewById(R.id.tv_finish));
        // Waiting for the picker to finish puts the received-message and share-record checks after
        // the send.
        waitFor(picker::isFinishing);
        // the patient's group gets the course as a news card that opens it
        JSONObject card = new JSONObject(received(patient, "News").getString("content"));
        assertEquals("胰岛素注射的正确方法", card.getString("title"));
        // Only the end of the url is checked, so any host prefix passes; classId 102 ties the card
        // to the course tapped.
        assertTrue(card.getString("url").endsWith("health_class_detail.htm?classId=102"));
        patient.closeBlocking();
        JSONObject share = HealthClassService.of(server.store).shares.get(0);
        assertEquals("102", share.getString("classId"));
        assertEquals("1001", share.getString("userId"));
        // The share names patient 3001 together with team 501, so the record ties the patient to a
        // team.
        assertEquals("3001", share.getJSONArray("teamUsers").getJSONObject(0).getString("userId"));
        assertEquals("501", share.getJSONArray("teamUsers").getJSONObject(0).getString("teamId"));
    }
}
