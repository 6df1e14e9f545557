/*
 * Checks the workbench dashboard on the main screen. The account decides which of two count
 * layouts shows, and the name, title, counts and function grid must match the seeded data. Tile
 * counts must agree with the lists they open, a pull-down must reload patients and counts after
 * the server data changes, and a saved function grid must be merged with the server's list on the
 * next start. workbench() builds the main screen and waits until the grid and the income are
 * filled.
 */
package com.lorletor.doctor.workbench.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.patient.PatientTestBase;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.patient.patient.ChargePatientActivity;
import com.lorletor.doctor.widget.pulltorefresh.PullRefreshLayout;
import com.lorletor.doctor.workbench.RuzuActivity;
import com.lorletor.doctor.workbench.WorkbenchTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class WorkFragment2Test extends WorkbenchTestBase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        // Passing null as the convertView builds a fresh row for each tile; names are joined with
        // spaces and trim drops the trailing one, so the result compares with a single string.
        for (int i = 0; i < grid.getCount(); i++) {
            names.append(text(grid.getAdapter().getView(i, null, grid), R.id.FunctionItem_tvFunctionName)).append(' ');
        }
        return names.toString().trim();
    }

    private static MainActivity workbench() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = main.findViewById(R.id.WorkFragment_gvFunctions);
        // Waits on both the grid and the income so that neither is read before it is filled.
        waitFor(() -> grid.getCount() > 1 && !text(main.findViewById(R.id.layout_type1), R.id.WorkFragment_tvInCome).isEmpty());
        return main;
    }

    @Test
    public void dashboardShowsTheDoctorsCountsAndFunctions() throws Exception {
        login("100001");
        MainActivity main = workbench();
        GridView grid = main.findViewById(R.id.WorkFragment_gvFunctions);
        View counts = main.findViewById(R.id.layout_type1);
        // Account 100001 gets the first count layout, so the second stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layout_type2).getVisibility());
        assertEquals("张明", text(main.getWindow().getDecorView(), R.id.WorkFragment_tvUserName));
        assertEquals("首席专家", text(main.getWindow().getDecorView(), R.id.WorkFragment_tvStaffType));
        assertEquals("1", text(counts, R.id.WorkFragment_tvChargeCount));
        assertEquals("1", text(counts, R.id.WorkFragment_tvFreeCount));
        assertEquals("120", text(counts, R.id.WorkFragment_tvInCome));
        assertEquals("预警 约诊 随访 自定义任务 用药建议 医生关怀 设置", names(grid));
        // The first tile's badge shows the doctor's two alerts.
        assertEquals("2", text(grid.getAdapter().getView(0, null, grid), R.id.FunctionItem_tvUnRead));
    }

    @Test
    public void healthAdviserSeesTheSecondLayoutWithTheBlocCount() throws Exception {
        login("100002");
        // 赵敏 joined on last week's Sunday, 陈建国 today
        Calendar sunday = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday, so (day + 5) % 7 is the number of
        // days since Monday; going back that many plus one lands on the Sunday before this week's
        // Monday. On a Wednesday (4): (4 + 5) % 7 = 2, back 3 days; on a Sunday (1): 6, back 7
        // days.
        sunday.add(Calendar.DATE, -((sunday.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 1);
        server.store.patients.get(3).put("joinDate", new SimpleDateFormat("yyyy-MM-dd").format(sunday.getTime()));
        server.store.patients.get(0).put("joinDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View counts = main.findViewById(R.id.layout_type2);
        // The wait on the second layout's count also ensures its data has loaded before the other
        // counts are read.
        waitFor(() -> "1".equals(text(counts, R.id.WorkFragment_tvJituCount)));
        assertEquals(View.GONE, main.findViewById(R.id.layout_type1).getVisibility());
        assertEquals("健康顾问", text(main.getWindow().getDecorView(), R.id.WorkFragment_tvStaffType));
        assertEquals("1", text(counts, R.id.WorkFragment_tvChargeCount));
        assertEquals("1", text(counts, R.id.WorkFragment_tvFreeCount));
        // the 收费 tile counts the rows of the list it opens
        Touch.tap(counts.findViewById(R.id.ll_shoufei));
        ChargePatientActivity charge = Robolectric.buildActivity(ChargePatientActivity.class, nextStarted(main)).setup().get();
        PatientTestBase.settle(() -> text(charge.getWindow().getDecorView(), R.id.tv_patient_num).length() > 0);
        // The charge list's total label "共n人" must carry the same number as the tile.
        assertEquals("共" + text(counts, R.id.WorkFragment_tvChargeCount) + "人", text(charge.getWindow().getDecorView(), R.id.tv_patient_num));
        // and the 入组 tile the rows of its list
        Touch.tap(counts.findViewById(R.id.ll_ruzu));
        RecyclerView joined = Robolectric.buildActivity(RuzuActivity.class, nextStarted(main)).setup().get().findViewById(R.id.recyclerview);
        PatientTestBase.settle(() -> joined.getAdapter() != null);
        // The tile's count must equal the number of rows the list shows.
        assertEquals(text(counts, R.id.WorkFragment_tvNewCount), String.valueOf(joined.getAdapter().getItemCount()));
    }

    @Test
    public void pullingDownReloadsThePatientsAndTheirCounts() throws Exception {
        login("100001");
        MainActivity main = workbench();
        for (JSONObject patient : server.store.patients) {
            if (patient.getInt("userId") == 3002) {
                // Patient 3002 is changed on the server after the first load, so only a reload can
                // show it: the income goes from 120 to 320 (120 + 200) and the charge count from 1
                // to 2.
                patient.put("classify", 2).put("paymentType", 1).put("orderMoney", 200.0);
            }
        }
        PullRefreshLayout pull = main.findViewById(R.id.WorkFragment_swipeRefreshLayout);
        GridView grid = main.findViewById(R.id.WorkFragment_gvFunctions);
        // Lays the grid out first so that its height is measured before the drag.
        Touch.relayout(grid);
        int gridHeight = grid.getHeight();
        // Drags 560 pixels down from the grid, far enough to start a refresh.
        Touch.drag(grid, 0, 560);
        // the header's background stretches while pulled and is back at its height once released
        Touch.relayout(grid);
        assertEquals(gridHeight, grid.getHeight());
        assertEquals(true, pull.isRefreshing());
        // the layout calls its listener when the spinner's view animation ends, an end Robolectric
        // does not draw: hand the refresh to the workbench as the layout does then
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorkFragment2) {
                ((WorkFragment2) fragment).onRefresh();
            }
        }
        // This toast appears when the patient reload starts.
        waitFor(() -> "正在更新患者信息".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "320".equals(text(main.findViewById(R.id.layout_type1), R.id.WorkFragment_tvInCome)));
        assertEquals("2", text(main.findViewById(R.id.layout_type1), R.id.WorkFragment_tvChargeCount));
        // The reloaded patients are stored in the local LitePal table, three rows for this doctor,
        // and the spinner must have stopped.
        waitFor(() -> DataSupport.findAll(PatientWithFilte.class).size() == 3 && !pull.isRefreshing());
    }

    @Test
    public void savedGridTakesNewFixedFunctionsAndDropsWithdrawnOnes() throws Exception {
        login("100001");
        // The first start saves the grid, so the server changes below can only show on the second
        // start.
        workbench();
        // Changes the status of two entries in the server's function list; against the first
        // start, the expected grid gains "健康课堂" and loses "用药建议".
        held().functions.getJSONObject(15).put("status", "0");
        held().functions.getJSONObject(4).put("status", "3");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = again.findViewById(R.id.WorkFragment_gvFunctions);
        // The grid fills after the functions load, so the wait is on the newly added name.
        waitFor(() -> names(grid).contains("健康课堂"));
        assertEquals("预警 约诊 健康课堂 随访 自定义任务 医生关怀 设置", names(grid));
    }
}
