/*
 * Walks the ward-round flow from a patient chat's more panel through the category screen and a
 * template list to a web form. Each step builds the next activity from the intent the previous one
 * started for a result. It waits for that activity's adapter to fill from the test server before
 * tapping. At the end the results are fed back by hand, so each earlier screen finishes in turn.
 */
package com.lorletor.doctor.wardRound.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.PatientChat;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.assess.activity.WebViewActivity;
import com.lorletor.doctor.chat.ChatActivity;
import com.lorletor.doctor.common.util.ApiConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WardRoundCategoryActivityTest extends IMTestBase {

    @Test
    public void sendARoundFormOfACategoryToThePatient() throws Exception {
        StaffSession.signIn(server.store, "100001");
        ChatActivity chat = PatientChat.open("3001");
        // Tapping the 查房 entry in the chat's more panel starts the category screen, which is read
        // back through started().
        PatientChat.tapMore(chat, "查房");
        WardRoundCategoryActivity categories = Robolectric.buildActivity(WardRoundCategoryActivity.class, started()).setup().get();
        ExpandableListView departments = (ExpandableListView) categories.findViewById(R.id.activityAssessCategory_elv_assess_category);
        // The adapter is only set once the category data has arrived, so the wait checks for a
        // non-null adapter and two department groups before child 0 of group 0 is tapped.
        waitFor(() -> departments.getExpandableListAdapter() != null && departments.getExpandableListAdapter().getGroupCount() == 2);
        Touch.tapChild(departments, 0, 0);

        // The template list is started for a result, so its IntentForResult is kept to feed the
        // result back later.
        ShadowActivity.IntentForResult toTemplates = shadowOf(categories).getNextStartedActivityForResult();
        WardRoundTemplateListActivity templates = Robolectric.buildActivity(WardRoundTemplateListActivity.class, toTemplates.intent).setup().get();
        ListView list = (ListView) templates.findViewById(R.id.activityAssessTemplate_lv_template);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is the second of the two templates, the one whose form URL is expected below.
        Touch.tapRow(list, 1);

        ShadowActivity.IntentForResult toForm = shadowOf(templates).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), toForm.intent.getComponent().getClassName());
        WebViewActivity form = Robolectric.buildActivity(WebViewActivity.class, toForm.intent).setup().get();
        WebView page = (WebView) form.findViewById(R.id.webview);
        // The form URL carries moudleId 1002, patient 3001, staff user 1001, flag=1 and vType=YS
        // as query parameters.
        assertEquals(ApiConfig.BASE_URL + "/newc/pingg/pinggb_detail.htm?moudleId=1002&userId=3001&staffUserId=1001&flag=1&vType=YS",
                shadowOf(page).getLastLoadedUrl());

        // the page closes itself once the form is sent, and each screen before it closes in turn
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "exithtml5://HTML5.exit");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Results are not carried between these screens by themselves here, so each is passed back
        // by hand: OK into the templates screen, then whatever result code templates set into the
        // categories screen.
        shadowOf(templates).receiveResult(toForm.intent, Activity.RESULT_OK, null);
        shadowOf(categories).receiveResult(toTemplates.intent, shadowOf(templates).getResultCode(), null);
        assertTrue(form.isFinishing() && templates.isFinishing() && categories.isFinishing());
    }
}
