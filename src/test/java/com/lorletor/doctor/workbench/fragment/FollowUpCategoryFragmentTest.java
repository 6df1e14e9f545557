/*
 * Walks from the workbench grid into the follow-up task screen and checks its pending and all tabs
 * against the seeded records. The grid badge must match the pending count, and a filled record
 * opens its detail page. An unfilled record has no view button, and a replied one is refused for
 * lack of permission.
 */
package com.lorletor.doctor.workbench.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.WorkbenchTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class FollowUpCategoryFragmentTest extends WorkbenchTestBase {

    private static int rows(ListView list) {
        // Returns -1 while no adapter is set, so a wait for a row count cannot pass before data is
        // bound; the pull-to-refresh list's footer views are subtracted so that only record rows
        // count.
        return list.getAdapter() == null ? -1 : list.getCount() - list.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void followUpRecordsAreReviewedFromTheWorkbench() throws Exception {
        login("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView workbench = main.findViewById(R.id.WorkFragment_gvFunctions);
        // This account gets seven function tiles; the third one is the follow-up tile.
        waitFor(() -> workbench.getCount() == 7);
        // The badge is read before tapping so that the workbench's own count can later be compared
        // with the tab's pending count.
        String badge = text(workbench.getAdapter().getView(2, null, workbench), R.id.FunctionItem_tvUnRead);
        Touch.tapRow(workbench, 2);
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, nextStarted(main)).setup().get();
        final ListView list = ((PullToRefreshListView) task.findViewById(R.id.plv_record)).getRefreshableView();
        waitFor(() -> rows(list) == 1);
        assertEquals("待处理（1）", ((RadioButton) task.findViewById(R.id.rb_part)).getText().toString());
        assertEquals("1", badge);
        View filled = Touch.row(list, 0);
        assertEquals("糖尿病随访表", text(filled, R.id.tv_record_name));
        assertEquals("陈建国", text(filled, R.id.tv_flupPatient));
        assertEquals("已填写", text(filled, R.id.tv_flupStatus));
        Touch.tap(filled.findViewById(R.id.btn_seeFlup));
        Intent page = nextStarted(task);
        // The detail URL appends recordId 501 and staffId 2001 to the survey record base.
        assertEquals(ApiConfig.SURVEY_RECORD_DETAIL_URL + "&recordId=501&staffId=2001", page.getStringExtra("url"));

        Touch.tap(task.findViewById(R.id.rb_all));
        idle();
        Fragment allTab = null;
        // The task screen holds one fragment per tab; the loop keeps the last
        // FollowUpCategoryFragment that is not hidden, which after tapping the all tab is that
        // tab's fragment.
        for (Fragment fragment : task.getSupportFragmentManager().getFragments()) {
            allTab = fragment instanceof FollowUpCategoryFragment && !fragment.isHidden() ? fragment : allTab;
        }
        final ListView all = ((PullToRefreshListView) allTab.getView().findViewById(R.id.plv_record)).getRefreshableView();
        waitFor(() -> rows(all) == 3);
        assertEquals("未填写", text(all.getAdapter().getView(0, null, all), R.id.tv_flupStatus));
        // An unfilled record has nothing to view, so its button is gone rather than disabled.
        assertEquals(View.GONE, all.getAdapter().getView(0, null, all).findViewById(R.id.btn_seeFlup).getVisibility());
        // a replied record is viewed with the VIEW permission of its status, which this doctor lacks
        View replied = Touch.row(all, 2);
        assertEquals("已回复", text(replied, R.id.tv_flupStatus));
        Touch.tap(replied.findViewById(R.id.btn_seeFlup));
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
    }
}
