/*
 * Opens a patient's admission record from the overview's rb_hospital tab and checks each of its
 * tabs. It also covers switching admission date, the empty state for a patient never admitted, and
 * the checks tab with its type filter. admissions is the shared entry point. Most tests first wait
 * for 空腹血糖 9-11 mmol/L, the sign that the latest admission has loaded, before tapping anything.
 * Checks are opened through openCheck, which taps the ll_dialog_box beside a row's text. The last
 * test goes from a lab check to its detail page, then switches the filter to 影像, follows an image
 * to full size and saves it into the external cache directory.
 */
package com.lorletor.doctor.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.patient.chat.PatientActivity;
import com.lorletor.doctor.synergy.fragment.chat.ViewPagerActivityTest;
import com.lorletor.doctor.synergy.photo.activity.DisplaySinglePicActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HospitalRecordActivityTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        loggedIn();
    }

    /** the admission record from the patient's overview (住院记录) */
    private static HospitalRecordActivity admissions(String patient) throws Exception {
        PatientActivity overview = overview(patient);
        click(overview, R.id.rb_hospital);
        return startNext(overview, HospitalRecordActivity.class);
    }

    @Test
    public void latestAdmissionShowsHistoryExaminationChecksDrugsAndAssessment() throws Exception {
        HospitalRecordActivity activity = admissions("3001");
        // The date field is read only after this text shows, so it holds the loaded admission's
        // date rather than an empty placeholder.
        waitForText(activity, "空腹血糖 9-11 mmol/L");
        assertEquals("2026-11-02", ((TextView) activity.findViewById(R.id.activityHospitalRecord_tv_date)).getText().toString());
        waitForText(activity, "多饮、多尿、乏力");
        click(activity, R.id.rb_health_checkup);
        waitForText(activity, "138/86 mmHg");
        click(activity, R.id.rb_assist_checkup);
        waitForText(activity, "糖化血红蛋白");
        click(activity, R.id.rb_drug);
        waitForText(activity, "阿卡波糖片");
        click(activity, R.id.rb_assess);
        waitForText(activity, "高脂血症");
    }

    @Test
    public void anotherAdmissionDateShowsThatAdmission() throws Exception {
        HospitalRecordActivity activity = admissions("3001");
        waitForText(activity, "空腹血糖 9-11 mmol/L");
        click(activity, R.id.activityHospitalRecord_ll_date);
        // The date list lives in the latest popup window the application opened, not in the
        // activity's own view tree.
        ListView dates = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popAdmissionAssessDate_lv_date);
        tapRow(dates, "2026-06-10");
        // Seeing 血糖波动 shows the second admission's history has replaced the first one's.
        waitForText(activity, "血糖波动");
        assertEquals("2026-06-10", ((TextView) activity.findViewById(R.id.activityHospitalRecord_tv_date)).getText().toString());
    }

    @Test
    public void aPatientNeverAdmittedSeesNoRecord() throws Exception {
        HospitalRecordActivity activity = admissions("3002");
        waitFor(() -> activity.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        // With no admission, the date selector is hidden, so no other date can be chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.activityHospitalRecord_ll_date).getVisibility());
    }

    @Test
    public void aPatientNeverAdmittedCanStillOpenATab() throws Exception {
        HospitalRecordActivity activity = admissions("3002");
        waitFor(() -> activity.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        click(activity, R.id.rb_drug);
        // Even with no admission loaded, a tab still opens and shows the empty-data text.
        waitForText(activity, "暂无数据");
    }

    @Test
    public void checksListOnlyTheTypeItsLabelShows() throws Exception {
        HospitalRecordActivity activity = admissions("3001");
        waitForText(activity, "空腹血糖 9-11 mmol/L");
        click(activity, R.id.rb_assist_checkup);
        TextView label = (TextView) activity.findViewById(R.id.fragmentAssistCheckup_tv_option);
        // Both conditions must hold: the label reads 检验 and a lab row is visible. Only then is the
        // list known to be the filtered one before 胸部X线 is checked for absence.
        waitFor(() -> "检验".equals(label.getText().toString()) && findText(activity.getWindow().getDecorView(), "糖化血红蛋白") != null);
        // Running pending main-looper work first means a late imaging row would already be in the
        // tree when assertNull looks.
        idle();
        assertNull(findText(activity.getWindow().getDecorView(), "胸部X线"));
    }

    private static void openCheck(HospitalRecordActivity activity, String name) {
        // findText returns the text view itself. Its parent is the row, and the tap goes to that
        // row's ll_dialog_box. If no visible text matches, findText returns null and the cast call
        // throws NullPointerException.
        Touch.tap(((View) findText(activity.getWindow().getDecorView(), name).getParent()).findViewById(R.id.ll_dialog_box));
    }

    @Test
    public void checksOfEachTypeOpenTheirResultsOrTheirImagesFullSize() throws Exception {
        HospitalRecordActivity activity = admissions("3001");
        waitForText(activity, "空腹血糖 9-11 mmol/L");
        click(activity, R.id.rb_assist_checkup);
        waitForText(activity, "糖化血红蛋白");
        openCheck(activity, "糖化血红蛋白");
        AssistCheckupDetailActivity lab = startNext(activity, AssistCheckupDetailActivity.class);
        waitForText(lab, "HbA1c");
        waitForText(lab, "4.0-6.0");

        // The tap goes back to the admission screen, which stays live alongside the detail screen
        // started from it.
        click(activity, R.id.fragmentAssistCheckup_ll_option);
        ListView types = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_time);
        // Choosing 影像 swaps the list to imaging checks, so 胸部X线 becomes findable.
        tapRow(types, "影像");
        waitForText(activity, "胸部X线");
        openCheck(activity, "胸部X线");
        AssistCheckupDetailActivity imaging = startNext(activity, AssistCheckupDetailActivity.class);
        ListView images = (ListView) imaging.findViewById(R.id.lv_img_list);
        // The adapter can be set only after the detail has loaded. The wait needs exactly one
        // image before row 0 is tapped.
        waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 1);
        Touch.tapRow(images, 0);
        // full size, saved from the long-press menu
        DisplaySinglePicActivity picture = startNext(imaging, DisplaySinglePicActivity.class);
        View image = ((ViewGroup) picture.findViewById(R.id.lin_single_pic)).getChildAt(0);
        // Polls until the full-size view reports a shown image, so the long-press acts on a loaded
        // picture.
        waitFor(() -> ViewPagerActivityTest.shown(image) != null);
        File saved = app().getExternalCacheDir();
        // Files are counted before saving, and the save must add exactly one: for example, 3 files
        // before means 4 after.
        int before = saved.list().length;
        Touch.longPress(image);
        Touch.tap(Screens.text(shadowOf(app()).getLatestPopupWindow().getContentView(), "保存图片"));
        assertEquals(before + 1, saved.list().length);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
    }
}
