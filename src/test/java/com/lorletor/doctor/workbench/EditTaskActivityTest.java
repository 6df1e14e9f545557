/*
 * Tests custom schedules as user 100001: adding one from the workbench's task list, the checks
 * that block a save, and editing and deleting through a schedule's detail. The schedule time is
 * set by turning the picker's date wheel one row with a slow drag built by hand. Each save is
 * checked on screen and in the server's held schedules, looked up by title. Task lists are
 * reloaded by pausing and resuming their controller.
 */
package com.lorletor.doctor.workbench;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: the time picker's wheels measure their rows by the font */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTaskActivityTest extends WorkbenchTestBase {

    @Before
    public void loggedIn() throws Exception {
        login("100001");
    }

    private static JSONObject schedule(String title) {
        // The first held schedule with the title, or null when none has it.
        for (JSONObject schedule : held().schedules) {
            if (title.equals(schedule.optString("scheduleTitle"))) {
                return schedule;
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        // Gives -1 while there is no adapter, so a wait for 0 or 1 rows cannot pass before the
        // first load; footer views are not counted as rows.
        return list.getAdapter() == null ? -1 : list.getCount() - list.getFooterViewsCount();
    }

    /** opens the time picker and turns its date wheel one day on */
    private static String pickNextDay(EditTaskActivity edit) {
        Touch.tap(edit.findViewById(R.id.ll_time));
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.ViewPickerTimer_wvYear);
        // Exact width 600 and unspecified height, so the measured height comes from the wheel's
        // own rows.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // the wheel shows 7 rows: one row up is the next day; it turns one row by a slow drag
        // (400 ms a half row), which Touch.drag's quick steps make a fling
        float x = 300, y = wheel.getMeasuredHeight() / 2f, step = wheel.getMeasuredHeight() / 7f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Half a row up at 400 ms, a full row at 800 ms, then release at 1200 ms.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, x, y - step / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_MOVE, x, y - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, x, y - step, 0));
        // Half a second on the looper lets the wheel settle on its row before submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Touch.tap(picker.findViewById(R.id.ViewPickerTimer_tvSubmit));
        return ((TextView) edit.findViewById(R.id.tv_time)).getText().toString();
    }

    @Test
    public void scheduleIsAddedFromTheWorkbench() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView workbench = main.findViewById(R.id.WorkFragment_gvFunctions);
        waitFor(() -> workbench.getCount() == 7);
        // Cell 3 opens the custom-task list.
        Touch.tapRow(workbench, 3);
        ActivityController<TaskActivity> tasks = Robolectric.buildActivity(TaskActivity.class, nextStarted(main)).setup();
        ListView list = ((PullToRefreshListView) tasks.get().findViewById(R.id.plv_pulllist)).getRefreshableView();
        waitFor(() -> rows(list) == 1);
        assertEquals("未过期（1）", ((RadioButton) tasks.get().findViewById(R.id.rb_part)).getText().toString());
        // The head bar's right button starts a new schedule in the editor.
        tapHeadRight(tasks.get());

        EditTaskActivity edit = Robolectric.buildActivity(EditTaskActivity.class, nextStarted(tasks.get())).setup().get();
        ((EditText) edit.findViewById(R.id.et_title)).setText("门诊坐诊");
        ((EditText) edit.findViewById(R.id.et_desc)).setText("内分泌科专家门诊");
        String time = pickNextDay(edit);
        // Only the first 10 characters, the yyyy-MM-dd date, are fixed; the rest depends on the
        // current time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)), time.substring(0, 10));
        Touch.tap(edit.findViewById(R.id.btn_save));
        waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The stored begin time equals the full time text shown on screen.
        assertEquals(time, schedule("门诊坐诊").getString("beginTime"));
        assertEquals("1001", schedule("门诊坐诊").getString("userId"));

        // Pausing and resuming is expected to reload the list, now with 2 rows.
        tasks.pause().resume();
        waitFor(() -> rows(list) == 2);
    }

    @Test
    public void scheduleNeedsTitleDescriptionAndALaterTime() throws Exception {
        // Started with no intent, so it is an empty new schedule.
        EditTaskActivity edit = Robolectric.buildActivity(EditTaskActivity.class).setup().get();
        Touch.tap(edit.findViewById(R.id.btn_save));
        assertEquals("标题或描述不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_title)).setText("门诊坐诊");
        ((EditText) edit.findViewById(R.id.et_desc)).setText("内分泌科专家门诊");
        Touch.tap(edit.findViewById(R.id.btn_save));
        // The default time is not after now, so a save with text still fails.
        assertEquals("任务时间必须大于当前时间", ShadowToast.getTextOfLatestToast());
        // Neither failed save stored the schedule.
        assertNull(schedule("门诊坐诊"));
    }

    @Test
    public void scheduleIsEditedAndDeletedFromItsDetail() throws Exception {
        // Opened directly with a title and the userSchedule type, not through the workbench.
        Intent intent = new Intent(app(), TaskActivity.class).putExtra("titleName", "自定义任务").putExtra("type", "userSchedule");
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) tasks.findViewById(R.id.plv_pulllist)).getRefreshableView();
        waitFor(() -> rows(list) == 1);
        Touch.tapRow(list, 0);
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, nextStarted(tasks)).setup().get();
        assertEquals("科室例会", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());

        Touch.tap(detail.findViewById(R.id.btn_edit));
        Intent editIntent = nextStarted(detail);
        EditTaskActivity edit = Robolectric.buildActivity(EditTaskActivity.class, editIntent).setup().get();
        // The editor is filled in from the detail's schedule.
        assertEquals("讨论慢病随访方案", ((EditText) edit.findViewById(R.id.et_desc)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_title)).setText("科室例会（改期）");
        pickNextDay(edit);
        Touch.tap(edit.findViewById(R.id.btn_save));
        waitFor(edit::isFinishing);
        // Delivers the editor's result to the detail, which is expected to update its title from
        // it.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("科室例会（改期）", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        // The same scheduleId 601 shows that the edit changed the existing schedule and did not
        // add one.
        assertEquals("601", schedule("科室例会（改期）").getString("scheduleId"));

        tapText(detail, "删除");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the delete.
        Touch.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The renamed schedule is gone from the server.
        assertNull(schedule("科室例会（改期）"));
    }
}
