/*
 * Opens the rounds task screen and checks its pending tab: it has one row, the pending radio
 * button shows that count, and the row's button opens the fill-in form for that record. It then
 * switches to the all tab, which must show five rows.
 */
package com.lorletor.doctor.wardRound.fragment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.healthcenter.HealthScreens;
import com.lorletor.doctor.workbench.ChaFangWebViewActivity;
import com.lorletor.doctor.workbench.TaskActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RoundTaskListFragmentTest extends AppTestBase {

    private static ListView rows(TaskActivity tasks) {
        // The pull-to-refresh wrapper holds the real ListView, which carries the adapter and rows.
        return ((PullToRefreshListView) tasks.findViewById(R.id.plv_pulllist)).getRefreshableView();
    }

    private static boolean shows(ListView list, int count) {
        // Footer views count in the adapter, so they are subtracted to leave data rows only; with
        // no adapter yet, nothing matches.
        return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count;
    }

    @Test
    public void pendingRoundTasksAreListedAndOpenTheirForm() throws Exception {
        StaffSession.signIn(server.store, "100001");
        TaskActivity tasks = HealthScreens.openTasks("rounds");
        ListView list = rows(tasks);
        waitFor(() -> shows(list, 1));
        assertEquals("待处理（1）", ((RadioButton) tasks.findViewById(R.id.rb_part)).getText().toString());

        Touch.tap(Touch.row(list, 0).findViewById(R.id.btn_seeFlup));
        Intent form = nextStarted(tasks);
        assertEquals(ChaFangWebViewActivity.class.getName(), form.getComponent().getClassName());
        // The form URL is RECORD_FILL_URL followed directly by the record id 5003 and the patient
        // id 3003, passed as the "url" extra.
        assertEquals(ApiConfig.RECORD_FILL_URL + "recordId=5003&userId=3003", form.getStringExtra("url"));

        Touch.tap(tasks.findViewById(R.id.rb_all));
        // The all tab is expected to put a different ListView in place, so rows(tasks) is read
        // again and compared with the old list before its rows are counted.
        waitFor(() -> rows(tasks) != list && shows(rows(tasks), 5));
    }
}
