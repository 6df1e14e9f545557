/*
 * Checks the health report task list for doctor 100001. Three pending reports are listed, and a
 * report's button opens summarize.htm in WebViewActivity with the report, staff and patient ids in
 * the URL. For the reports awaiting confirmation, the button on row 2 is refused with a
 * no-permission toast and starts nothing, while the button on row 1 opens HR3002.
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
import org.robolectric.shadows.ShadowToast;

import static com.lorletor.doctor.healthcenter.HealthScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HealthReportListFragmentTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn(server.store, "100001");
    }

    @Test
    public void pendingReportOpensItsSummaryPage() throws Exception {
        TaskActivity activity = openTasks("healthyReport");
        ListView list = loadedList(activity.getWindow().getDecorView(), 3);
        assertEquals("待处理（3）", text(activity.getWindow().getDecorView(), R.id.rb_part));
        View row = row(list, 0);
        assertEquals("陈建国", text(row, R.id.tv_flupPatient));
        assertEquals("血糖控制欠佳", text(row, R.id.tv_record_name));
        assertEquals("制定报告", text(row, R.id.btn_seeFlup));

        Touch.tap(row.findViewById(R.id.btn_seeFlup));
        Intent next = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        // Only this part of the URL is checked: report HR3001, staff user 1001, staff 2001 and
        // patient 3001.
        assertTrue(url, url.contains("summarize.htm?&healthyReportId=HR3001&staffUserId=1001&staffId=2001&userId=3001"));
    }

    @Test
    public void aReportToConfirmOpensOnlyForItsSummarizer() throws Exception {
        TaskActivity activity = openTasks("healthyReport");
        ListView list = loadedList(activity.getWindow().getDecorView(), 3);
        // Row 2's report may not be opened by this doctor, so the tap gives only the toast.
        Touch.tap(row(list, 2).findViewById(R.id.btn_seeFlup));
        assertEquals(activity.getString(R.string.no_user_permission), ShadowToast.getTextOfLatestToast());
        // A null here shows the refused tap started no screen, so the next tap's intent is the
        // only one queued.
        assertNull(nextStarted(activity));
        Touch.tap(row(list, 1).findViewById(R.id.btn_seeFlup));
        assertTrue(nextStarted(activity).getStringExtra("url").contains("healthyReportId=HR3002"));
    }
}
