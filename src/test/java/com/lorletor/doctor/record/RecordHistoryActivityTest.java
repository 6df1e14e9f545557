package com.lorletor.doctor.record;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.ApiRequests;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Monitoring data: the record's data tab, an indicator's history, single results and the glucose record. */
public class RecordHistoryActivityTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        loggedIn();
    }

    private static ContentActivity record(String patient) {
        return start(ContentActivity.class, new Intent(app(), ContentActivity.class).putExtra("pageType", 16).putExtra("patientUserId", patient));
    }

    private static RecordHistoryActivity history(String patient, int type) {
        return start(RecordHistoryActivity.class, new Intent(app(), RecordHistoryActivity.class).putExtra("userId", patient).putExtra("type", type));
    }

    @Test
    public void trendsLeadToAnIndicatorsHistoryAndOneResult() throws Exception {
        ContentActivity record = record("3002");
        waitForText(record, "145/92");
        click(record, R.id.rb_all);
        final ListView charts = (ListView) record.findViewById(R.id.mlv_chart);
        waitFor(() -> charts.getChildCount() == 2);
        assertTrue(shadowOf((android.webkit.WebView) charts.getChildAt(0).findViewById(R.id.wv_chart)).getLastLoadedUrl().contains("userId=3002&dateType=2&kpiCode=XY"));
        charts.getChildAt(0).findViewById(R.id.ll_chart).performClick();

        RecordHistoryActivity history = startNext(record, RecordHistoryActivity.class);
        waitForText(history, "145/92");
        ListView rows = ((com.lorletor.core.ui.pullToRefresh.PullToRefreshListView) history.findViewById(R.id.ptr_record)).getRefreshableView();
        shadowOf(rows).performItemClick(0);
        XYResultActivity result = startNext(history, XYResultActivity.class);
        waitForText(result, "收缩压偏高，舒张压偏高");
        waitForText(result, "上午");
    }

    @Test
    public void timePeriodChartsStartOnTheFirstPeriodOfBloodPressureAndOfGlucose() throws Exception {
        ContentActivity record = record("3001");
        waitForText(record, "134/85");
        click(record, R.id.rb_divide);
        final ListView charts = (ListView) record.findViewById(R.id.mlv_chart);
        waitFor(() -> charts != null && charts.getChildCount() == 4);
        String bloodPressure = shadowOf((android.webkit.WebView) charts.getChildAt(0).findViewById(R.id.wv_chart)).getLastLoadedUrl();
        String glucose = shadowOf((android.webkit.WebView) charts.getChildAt(2).findViewById(R.id.wv_chart)).getLastLoadedUrl();
        assertTrue(bloodPressure, bloodPressure.endsWith("userId=3001&dateType=2&kpiCode=XY&testTimeId=1"));
        assertTrue(glucose, glucose.endsWith("userId=3001&dateType=2&kpiCode=XT&islegend=1&testTimeId=11"));
    }

    /** the values of the history's rows, as its list shows them */
    private static String values(RecordHistoryActivity history) {
        ListView rows = ((com.lorletor.core.ui.pullToRefresh.PullToRefreshListView) history.findViewById(R.id.ptr_record)).getRefreshableView();
        String values = "";
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount() - rows.getFooterViewsCount(); i++) {
            values += ((android.widget.TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_value)).getText() + " ";
        }
        return values.trim();
    }

    @Test
    public void warningsListOnlyTheReadingsOutOfRange() throws Exception {
        RecordHistoryActivity history = history("3001", 3);
        waitFor(() -> values(history).equals("6.1 11.2 9.8 7.4"));
        click(history, R.id.rb_warning);
        // the fasting 7.4 is out of the fasting range (3.9-6.1), though inside the one after meals
        waitFor(() -> values(history).equals("11.2 9.8 7.4"));
    }

    @Test
    public void theFilterShowsOneIndicatorsValues() throws Exception {
        ContentActivity record = record("3001");
        waitForText(record, "134/85");
        click(record, R.id.tv_choose_btn);
        PopupWindow filter = shadowOf(app()).getLatestPopupWindow();
        shadowOf((ListView) filter.getContentView().findViewById(R.id.lv_pop_time)).clickFirstItemContainingText("血糖");
        waitForText(record, "6.1");
        assertEquals("血糖", ((android.widget.TextView) record.findViewById(R.id.tv_choose_btn)).getText().toString());
        assertNull(findText(record.findViewById(R.id.elv_num), "134/85"));
    }

    @Test
    public void glucoseTableShowsEachDayByPeriodAndOpensAReading() throws Exception {
        BloodGlucoseRecordActivity glucose = start(BloodGlucoseRecordActivity.class,
                new Intent(app(), BloodGlucoseRecordActivity.class).putExtra("patientUserId", "3001"));
        waitForText(glucose, "12-14");
        ViewGroup day = (ViewGroup) findText(glucose.getWindow().getDecorView(), "12-14").getParent();
        assertEquals("9.8", ((android.widget.TextView) day.getChildAt(2)).getText().toString());
        assertEquals("11.2", ((android.widget.TextView) day.getChildAt(4)).getText().toString());
        day.getChildAt(2).performClick();
        Intent result = nextStarted(glucose);
        assertEquals(XTResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(records().of("3001", "XT", "2026-12-14 07:30").get(0).getString("testDataId"), result.getStringExtra("testId"));
    }

    @Test
    public void glucoseStatisticsCountTheLastTwoWeeksReadings() throws Exception {
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        for (String value : new String[]{"2.8", "6.0", "12.0"}) {
            ApiRequests.addXtTestData(new LoadingCallback() {
            }, yesterday + " 07:00:00", "XT_KF", value, "1", "3003", null);
        }
        waitFor(() -> records().of("3003", "XT", null).size() == 3);
        BloodGlucoseRecordActivity glucose = start(BloodGlucoseRecordActivity.class,
                new Intent(app(), BloodGlucoseRecordActivity.class).putExtra("patientUserId", "3003"));
        click(glucose, R.id.activityBloodRecord_rbStatistics);
        waitForText(glucose, "实测3次");
        for (int id : new int[]{R.id.fragmentBloodStatistics_tvLowCount, R.id.fragmentBloodStatistics_tvNormalCount, R.id.fragmentBloodStatistics_tvHighCount}) {
            assertEquals("1", ((android.widget.TextView) glucose.findViewById(id)).getText().toString());
        }
        waitForText(glucose, "应测28次");
        waitFor(() -> ((ViewGroup) glucose.findViewById(R.id.fragmentBloodStatistics_llBars)).getChildCount() == 8);
    }
}
