/*
 * Follows doctor 100001 from the chat with patient 3001 through the 评估 entry of the more menu. The
 * path runs to the category list, then a category's template list, then the chosen form in a
 * WebViewActivity. The final URL must carry the module, patient and staff ids and the YS view
 * type, and the page must load exactly that URL. Links on that page are then checked to stay on
 * its host.
 */
package com.lorletor.doctor.assess.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.PatientChat;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.chat.ChatActivity;
import com.lorletor.doctor.tool.fragment.ToolFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.lorletor.doctor.healthcenter.HealthScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssessCategoryActivityTest extends IMTestBase {

    @Test
    public void formOfACategoryOpensFilledInForThePatient() throws Exception {
        logIn(server.store, "100001");
        ChatActivity chat = PatientChat.open("3001");
        PatientChat.tapMore(chat, "评估");
        // The categories screen is built from the intent the chat's menu tap started.
        final AssessCategoryActivity categories = Robolectric.buildActivity(AssessCategoryActivity.class, started()).setup().get();
        final ExpandableListView list = (ExpandableListView) categories.findViewById(R.id.activityAssessCategory_elv_assess_category);
        // The adapter is set before the groups are filled, so the wait also requires the 营养评估 text
        // to be present.
        waitFor(() -> list.getExpandableListAdapter() != null && withText(list, "营养评估").size() > 0);
        assertEquals(1, withText(list, "内分泌科").size());
        // The text view's parent is the whole row, and that is what takes the tap.
        Touch.tap((View) withText(list, "糖尿病评估").get(0).getParent());

        // The template list is started for a result by the categories screen.
        AssessTemplateListActivity templates = startedForResult(categories, AssessTemplateListActivity.class);
        final ListView forms = (ListView) templates.findViewById(R.id.activityAssessTemplate_lv_template);
        // The 糖尿病评估 category offers two templates; the second is the one tapped.
        waitFor(() -> forms.getAdapter() != null && forms.getAdapter().getCount() == 2);
        assertEquals(1, withText(row(forms, 1), "低血糖风险评估表").size());
        Touch.tapRow(forms, 1);

        WebViewActivity form = startedForResult(templates, WebViewActivity.class);
        String url = form.getIntent().getStringExtra("url");
        // The URL is passed as the failure message, so a mismatch shows the whole value.
        assertTrue(url, url.endsWith("/newc/pingg/pinggb_detail.htm?moudleId=502&userId=3001&staffUserId=1001&flag=1&vType=YS"));
        WebView page = (WebView) form.findViewById(R.id.webview);
        // The web view loaded the URL it was given, unchanged.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        ToolFragmentTest.assertLinksStayOnThePagesHost(page);
    }
}
