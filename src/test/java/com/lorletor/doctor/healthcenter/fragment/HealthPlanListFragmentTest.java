package com.lorletor.doctor.healthcenter.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.healthcenter.DoctorSession;
import com.lorletor.doctor.healthcenter.healthplan.ChooseMoudleActivity;
import com.lorletor.doctor.workbench.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HealthPlanListFragmentTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        DoctorSession.logIn(server.store, "100001");
    }

    static TaskActivity openTasks(String type) {
        Intent intent = new Intent(app(), TaskActivity.class).putExtra("type", type).putExtra("titleName", "任务");
        return Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
    }

    /** the rows the list shows once loaded (without the loading footer) */
    static ListView loadedList(View root, int rows) throws Exception {
        final ListView list = ((PullToRefreshListView) root.findViewById(R.id.plv_pulllist)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        idle();
        return list;
    }

    /** row position of the list, as the list shows it */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pendingPlansAreListedWithCountsAndOneIsMade() throws Exception {
        TaskActivity activity = openTasks("healthyPlan");
        View screen = activity.getWindow().getDecorView();
        ListView list = loadedList(screen, 3);
        waitFor(() -> "待制定(1)".equals(text(screen, R.id.radioButton2)));
        assertEquals("全部(3)", text(screen, R.id.radioButton1));
        assertEquals("待处理（3）", text(screen, R.id.rb_part));
        View row = row(list, 0);
        assertEquals("陈建国", text(row, R.id.tv_flupPatient));
        assertEquals("制定计划", text(row, R.id.btn_seeFlup));

        row.findViewById(R.id.btn_seeFlup).performClick();
        Intent next = nextStarted(activity);
        assertEquals(ChooseMoudleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3001", next.getStringExtra("patientUserId"));
        assertEquals("HP3001", next.getStringExtra("healthPlanId"));
    }
}
