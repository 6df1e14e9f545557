/*
 * Checks a patient's basic-profile page, reached from the patient overview, for one patient with
 * an admission and one without. profile() opens the overview and taps the profile tab. It then
 * builds the started ContentActivity and waits until the name field has text. Finally it idles the
 * main looper past the page's scroll, so that later taps reach their views. The tests read the
 * page's text views and list adapters directly, and check the url that a tap on the screening link
 * starts.
 */
package com.lorletor.doctor.record.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.patient.chat.PatientActivity;
import com.lorletor.doctor.record.RecordTests;
import com.lorletor.doctor.patient.PatientTestBase;
import com.lorletor.doctor.record.ContentActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PatientInfoFragmentTest extends PatientTestBase {

    /** ContentActivity page 0 of the patient, from the overview's basic-profile tab (基础档案), loaded. */
    private static ContentActivity profile(String patientId) throws Exception {
        PatientActivity overview = RecordTests.overview(patientId);
        Touch.tap(overview.findViewById(R.id.rb_basic));
        final ContentActivity content = RecordTests.startNext(overview, ContentActivity.class);
        // A non-empty name means the patient's profile has been loaded and shown.
        settle(() -> text(content, R.id.fragmentPatientInfo_tv_name).length() > 0);
        // once loaded the page scrolls to its top (PatientInfoFragment.showPatientInfo: smoothScrollTo, 250 ms); a finger that lands
        // while it scrolls only stops the scroll, so the user taps the page at rest
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        return content;
    }

    private static String text(Activity activity, int id) {
        // getText may return a styled CharSequence, so it is turned into a String before being
        // compared.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListAdapter list(Activity activity, int id) {
        // Counts and rows come from the adapter, so they do not depend on which rows the list has
        // laid out.
        return ((ListView) activity.findViewById(id)).getAdapter();
    }

    @Test
    public void finishedScreeningShowsSortedAssessmentsTwoDrugsUntilMoreAndItsReport() throws Exception {
        // Both tests sign in as staff 100001 before opening a profile, so the page loads as that
        // doctor.
        loginAs("100001");
        ContentActivity content = profile("3001");
        ListAdapter assess = list(content, R.id.fragmentPatientInfo_mlv_assess);
        // getView with no recycled view builds a fresh row for each position, so these checks read
        // the adapter's sorted order directly.
        assertEquals("常规评估", ((TextView) assess.getView(0, null, null).findViewById(R.id.tv_moudle_type_name)).getText().toString());
        assertEquals("并发症评估", ((TextView) assess.getView(1, null, null).findViewById(R.id.tv_moudle_type_name)).getText().toString());
        // Only two of the patient's three drugs show at first. Tapping the more row shows the
        // third and hides that row.
        assertEquals(2, list(content, R.id.fragmentPatientInfo_mlv_medicine).getCount());
        Touch.tap(RecordTests.inView(content.findViewById(R.id.fragmentPatientInfo_ll_more_medicine)));
        assertEquals(3, list(content, R.id.fragmentPatientInfo_mlv_medicine).getCount());
        assertEquals(View.GONE, content.findViewById(R.id.fragmentPatientInfo_ll_more_medicine).getVisibility());

        Touch.tap(RecordTests.inView(content.findViewById(R.id.fragmentPatientInfo_tv_screening)));
        String page = nextStarted(content).getStringExtra("url");
        // The url is passed as the message, so a failure prints the url that was actually started.
        assertTrue(page, page.startsWith(ApiConfig.WEB_BASE_URL));
        assertTrue(page, page.endsWith("newc/zyda/jksc_detail.htm?vType=YS&userId=3001&admissionId=7001"));
    }

    @Test
    public void patientWithoutAdmissionShowsNothingRecorded() throws Exception {
        loginAs("100001");
        ContentActivity content = profile("3002");
        // Patient 3002 has no admission, so the page shows its placeholder texts and hides the
        // contacts block and the screening link.
        assertEquals("健康风险筛查未完成", text(content, R.id.fragmentPatientInfo_tv_no_assess));
        assertEquals("暂无诊断", text(content, R.id.fragmentPatientInfo_tv_main_diagnose));
        assertEquals(View.GONE, content.findViewById(R.id.fragmentPatientInfo_ll_contacts).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.fragmentPatientInfo_tv_no_medicine).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.fragmentPatientInfo_tv_screening).getVisibility());
    }
}
