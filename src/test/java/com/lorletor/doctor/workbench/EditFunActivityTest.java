package com.lorletor.doctor.workbench;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.doctor.R;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.activity.WebViewActivity;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.workbench.bean.TaskRemind;
import com.lorletor.draggridview.draggridview.DragGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EditFunActivityTest extends WorkbenchTestBase {

    private static String codes(List<TaskRemind> reminds) {
        StringBuilder codes = new StringBuilder();
        for (TaskRemind remind : reminds) {
            codes.append(remind.functionCode).append(' ');
        }
        return codes.toString().trim();
    }

    private static View child(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.FunctionItem_tvFunctionName)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + name);
    }

    private static void touch(View view, int action, View at) {
        float x = at.getLeft() + at.getWidth() / 2f, y = at.getTop() + at.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** the function settings, opened from the workbench's 设置 */
    private static EditFunActivity openSettings() throws Exception {
        login("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView workbench = main.findViewById(R.id.WorkFragment_gvFunctions);
        waitFor(() -> workbench.getCount() == 7);
        workbench.performItemClick(null, 6, 6);
        Intent next = nextStarted(main);
        assertEquals(EditFunActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EditFunActivity.class, next).setup().get();
    }

    @Test
    public void announcementBoardOpensItsPage() throws Exception {
        EditFunActivity edit = openSettings();
        GridView choosable = edit.findViewById(R.id.activityEditFun_dg_chooseable);
        choosable.performItemClick(child(choosable, "公告"), choosable.indexOfChild(child(choosable, "公告")), 0);
        Intent page = nextStarted(edit);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(ApiConfig.BASE_URL + "/ggc/ggc.htm?userId=1001&type=",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void settingsAddRemoveAndReorderTheWorkbenchFunctions() throws Exception {
        EditFunActivity edit = openSettings();
        DragGridView home = edit.findViewById(R.id.activityEditFun_dg_had);
        GridView choosable = edit.findViewById(R.id.activityEditFun_dg_chooseable);
        TextView editButton = edit.findViewById(R.id.ViewHeadBar_tvRight);
        editButton.performClick();
        idle();
        child(choosable, "公告").findViewById(R.id.FunctionItem_llRightView).performClick();
        idle();
        child(home, "随访").findViewById(R.id.FunctionItem_llRightView).performClick();
        idle();
        // drag 用药建议 (third) onto the place of 自定义任务
        View dragged = child(home, "用药建议");
        View target = child(home, "自定义任务");
        touch(home, MotionEvent.ACTION_DOWN, dragged);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(home, MotionEvent.ACTION_MOVE, target);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(home, MotionEvent.ACTION_UP, target);
        idle();
        editButton.performClick();
        idle();

        ArrayList<TaskRemind> saved = CacheHelper.get(UserPrefKeys.localChooseListKey, new ArrayList<TaskRemind>());
        assertEquals("testAlert appoint advice userSchedule solicitude noticeWindow more", codes(saved));
    }
}
