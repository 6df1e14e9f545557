/*
 * Drives a patient's record screen (ContentActivity) through its tabs as a logged-in doctor. It
 * checks that each tab loads the patient's rows, and that tapping a row starts the right screen or
 * intent. Each test opens the record with record(id), waits for a known text, taps views, and then
 * reads the Intent the activity started next. The page helper fetches a web page's HTML so its
 * body can be checked. The wholeOnScreen helper checks that a view lies fully on screen.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.record.ContentActivity;
import com.lorletor.doctor.record.HealthDetailActivity;
import com.lorletor.doctor.record.RecordTests;
import com.lorletor.doctor.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MedicalRecordsFragmentTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test, so each test starts with a fresh login before any
        // record is opened.
        loggedIn();
    }

    @Test
    public void recordOpensOnTheDataAndEachTabShowsThePatientsRecords() throws Exception {
        ContentActivity activity = record("3001");
        // The reading only appears once the tab shown first has loaded patient 3001's data, so the
        // tab checks below start from a loaded screen.
        waitForText(activity, "134/85");
        // The diary tab stays hidden for this patient, unlike patient 3004 in the diary test
        // below.
        assertEquals(View.GONE, activity.findViewById(R.id.rb_xcrj).getVisibility());
        // Each pair holds a tab button's id name and a text that only that tab's list shows.
        // getIdentifier turns the name into the resource id at run time.
        String[][] tabs = {{"rb_health_history", "血糖控制欠佳"}, {"rb_info", "血糖控制不佳入院"}, {"rb_testbody_history", "年度健康体检"},
                {"rb_assess", "糖尿病足风险评估"}, {"rb_rounds", "内分泌科查房记录"}};
        for (String[] tab : tabs) {
            click(activity, activity.getResources().getIdentifier(tab[0], "id", activity.getPackageName()));
            waitForText(activity, tab[1]);
        }
        // the round (status 2) opens its detail for him (DCF_2_VIEW)
        Touch.tap(box(findText(activity.getWindow().getDecorView(), "内分泌科查房记录"), R.id.itemRounds_ll_dialog_box));
        // The round row's tap must have started a screen. Its Intent names WebViewActivity and
        // carries the detail page's url with the record id and the staff id.
        Intent round = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), round.getComponent().getClassName());
        assertTrue(round.getStringExtra("url").contains("record_detail.htm?recordId=RD3001-1&staffUserId=1001"));
        click(activity, R.id.rb_life);
        WebView life = (WebView) activity.findViewById(R.id.wv_life);
        // The life tab loads its page into its own WebView instead of starting a screen, so the
        // shadow's last loaded url is what can be checked.
        assertTrue(shadowOf(life).getLastLoadedUrl().endsWith("life.htm?userId=3001"));
        // The shadow WebView renders nothing, so the test fetches the same url itself and looks
        // for the patient's name in the returned HTML.
        assertTrue(page(shadowOf(life).getLastLoadedUrl()).contains("<h2>陈建国</h2>"));

        // 药物处方: its rows are swipe rows; a tap opens the prescription's page
        click(activity, R.id.rb_prescrible);
        final ListView prescriptions = ((PullToRefreshListView) activity.findViewById(R.id.plv_list)).getRefreshableView();
        // Header and footer views count in the adapter, so the list has data only once the count
        // exceeds both. For example, with one header and one footer the count must reach 3 before
        // the first prescription exists.
        waitFor(() -> prescriptions.getAdapter() != null && prescriptions.getAdapter().getCount() > prescriptions.getFooterViewsCount()
                + prescriptions.getHeaderViewsCount());
        // Header views take the lowest adapter positions, so the position equal to the header
        // count is the first prescription row.
        Touch.tapRow(prescriptions, prescriptions.getHeaderViewsCount());
        Intent prescription = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), prescription.getComponent().getClassName());
        assertTrue(prescription.getStringExtra("url").endsWith("recipe_detail.htm?userRecipeId=901"));
    }

    /** the page the server's web app answers at url */
    private static String page(String url) throws Exception {
        // try-with-resources closes the connection's stream even when reading it throws.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body as one token. An empty body makes Scanner.next throw NoSuchElementException.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void followUpAndInquiryRowsShowWhenTheyWereFilledIn() throws Exception {
        ContentActivity activity = record("3001");
        click(activity, R.id.rb_follow_up);
        // Each tab's row shows the time its form was filled in, so the waited-for text proves that
        // tab's list loaded.
        waitForText(activity, "填写时间：2026-12-12 10:20:00");
        click(activity, R.id.rb_wenZhen);
        waitForText(activity, "填写时间：2026-12-11 12:00:00");
    }

    /** Native graphics: the tab strip measures its words by the font */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void asthmaDiaryOpensFirstForAPatientWithPeakFlowsAndMarksTheDaysSymptoms() throws Exception {
        ContentActivity activity = record("3004");
        waitForText(activity, "2026-12-13");
        // The checked radio button shows which tab opened first. For this patient it is the diary,
        // not the tab seen first for 3001.
        assertEquals(R.id.rb_xcrj, ((RadioGroup) activity.findViewById(R.id.rg_record)).getCheckedRadioButtonId());
        assertTrue("the chosen tab is on screen", wholeOnScreen(activity.findViewById(R.id.rb_xcrj)));
        // The date text's parent is the day's row, so the symptom marks are looked up in that row
        // alone and not across the whole table.
        View day = (View) findText(activity.findViewById(R.id.lv_xcrj_table), "2026-12-13").getParent();
        ImageView cough = (ImageView) day.findViewById(R.id.iv_ks);
        assertEquals(View.VISIBLE, cough.getVisibility());
        assertTrue("the mark is drawn", wholeOnScreen(cough) && cough.getDrawable() != null && !cough.getDrawable().getBounds().isEmpty());
        assertEquals(View.VISIBLE, day.findViewById(R.id.iv_cx).getVisibility());
        // INVISIBLE keeps the mark's space in the row, whereas GONE would remove it.
        assertEquals(View.INVISIBLE, day.findViewById(R.id.iv_yjbx).getVisibility());
    }

    /** the view is shown whole within the screen, at a size above 0 */
    private static boolean wholeOnScreen(View view) {
        // The view is laid out again first, so its size and position reflect the current screen.
        Touch.relayout(view);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns the part left after clipping. Comparing that part with the
        // view's own size catches a view cut by an edge: a tab 200 px wide with only 120 px shown
        // fails.
        return view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty()
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    @Test
    public void aDocumentOpensItsFileOrElseItsDetail() throws Exception {
        ContentActivity activity = record("3001");
        click(activity, R.id.rb_health_history);
        waitForText(activity, "血糖控制欠佳");
        Touch.tap(box(findText(activity.getWindow().getDecorView(), "血糖控制欠佳"), R.id.ll_dialog_box));
        // The health-history row carries no file, so its tap opens HealthDetailActivity, whose
        // WebView url holds the document's ids.
        HealthDetailActivity detail = startNext(activity, HealthDetailActivity.class);
        String page = shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl();
        // Uri.encode percent-encodes the document type's Chinese characters in UTF-8, in the same
        // form that appears in the loaded url.
        assertTrue(page.contains("docuRegId=D3001-1&docuType=" + Uri.encode("门诊病历") + "&storageId=S3001-1"));

        click(activity, R.id.rb_testbody_history);
        waitForText(activity, "年度健康体检");
        Touch.tap(box(findText(activity.getWindow().getDecorView(), "年度健康体检"), R.id.ll_dialog_box));
        // The checkup row has a file, so its tap sends ACTION_VIEW on the file's store url instead
        // of opening a detail screen.
        Intent file = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals(server.store.url("check_image.png"), file.getDataString());
    }

    @Test
    public void anAssessmentOpensItsReportOnlyWhenTheDoctorMayViewItsStatus() throws Exception {
        ContentActivity activity = record("3001");
        click(activity, R.id.rb_assess);
        waitForText(activity, "跌倒风险评估");
        Touch.tap(box(findText(activity.getWindow().getDecorView(), "跌倒风险评估"), R.id.itemAssess_ll_dialog_box));
        // The first assessment's status is not one this doctor may view, so the tap shows only the
        // permission toast and starts nothing.
        assertEquals(activity.getString(R.string.no_user_permission), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));

        Touch.tap(box(findText(activity.getWindow().getDecorView(), "糖尿病足风险评估"), R.id.itemAssess_ll_dialog_box));
        Intent report = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        // The second assessment is viewable, so its report opens in WebViewActivity with the
        // assessment's record id in the url.
        assertTrue(report.getStringExtra("url").contains("recordId=AS3001-1&type=3"));
    }
}
