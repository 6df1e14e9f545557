/*
 * Exercises the assessment task list for doctor 100001. The default tab lists one task, and its
 * button opens the report in WebViewActivity with type=2 in the URL. After the doctor is granted
 * JDPG_4_VIEW, the all tab lists a done task that has no button; tapping its row opens the report
 * with type=3.
 */
package com.lorletor.doctor.healthcenter.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.WebViewActivity;
import com.lorletor.doctor.workbench.TaskActivity;

import org.junit.Before;
import org.junit.Test;

import static com.lorletor.doctor.healthcenter.HealthScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AssessmentTaskListFragmentTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn(server.store, "100001");
    }

    @Test
    public void taskToSumUpOpensTheEditableReport() throws Exception {
        TaskActivity activity = openTasks("evaluate");
        ListView list = loadedList(activity.getWindow().getDecorView(), 1);
        assertEquals("已填写（1）", text(activity.getWindow().getDecorView(), R.id.rb_part));
        View row = row(list, 0);
        assertEquals("糖尿病阶段评估", text(row, R.id.tv_record_name));
        assertEquals("（男|62|2型糖尿病）", text(row, R.id.tv_patientSexAge));

        Touch.tap(row.findViewById(R.id.btn_seeFlup));
        Intent next = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The URL is also the assertion message, so a failure shows the URL that was actually
        // built.
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("assessment_report.htm?recordId=AR9001&operatorUserId=1001&type=2"));
    }

    @Test
    public void allTabShowsDoneTasksWhichOpenReadOnlyWithTheViewRight() throws Exception {
        // The permission goes into the seeded account and the login is repeated, because logIn
        // copies the account's permissions into the session only when it runs.
        server.store.account("logonAcct", "100001").getJSONObject("permissions").put("JDPG_4_VIEW", "Y");
        logIn(server.store, "100001");
        TaskActivity activity = openTasks("evaluate");
        Touch.tap(activity.findViewById(R.id.rb_all));
        // After the tab switch, the list is taken from the fragment now in fl_bottom, since a
        // lookup over the whole window could find the first tab's list.
        ListView list = loadedList(((android.view.ViewGroup) activity.findViewById(R.id.fl_bottom)).getChildAt(0), 2);
        View done = row(list, 1);
        // The second row is the done task, and it offers no button, only a row tap.
        assertEquals(View.GONE, done.findViewById(R.id.btn_seeFlup).getVisibility());
        Touch.tap(done);
        assertTrue(nextStarted(activity).getStringExtra("url").endsWith("recordId=AR9002&operatorUserId=1001&type=3"));
    }
}
