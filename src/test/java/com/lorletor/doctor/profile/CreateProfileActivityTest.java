/*
 * Drives the archive tasks from the workbench: choosing a disease template, saving a diagnosis,
 * sending the archive to a doctor, a doctor building its report, and refusing a one-character
 * diagnosis. Before each test, the doctor account logs in and report AR3003 is set back to status
 * "3". This is needed because the archive service keeps its reports for the whole class.
 * openArchive finds a task row by patient name, taps its open button and builds
 * CreateProfileActivity from the started intent. Tests fetch a report object and poll it, because
 * the app's requests change it after the fetch.
 */
package com.lorletor.doctor.profile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.profile.view.TemplateChooseDialog;
import com.lorletor.doctor.workbench.TaskActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ArchiveService;

import static com.lorletor.doctor.healthcenter.HealthScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: text takes its size on the phone, so the 4-item archive runs past the screen as it does there */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateProfileActivityTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn(server.store, "100001");
        // the stand-in lives through the class: the report one test builds is back in the doctor's pending tasks for the next
        ArchiveService.of(server.store).report("AR3003").put("status", "3");
    }

    /** the patient's archive from the workbench's archive tasks (the row's 打开档案) */
    static CreateProfileActivity openArchive(String patient) throws Exception {
        TaskActivity tasks = openTasks("archives");
        ListView list = loadedList(tasks.getWindow().getDecorView(), -1);
        // Footer views are left out of the count, so only task rows are checked.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            if (patient.equals(text(row(list, i), R.id.tv_flupPatient))) {
                Touch.tap(row(list, i).findViewById(R.id.btn_seeFlup));
                return Robolectric.buildActivity(CreateProfileActivity.class, nextStarted(tasks)).setup().get();
            }
        }
        // Fails the test when no task row shows the given patient.
        throw new AssertionError("no archive task of " + patient);
    }

    @Test
    public void archiveTaskGetsADiseaseTemplateAndItsAssessmentItems() throws Exception {
        TaskActivity tasks = openTasks("archives");
        ListView list = loadedList(tasks.getWindow().getDecorView(), -1);
        View first = row(list, 0);
        assertEquals("陈建国", text(first, R.id.tv_flupPatient));
        assertEquals("待选病种", text(first, R.id.tv_flupStatus));
        Touch.tap(first.findViewById(R.id.btn_seeFlup));
        Intent next = nextStarted(tasks);
        assertEquals(CreateProfileActivity.class.getName(), next.getComponent().getClassName());

        final CreateProfileActivity archive = Robolectric.buildActivity(CreateProfileActivity.class, next).setup().get();
        // The archive counts as loaded once its id field shows DA3001.
        waitFor(() -> "DA3001".equals(text(archive, R.id.ActivityCreateProfile_tv_profileId)));
        Touch.tap(archive.findViewById(R.id.ActivityCreateProfile_rl_chooseDisease));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TemplateChooseDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog content's first child wraps the disease and template lists; child 1 is the
        // template list.
        ViewGroup diseasesAndTemplates = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ListView templates = (ListView) diseasesAndTemplates.getChildAt(1);
        assertEquals("糖尿病建档模板", templates.getAdapter().getItem(0));
        Touch.tapRow(templates, 0);
        // Takes the first view whose text is "确定" and taps it to confirm the template.
        Touch.tap(withText(dialog, "确定").get(0));

        final JSONObject report = ArchiveService.of(server.store).report("AR3001");
        waitFor(() -> withText(archive.getWindow().getDecorView(), "糖尿病一般情况评估").size() > 0);
        // Choosing the template stores it on report AR3001 and sets the report's status to "2"
        // with 4 items.
        assertEquals("AT11", report.getString("templateId"));
        assertEquals("2", report.getString("status"));
        assertEquals(4, report.getJSONArray("items").length());
        assertEquals("糖尿病建档模板", text(archive, R.id.ActivityCreateProfile_tv_templateName));

        // the 4 items run past the screen: the page scrolls to 提交给医生 and to the diagnosis' 确定 above it
        Touch.tap(Touch.inView(archive.findViewById(R.id.FragmentAssessment_btn_submit)));
        // its assessments are not filled in yet: a notice asks for them instead of the doctors
        View notice = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(archive.getString(R.string.profile_noticeFillAssessment), text(notice, R.id.tv_pop_hint));
        Touch.tap(notice.findViewById(R.id.tv_sure));
        ((EditText) archive.findViewById(R.id.FragmentAssessment_et_assessmentContent)).setText("2型糖尿病");
        Touch.tap(Touch.inView(archive.findViewById(R.id.FragmentAssessment_tv_edit)));
        waitFor(() -> "2型糖尿病".equals(report.getJSONArray("items").getJSONObject(3).getString("reportComments")));
    }

    @Test
    public void filledArchiveGetsItsDiagnosisAndIsSentToADoctor() throws Exception {
        final CreateProfileActivity archive = openArchive("刘秀英");
        waitFor(() -> archive.findViewById(R.id.FragmentAssessment_et_assessmentContent) != null);
        ((EditText) archive.findViewById(R.id.FragmentAssessment_et_assessmentContent)).setText("原发性高血压2级");
        // Saving replaces the content view with a new one, so the test waits for a different
        // instance rather than for its text.
        final View unsaved = archive.findViewById(R.id.FragmentAssessment_tv_assessmentContent);
        Touch.tap(archive.findViewById(R.id.FragmentAssessment_tv_edit));
        final JSONObject report = ArchiveService.of(server.store).report("AR3002");
        waitFor(() -> archive.findViewById(R.id.FragmentAssessment_tv_assessmentContent) != unsaved);
        assertEquals("原发性高血压2级", text(archive, R.id.FragmentAssessment_tv_assessmentContent));
        // Saving the diagnosis sets item 1's status to "2".
        assertEquals("2", report.getJSONArray("items").getJSONObject(1).getString("status"));

        assertEquals("提交给医生", text(archive, R.id.FragmentAssessment_btn_submit));
        Touch.tap(archive.findViewById(R.id.FragmentAssessment_btn_submit));
        assertEquals("张明", chooseFirstDoctor());
        // Submitting closes the screen and records status "3" with the chosen doctor's id.
        waitFor(archive::isFinishing);
        assertEquals("3", report.getString("status"));
        assertEquals("1001", report.getString("doctorId"));
    }

    @Test
    public void doctorBuildsTheReportOfAnArchiveSentToHim() throws Exception {
        final CreateProfileActivity archive = openArchive("王磊");
        // Because @Before resets the report to status "3", the button offers 生成报告.
        waitFor(() -> archive.findViewById(R.id.FragmentAssessment_btn_submit) != null
                && "生成报告".equals(text(archive, R.id.FragmentAssessment_btn_submit)));
        assertEquals("2型糖尿病，血糖控制欠佳", text(archive, R.id.FragmentAssessment_tv_assessmentContent));
        Touch.tap(archive.findViewById(R.id.FragmentAssessment_btn_submit));
        waitFor(archive::isFinishing);
        assertEquals(archive.getString(R.string.profile_reportSuccess), ShadowToast.getTextOfLatestToast());
        // Building the report moves AR3003 to status "4".
        assertEquals("4", ArchiveService.of(server.store).report("AR3003").getString("status"));
    }

    @Test
    public void aDiagnosisOfOneCharacterIsRefusedBeforeAnyRequest() throws Exception {
        final CreateProfileActivity archive = openArchive("王磊");
        waitFor(() -> archive.findViewById(R.id.FragmentAssessment_tv_edit) != null);
        // The first tap enters edit mode, and the second, after typing, tries to save.
        Touch.tap(archive.findViewById(R.id.FragmentAssessment_tv_edit));
        ((EditText) archive.findViewById(R.id.FragmentAssessment_et_assessmentContent)).setText("糖");
        Touch.tap(archive.findViewById(R.id.FragmentAssessment_tv_edit));
        assertEquals(archive.getString(R.string.profile_noticeTextLength), ShadowToast.getTextOfLatestToast());
        // Waits 300 ms and idles, so any request would have arrived; the stored comment is still
        // the earlier text.
        Thread.sleep(300);
        idle();
        assertEquals("2型糖尿病，血糖控制欠佳", ArchiveService.of(server.store).report("AR3003").getJSONArray("items")
                .getJSONObject(1).getString("reportComments"));
    }
}
