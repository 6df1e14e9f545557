/*
 * Covers the record's data tab and what it leads to: trend charts, an indicator's history with its
 * warnings filter, the indicator filter, and the glucose record's table, statistics and curve.
 * openChart finds a chart in the data tab's list by the kpiCode in its WebView's last loaded URL,
 * brings it into view and taps it, then starts whatever screen the record launched. Several tests
 * first add readings through ApiRequests and wait until the record store holds them. This way the
 * screens load known counts, with dates computed relative to the current day.
 */
package com.lorletor.doctor.record;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.record.view.DatePickerWindow;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Monitoring data: the record's data tab, an indicator's history, single results and the glucose record. */
public class RecordHistoryActivityTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        loggedIn();
    }

    /** taps the chart of kpi on the record's data tab, the page dragged up by a finger until the chart is in view */
    private static RecordHistoryActivity openChart(ContentActivity record, ListView charts, String kpi) throws Exception {
        // The default target is the history screen; glucose charts pass BloodGlucoseRecordActivity
        // instead.
        return openChart(record, charts, kpi, RecordHistoryActivity.class);
    }

    private static <T extends android.app.Activity> T openChart(ContentActivity record, ListView charts, String kpi, Class<T> type) throws Exception {
        // Only rows currently laid out as children are searched, so the wanted chart must already
        // be among the list's children.
        for (int i = 0; i < charts.getChildCount(); i++) {
            View chart = charts.getChildAt(i).findViewById(R.id.ll_chart);
            // Each chart is a WebView, so its indicator is read from the loaded URL. Matching is
            // by substring, and the first row containing kpiCode=<kpi> wins.
            if (shadowOf((WebView) chart.findViewById(R.id.wv_chart)).getLastLoadedUrl().contains("kpiCode=" + kpi)) {
                Touch.tap(inView(chart));
                // The record screen, not the chart, is the activity whose last started intent gets
                // read.
                return startNext(record, type);
            }
        }
        throw new AssertionError("no chart of " + kpi);
    }

    @Test
    public void trendsLeadToAnIndicatorsHistoryAndOneResult() throws Exception {
        ContentActivity record = record("3002");
        // 145/92 showing means the first tab has loaded before rb_all is chosen.
        waitForText(record, "145/92");
        click(record, R.id.rb_all);
        final ListView charts = (ListView) record.findViewById(R.id.mlv_chart);
        // Patient 3002 has two charts under rb_all. The first is checked to be blood pressure with
        // dateType=2.
        waitFor(() -> charts.getChildCount() == 2);
        assertTrue(shadowOf((android.webkit.WebView) charts.getChildAt(0).findViewById(R.id.wv_chart)).getLastLoadedUrl().contains("userId=3002&dateType=2&kpiCode=XY"));

        RecordHistoryActivity history = openChart(record, charts, "XY");
        waitForText(history, "145/92");
        ListView rows = ((com.lorletor.core.ui.pullToRefresh.PullToRefreshListView) history.findViewById(R.id.ptr_record)).getRefreshableView();
        // Index getHeaderViewsCount() is the first data row, past the pull-to-refresh header.
        Touch.tapRow(rows, rows.getHeaderViewsCount());
        XYResultActivity result = startNext(history, XYResultActivity.class);
        // The tapped row opens the 145/92 reading, whose result names both pressures high and its
        // period 上午.
        waitForText(result, "收缩压偏高，舒张压偏高");
        waitForText(result, "上午");
    }

    @Test
    public void timePeriodChartsStartOnTheFirstPeriodOfBloodPressureAndOfGlucose() throws Exception {
        ContentActivity record = record("3001");
        waitForText(record, "134/85");
        click(record, R.id.rb_divide);
        final ListView charts = (ListView) record.findViewById(R.id.mlv_chart);
        // Under rb_divide there are four charts. Index 0 is blood pressure and index 2 is glucose,
        // each expected to end with its first period's testTimeId: 1 and 11.
        waitFor(() -> charts != null && charts.getChildCount() == 4);
        String bloodPressure = shadowOf((android.webkit.WebView) charts.getChildAt(0).findViewById(R.id.wv_chart)).getLastLoadedUrl();
        String glucose = shadowOf((android.webkit.WebView) charts.getChildAt(2).findViewById(R.id.wv_chart)).getLastLoadedUrl();
        assertTrue(bloodPressure, bloodPressure.endsWith("userId=3001&dateType=2&kpiCode=XY&testTimeId=1"));
        assertTrue(glucose, glucose.endsWith("userId=3001&dateType=2&kpiCode=XT&islegend=1&testTimeId=11"));
    }

    /** the values of the history's rows, as its list shows them */
    private static String values(RecordHistoryActivity history) {
        // Each data row's view is built fresh from the adapter with no recycled view, so rows off
        // screen are read too. Header and footer rows are skipped.
        ListView rows = ((com.lorletor.core.ui.pullToRefresh.PullToRefreshListView) history.findViewById(R.id.ptr_record)).getRefreshableView();
        String values = "";
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount() - rows.getFooterViewsCount(); i++) {
            values += ((android.widget.TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_value)).getText() + " ";
        }
        // Values are joined by single spaces and trimmed, so an empty list gives "".
        return values.trim();
    }

    @Test
    public void warningsListOnlyTheReadingsOutOfRange() throws Exception {
        // Yesterday is the current time minus 86400000 ms (one day), formatted in the default time
        // zone.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        ApiRequests.addOxyTestData(new LoadingCallback() {
        }, "3003", yesterday + " 07:00:00", "97", "80", null, "1");
        ApiRequests.addOxyTestData(new LoadingCallback() {
        }, "3003", yesterday + " 08:00:00", "90", "82", null, "1");
        waitFor(() -> records().of("3003", "OXY", null).size() == 2);
        ContentActivity record = record("3003");
        click(record, R.id.rb_all);
        final ListView charts = (ListView) record.findViewById(R.id.mlv_chart);
        waitFor(() -> charts.getChildCount() > 0);
        RecordHistoryActivity history = openChart(record, charts, "OXY");
        // Waiting for 97 to appear means the history has loaded before the whole list is compared.
        waitFor(() -> values(history).contains("97"));
        // The 08:00 reading (90) is listed ahead of the 07:00 one (97), so the list runs latest
        // first.
        assertEquals("90% 97%", values(history));
        click(history, R.id.rb_warning);
        // the tap empties the list at once and the warnings come later: wait for them, not for the emptied list
        waitFor(() -> !values(history).isEmpty());
        // Only 90 remains among the warnings; the 97 reading is not listed as out of range.
        assertEquals("90%", values(history));
    }

    @Test
    public void theFilterShowsOneIndicatorsValues() throws Exception {
        ContentActivity record = record("3001");
        waitForText(record, "134/85");
        click(record, R.id.tv_choose_btn);
        PopupWindow filter = shadowOf(app()).getLatestPopupWindow();
        tapRow((ListView) filter.getContentView().findViewById(R.id.lv_pop_time), "血糖");
        // Waiting for 134/85 to leave elv_num before waiting for 6.1 stops the earlier unfiltered
        // list from satisfying the next wait.
        waitFor(() -> findText(record.findViewById(R.id.elv_num), "134/85") == null);
        waitForText(record, "6.1");
        assertEquals("血糖", ((android.widget.TextView) record.findViewById(R.id.tv_choose_btn)).getText().toString());
    }

    /** the glucose record as the glucose chart of the record's data tab opens it */
    private static BloodGlucoseRecordActivity glucoseRecord(String patient) throws Exception {
        ContentActivity record = record(patient);
        click(record, R.id.rb_all);
        final ListView charts = (ListView) record.findViewById(R.id.mlv_chart);
        waitFor(() -> charts.getChildCount() > 0);
        // The glucose chart opens BloodGlucoseRecordActivity rather than a plain history.
        return openChart(record, charts, "XT", BloodGlucoseRecordActivity.class);
    }

    @Test
    public void glucoseTableShowsEachDayByPeriodAndOpensAReading() throws Exception {
        BloodGlucoseRecordActivity glucose = glucoseRecord("3001");
        waitForText(glucose, "12-14");
        // The date label's parent is the day's row. Its children 2 and 4 hold two periods'
        // readings, here 9.8 and 11.2.
        ViewGroup day = (ViewGroup) findText(glucose.getWindow().getDecorView(), "12-14").getParent();
        assertEquals("9.8", ((android.widget.TextView) day.getChildAt(2)).getText().toString());
        assertEquals("11.2", ((android.widget.TextView) day.getChildAt(4)).getText().toString());
        Touch.tap(day.getChildAt(2));
        // The intent is read without starting the screen, so only its target class and its testId
        // extra are checked.
        Intent result = nextStarted(glucose);
        assertEquals(XTResultActivity.class.getName(), result.getComponent().getClassName());
        // The extra must equal the testDataId stored for the reading at 2026-12-14 07:30, the one
        // shown as 9.8.
        assertEquals(records().of("3001", "XT", "2026-12-14 07:30").get(0).getString("testDataId"), result.getStringExtra("testId"));
    }

    @Test
    public void glucoseStatisticsCountTheLastTwoWeeksReadings() throws Exception {
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Three XT_KF readings are added yesterday at 07:00. The statistics below count them as
        // one low, one normal and one high.
        for (String value : new String[]{"2.8", "6.0", "12.0"}) {
            ApiRequests.addXtTestData(new LoadingCallback() {
            }, yesterday + " 07:00:00", "XT_KF", value, "1", "3003", null);
        }
        // one more of 20 days ago, before the two weeks
        ApiRequests.addXtTestData(new LoadingCallback() {
        }, new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 20 * 86400000L)) + " 07:00:00", "XT_KF", "6.0", "1", "3003", null);
        // All four readings, including the one from 20 days ago, must be stored before the glucose
        // record opens.
        waitFor(() -> records().of("3003", "XT", null).size() == 4);
        BloodGlucoseRecordActivity glucose = glucoseRecord("3003");
        click(glucose, R.id.activityBloodRecord_rbStatistics);
        // The default range is the last two weeks, so 实测3次 counts yesterday's three readings and
        // leaves out the older one.
        waitForText(glucose, "实测3次");
        for (int id : new int[]{R.id.fragmentBloodStatistics_tvLowCount, R.id.fragmentBloodStatistics_tvNormalCount, R.id.fragmentBloodStatistics_tvHighCount}) {
            assertEquals("1", ((android.widget.TextView) glucose.findViewById(id)).getText().toString());
        }
        waitForText(glucose, "应测28次");
        // Eight bars showing means the statistics page has fully rendered before the page settles
        // and is tapped.
        waitFor(() -> ((ViewGroup) glucose.findViewById(R.id.fragmentBloodStatistics_llBars)).getChildCount() == 8);
        // once shown the page scrolls to its top (BloodStatisticsRecordFragment: smoothScrollTo, 250 ms); a finger that lands while it
        // scrolls only stops the scroll, so the user taps the page at rest: 平均值, below the pie and counts, loads its page of the same two weeks
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        click(glucose, R.id.fragmentBloodStatistics_rbAvg);
        // The checked radio button confirms the tap landed on 平均值 rather than being swallowed by a
        // scroll.
        assertEquals(R.id.fragmentBloodStatistics_rbAvg, ((android.widget.RadioGroup) glucose.findViewById(R.id.fragmentBloodStatistics_rgStatisticsTypes)).getCheckedRadioButtonId());
        // The expected URL ends with startDate of today minus 14 days and endDate of yesterday.
        // For example, on the 20th the range runs from the 6th to the 19th.
        assertTrue(shadowOf((WebView) glucose.findViewById(R.id.fragmentBloodStatistics_webView)).getLastLoadedUrl().endsWith("&type=1&startDate="
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 14 * 86400000L)) + "&endDate=" + yesterday));
        // the start a year earlier: its wheel of years turned back one (as RecordTests.turn turns a wheel), then 保存; the counts take in the reading of 20 days ago
        click(glucose, R.id.fragmentBloodStatistics_tvStart);
        DatePickerWindow picker = (DatePickerWindow) shadowOf(app()).getLatestPopupWindow();
        NumberPicker years = (NumberPicker) picker.getContentView().findViewById(R.id.PickDateView_npYear);
        // setValue alone does not notify listeners, so onValueChange is called by hand with old
        // index 2 and new index 1, as a swipe would.
        years.setValue(1);
        picker.onValueChange(years, 2, 1);
        Touch.tap(picker.getContentView().findViewById(R.id.PickTimeView_tvSave));
        // After the start moves back a year, the count takes in the reading from 20 days ago,
        // giving 实测4次.
        waitForText(glucose, "实测4次");
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.DATE, -14);
        // The expected start is today minus 14 days, then minus one year; the field must show
        // exactly that date.
        start.add(java.util.Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()), ((android.widget.TextView) glucose.findViewById(R.id.fragmentBloodStatistics_tvStart)).getText().toString());
        // the 空腹 bar touched: its panel counts the period's four readings
        ViewGroup labels = (ViewGroup) glucose.findViewById(R.id.fragmentBloodStatistics_llLables);
        // The label's index among the labels is taken as the index of its bar among the bars.
        int kf = labels.indexOfChild(findText(labels, "空腹"));
        Touch.tap(inView(((ViewGroup) glucose.findViewById(R.id.fragmentBloodStatistics_llBars)).getChildAt(kf)));
        View panel = shadowOf(app()).getLatestPopupWindow().getContentView();
        // Of the four fasting readings, the two 6.0 values (yesterday's and the one from 20 days
        // ago) are expected to count as normal.
        assertTrue(((android.widget.TextView) panel.findViewById(R.id.popBloodRecordBarDetail_tvNormal)).getText().toString().startsWith("正常：2次"));
    }

    @Test
    public void aStartPickedOnTheCurveShowsInItsField() throws Exception {
        BloodGlucoseRecordActivity glucose = glucoseRecord("3001");
        click(glucose, R.id.activityBloodRecord_rbCurve);
        // The curve's start field is polled, since it appears only once the curve page has been
        // built.
        waitFor(() -> glucose.findViewById(R.id.fragmentBloodList_tvStart) != null);
        android.widget.TextView field = (android.widget.TextView) glucose.findViewById(R.id.fragmentBloodList_tvStart);
        String before = field.getText().toString();
        Touch.tap(field);
        DatePickerWindow picker = (DatePickerWindow) shadowOf(app()).getLatestPopupWindow();
        NumberPicker years = (NumberPicker) picker.getContentView().findViewById(R.id.PickDateView_npYear);
        // Same wheel turn as in the statistics test: index 2 to index 1, reported through
        // onValueChange.
        years.setValue(1);
        picker.onValueChange(years, 2, 1);
        Touch.tap(picker.getContentView().findViewById(R.id.PickTimeView_tvSave));
        // Integer arithmetic happens before string concatenation, so "2026-11-30" becomes 2026 - 1
        // followed by "-11-30", giving "2025-11-30". The field must start with a four-digit year.
        String picked = Integer.parseInt(before.substring(0, 4)) - 1 + before.substring(4);
        assertEquals(picked, field.getText().toString());
        // The curve's WebView must reload with the picked date, bounded by & on both sides.
        assertTrue(shadowOf((WebView) glucose.findViewById(R.id.wv_curve)).getLastLoadedUrl().contains("&beginDate=" + picked + "&"));
    }
}
