package com.lorletor.doctor.patient.contact;

import android.content.Intent;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.chat.ChatActivity;
import com.lorletor.doctor.healthclass.activity.HealthClassDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.HealthClassService;
import standin.ImClient;

import static com.lorletor.doctor.Screens.text;
import static com.lorletor.doctor.chat.ChatActivityTest.patientChat;
import static com.lorletor.doctor.chat.ChatActivityTest.received;
import static com.lorletor.doctor.chat.ChatActivityTest.shows;
import static com.lorletor.doctor.workbench.WorkbenchTestBase.pickPatient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatientContactSelectActivityTest extends IMTestBase {

    @Test
    public void aChatMessageIsForwardedToThePatientPickedFromThePatientList() throws Exception {
        ChatActivity chat = patientChat("3001", "餐后血糖11.2");
        shows(chat, "餐后血糖11.2");
        StaffSession.signIn(server.store, "100001");
        text(chat, "餐后血糖11.2").performLongClick();
        idle();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.PopupWindowListViewMenu_tvMsgResend).performClick();
        PatientContactSelectActivity picker = Robolectric.buildActivity(PatientContactSelectActivity.class, started()).setup().get();
        pickPatient(picker, "刘秀英");

        ImClient patient = ImClient.login(server.im, "3002");
        picker.findViewById(R.id.tv_finish).performClick();
        JSONObject forwarded = received(patient, "Text");
        assertEquals("餐后血糖11.2", forwarded.getString("content"));
        assertEquals("G3002@SuperGroup", forwarded.getString("fromLoginName"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        patient.closeBlocking();
    }

    @Test
    public void aCourseIsSharedToThePatientPicked() throws Exception {
        connect();
        StaffSession.signIn(server.store, "100001");
        Intent intent = new Intent(app(), HealthClassDetailActivity.class).putExtra("classId", "102");
        HealthClassDetailActivity course = Robolectric.buildActivity(HealthClassDetailActivity.class, intent).setup().get();
        course.findViewById(R.id.activityHealthClassDetail_iv_forward).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_yihuan).performClick();
        PatientContactSelectActivity picker = Robolectric.buildActivity(PatientContactSelectActivity.class, nextStarted(course)).setup().get();
        pickPatient(picker, "陈建国");

        ImClient patient = ImClient.login(server.im, "3001");
        picker.findViewById(R.id.tv_finish).performClick();
        waitFor(picker::isFinishing);
        // the patient's group gets the course as a news card that opens it
        JSONObject card = new JSONObject(received(patient, "News").getString("content"));
        assertEquals("胰岛素注射的正确方法", card.getString("title"));
        assertTrue(card.getString("url").endsWith("health_class_detail.htm?classId=102"));
        patient.closeBlocking();
        JSONObject share = HealthClassService.of(server.store).shares.get(0);
        assertEquals("102", share.getString("classId"));
        assertEquals("1001", share.getString("userId"));
        assertEquals("3001", share.getJSONArray("teamUsers").getJSONObject(0).getString("userId"));
        assertEquals("501", share.getJSONArray("teamUsers").getJSONObject(0).getString("teamId"));
    }
}
