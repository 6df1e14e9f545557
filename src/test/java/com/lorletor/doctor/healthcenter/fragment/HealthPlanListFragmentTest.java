/*
 * Covers the health plan task list and its search screen. For doctor 100001 the tabs carry counts,
 * the rows show the patient and an action button, and the make-plan button starts
 * ChooseMoudleActivity with the patient and plan ids. For doctor 100002 the third tab is hidden
 * and only one plan is listed. The search screen narrows the doctor's plans to those matching a
 * patient-name keyword.
 */
package com.lorletor.doctor.healthcenter.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.healthcenter.healthplan.ChooseMoudleActivity;
import com.lorletor.doctor.workbench.HealthPlanSearchActivity;
import com.lorletor.doctor.workbench.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.lorletor.doctor.healthcenter.HealthScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HealthPlanListFragmentTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn(server.store, "100001");
    }

    @Test
    public void pendingPlansAreListedWithCountsAndOneIsMade() throws Exception {
        TaskActivity activity = openTasks("healthyPlan");
        View screen = activity.getWindow().getDecorView();
        ListView list = loadedList(screen, 3);
        // The count label is waited on by itself, not only the rows, before the other tab labels
        // are read.
        waitFor(() -> "待制定(1)".equals(text(screen, R.id.radioButton2)));
        assertEquals("全部(3)", text(screen, R.id.radioButton1));
        assertEquals("待处理（3）", text(screen, R.id.rb_part));
        View row = row(list, 0);
        assertEquals("陈建国", text(row, R.id.tv_flupPatient));
        // The first row is the pending plan, so its button reads 制定计划.
        assertEquals("制定计划", text(row, R.id.btn_seeFlup));

        Touch.tap(row.findViewById(R.id.btn_seeFlup));
        Intent next = nextStarted(activity);
        assertEquals(ChooseMoudleActivity.class.getName(), next.getComponent().getClassName());
        // Both ids travel as string extras, which the template chooser reads.
        assertEquals("3001", next.getStringExtra("patientUserId"));
        assertEquals("HP3001", next.getStringExtra("healthPlanId"));
    }

    @Test
    public void aDoctorWithoutTheConfirmRightHasNoTabForPlansToConfirm() throws Exception {
        // This second login replaces the @Before one, so the session holds 100002's info and
        // permissions.
        logIn(server.store, "100002");
        TaskActivity activity = openTasks("healthyPlan");
        View screen = activity.getWindow().getDecorView();
        ListView list = loadedList(screen, 1);
        waitFor(() -> "全部(1)".equals(text(screen, R.id.radioButton1)));
        // The third tab is removed with GONE, not just emptied, and the fourth tab still shows a
        // zero count.
        assertEquals(View.GONE, screen.findViewById(R.id.radioButton3).getVisibility());
        assertEquals("待调整(0)", text(screen, R.id.radioButton4));
        assertEquals("陈建国", text(row(list, 0), R.id.tv_flupPatient));
    }

    @Test
    public void searchFindsTheDoctorsPlansByPatientName() throws Exception {
        HealthPlanSearchActivity search = Robolectric.buildActivity(HealthPlanSearchActivity.class).setup().get();
        PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.plv_list);
        // The first load of three results is awaited before searching, so the later wait for one
        // row sees the search's answer and not the first load.
        loadedList(found, 3);
        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        // The field is given focus before the search action is sent.
        shadowOf(search).setCurrentFocus(keyword);
        keyword.setText("刘");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = loadedList(found, 1);
        assertEquals("刘秀英", text(row(list, 0), R.id.tv_flupPatient));
        // This plan's button reads 调整, unlike the pending plan's 制定计划.
        assertEquals("调整", text(row(list, 0), R.id.btn_seeFlup));
    }
}
