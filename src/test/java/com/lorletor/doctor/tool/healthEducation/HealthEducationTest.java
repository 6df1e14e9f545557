/*
 * Follows a health-education article from a colleague's news card in a work chat to its detail
 * screen and on to a patient's chat. The test signs in and opens the work chat. The test IM server
 * then delivers a "News" message whose JSON content carries title, description, url and picUrl.
 * The card is tapped, EduDetailActivity is built from the started intent, and the article is
 * shared through the head bar's popup to the patient picker. Finally the test reads what a patient
 * IM client received.
 */
package com.lorletor.doctor.tool.healthEducation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.chat.WorkChatActivity;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.patient.contact.PatientContactSelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ImClient;

import static com.lorletor.doctor.Screens.text;
import static com.lorletor.doctor.chat.ChatActivityTest.shows;
import static com.lorletor.doctor.chat.ChatActivityTest.workChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HealthEducationTest extends IMTestBase {

    /** Shares from a detail page's head bar to patients: the patient picker opens with the article. */
    private static Intent share(Activity detail) {
        // The share action is the right view of the detail screen's head bar; tapping it opens a
        // popup window.
        ViewHeadBar headBar = (ViewHeadBar) detail.findViewById(R.id.ActivityBaseHead_viewHeadBar);
        Touch.tap(headBar.rightView);
        // The popup is reached through the application's shadow as its latest popup window; its
        // tv_group entry starts the picker.
        Touch.tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_group));
        Intent picker = nextStarted(detail);
        assertEquals(PatientContactSelectActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    @Test
    public void anArticleAColleagueSharesOpensFromItsCardAndIsSharedToPatients() throws Exception {
        StaffSession.signIn(server.store, "100001");
        WorkChatActivity chat = workChat("1002", "501@SuperGroup", "这篇可以发给患者");
        String url = ApiConfig.WEB_BASE_URL + "jkxjDetail.htm?notesId=802";
        server.im.send("1002", "501@SuperGroup", "News", new JSONObject().put("title", "低血糖的识别与处理")
                .put("description", "出汗、心慌时先测血糖").put("url", url).put("picUrl", "").toString());
        shows(chat, "低血糖的识别与处理");
        View card = text(chat, "低血糖的识别与处理");
        // The title text view may not be clickable itself, so the loop walks up through its
        // parents to the first view with a click listener.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        Touch.tap(card);

        // The card tap is expected to start EduDetailActivity, whose WebView then loads the
        // article URL unchanged.
        Intent started = started();
        assertEquals(EduDetailActivity.class.getName(), started.getComponent().getClassName());
        EduDetailActivity detail = Robolectric.buildActivity(EduDetailActivity.class, started).setup().get();
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.wv_health_detail)).getLastLoadedUrl());
        Intent shared = share(detail);
        // The picker intent carries the article as a "news" string extra that contains its title.
        assertTrue(shared.getStringExtra("news").contains("低血糖的识别与处理"));

        // to a patient: his group gets the article as a news card
        PatientContactSelectActivity picker = Robolectric.buildActivity(PatientContactSelectActivity.class, shared).setup().get();
        com.lorletor.doctor.workbench.WorkbenchTestBase.pickPatient(picker, "刘秀英");
        // The patient's IM client logs in before finish is tapped, so it is connected when the
        // card is sent to his group.
        ImClient patient = ImClient.login(server.im, "3002");
        Touch.tap(picker.findViewById(R.id.tv_finish));
        // The received message's content is itself a JSON string, so it is parsed a second time to
        // read title and url.
        JSONObject news = new JSONObject(com.lorletor.doctor.chat.ChatActivityTest.received(patient, "News").getString("content"));
        assertEquals("低血糖的识别与处理", news.getString("title"));
        assertTrue(news.getString("url").endsWith("jkxjDetail.htm?notesId=802"));
        patient.closeBlocking();
    }
}
