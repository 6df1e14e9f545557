/*
 * Tests the workbench function settings, opened from the workbench's last cell. The choosable grid
 * opens its functions' pages. In edit mode, functions are added, removed and dragged into a new
 * order, then saved to the cache under localChooseListKey and shown again on the workbench.
 * openSettings logs in and keeps the MainActivity controller in a static field, so a test can
 * pause and resume it later. It then builds the settings activity from the intent the workbench
 * started.
 */
package com.lorletor.doctor.workbench;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.activity.WebViewActivity;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.patient.patient.ChargePatientActivity;
import com.lorletor.doctor.workbench.bean.TaskRemind;
import com.lorletor.draggridview.draggridview.DragGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EditFunActivityTest extends WorkbenchTestBase {

    private static String codes(List<TaskRemind> reminds) {
        // Joins the function codes with spaces and trims the end; items with codes a and b give "a
        // b".
        StringBuilder codes = new StringBuilder();
        for (TaskRemind remind : reminds) {
            codes.append(remind.functionCode).append(' ');
        }
        return codes.toString().trim();
    }

    private static View child(GridView grid, String name) {
        // Only laid-out children are searched, so the cell must be on screen; a miss fails the
        // test with the name.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.FunctionItem_tvFunctionName)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Set by each openSettings and used later to pause and resume the same workbench.
     */
    private static ActivityController<MainActivity> main;

    /** the names the grid shows, in order */
    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        // Each item's view is built from the adapter, so cells that are not laid out are counted
        // too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.FunctionItem_tvFunctionName)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    /** the function settings, opened from the workbench's 设置 */
    private static EditFunActivity openSettings() throws Exception {
        login("100001");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        GridView workbench = main.get().findViewById(R.id.WorkFragment_gvFunctions);
        waitFor(() -> workbench.getCount() == 7);
        // Cell 6 is the last of the 7.
        Touch.tapRow(workbench, 6);
        Intent next = nextStarted(main.get());
        assertEquals(EditFunActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EditFunActivity.class, next).setup().get();
    }

    @Test
    public void announcementBoardOpensItsPage() throws Exception {
        EditFunActivity edit = openSettings();
        GridView choosable = edit.findViewById(R.id.activityEditFun_dg_chooseable);
        Touch.tap(child(choosable, "公告"));
        Intent page = nextStarted(edit);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The page loads with the user's id 1001 and an empty type.
        assertEquals("https://127.0.0.1:18088/h5//ggc/ggc.htm?userId=1001&type=",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // the charged patients' list is offered too, and opens
        Touch.tap(child(choosable, "收费用户"));
        assertEquals(ChargePatientActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
    }

    @Test
    public void settingsAddRemoveAndReorderTheWorkbenchFunctions() throws Exception {
        EditFunActivity edit = openSettings();
        DragGridView home = edit.findViewById(R.id.activityEditFun_dg_had);
        GridView choosable = edit.findViewById(R.id.activityEditFun_dg_chooseable);
        TextView editButton = edit.findViewById(R.id.ViewHeadBar_tvRight);
        // The first tap enters edit mode, where each cell's right-corner view adds or removes it.
        Touch.tap(editButton);
        Touch.tap(child(choosable, "公告").findViewById(R.id.FunctionItem_llRightView));
        // 随访 is removed from the home grid.
        Touch.tap(child(home, "随访").findViewById(R.id.FunctionItem_llRightView));
        // on the second row (医生关怀 公告), a long press picks 公告 up and the finger drags it onto 医生关怀
        View dragged = child(home, "公告");
        View target = child(home, "医生关怀");
        Touch.drag(dragged, target.getLeft() - dragged.getLeft(), target.getTop() - dragged.getTop(), 800);
        // the moved cells' animation (300 ms) ends, and with it the reorder
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The second tap leaves edit mode and saves the choice.
        Touch.tap(editButton);

        ArrayList<TaskRemind> saved = CacheHelper.get(UserPrefKeys.localChooseListKey, new ArrayList<TaskRemind>());
        // Seven codes, with 公告 (noticeWindow) now before 医生关怀 (solicitude) after the drag, and
        // more still last.
        assertEquals("testAlert appoint userSchedule advice noticeWindow solicitude more", codes(saved));

        // back on the workbench, the saved grid shows
        Touch.tap(edit.findViewById(R.id.ViewHeadBar_ivLeft));
        // Pausing and resuming is expected to make the workbench grid show the saved list.
        main.pause().resume();
        assertEquals("预警 约诊 自定义任务 用药建议 公告 医生关怀 设置", names(main.get().findViewById(R.id.WorkFragment_gvFunctions)));
    }
}
