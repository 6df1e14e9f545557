/*
 * Drives the hand-entry path for a blood pressure reading, from the add-record list through the
 * measure screen to the test screen, and checks what reaches the record store. writeBloodPressure
 * turns the two picker wheels and confirms them. Both tests then wait for the status text 静息
 * before they act on the test screen. One test picks a time of day, submits, and follows the
 * result through to the history list. The other submits with no time of day and expects a toast
 * and an unchanged reading count.
 */
package com.lorletor.doctor.record;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.record.view.PickValueView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddRecordActivityTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        loggedIn();
    }

    /** from the data tab of the patient's record: add, blood pressure, written by hand, on to the test screen */
    private XYTestActivity writeBloodPressure(String patient, int systolic, int diastolic) throws Exception {
        MeasureActivity measure = measureFromList(patient, "血压");
        click(measure, R.id.rb_write);
        click(measure, R.id.writeXy_rlXy);
        // Column 0 takes the systolic value and column 1 the diastolic. turn falls back to a
        // zero-padded label when the plain number is not among the wheel's displayed values.
        turn((PickValueView) measure.findViewById(R.id.writeXY_pickXY), 0, systolic);
        turn((PickValueView) measure.findViewById(R.id.writeXY_pickXY), 1, diastolic);
        click(measure, R.id.writeXy_rlXl);
        click(measure, R.id.tv_sure);
        return startNext(measure, XYTestActivity.class);
    }

    @Test
    public void bloodPressureEnteredByHandIsStoredAndShowsInTheHistory() throws Exception {
        // Patient 3003 gets 152/96, which the result screen is expected to call high (收缩压偏高). The
        // history list is then expected to show it as 152/96.
        XYTestActivity test = writeBloodPressure("3003", 152, 96);
        waitFor(() -> findText(test.findViewById(R.id.activityXYTest_tv_status), "静息") != null);
        // the time options have come (till then a tap on 时段 only asks for them again)
        waitFor(() -> requestsInFlight() == 0);
        idle();
        click(test, R.id.activityXYTest_rl_time);
        // The time-of-day list is the latest popup window the application opened, and its list is
        // found by id inside it.
        PopupWindow times = shadowOf(app()).getLatestPopupWindow();
        tapRow((ListView) times.getContentView().findViewById(R.id.lv_pop_window), "上午");
        click(test, R.id.activityXYTest_tv_submit);

        XYResultActivity result = startNext(test, XYResultActivity.class);
        // The first XY reading stored for 3003 is taken as the one just entered. This holds only
        // while the store had no earlier XY reading for that patient.
        JSONObject stored = records().of("3003", "XY", null).get(0);
        assertEquals(152, stored.getJSONObject("dataDets").getInt("SSY"));
        assertEquals("上午", stored.getString("testTimeName"));
        waitForText(result, "收缩压偏高");

        Touch.tap(Screens.text(result, "历史数据"));
        RecordHistoryActivity history = startNext(result, RecordHistoryActivity.class);
        waitForText(history, "152/96");
    }

    @Test
    public void aBloodPressureTestIsNotSubmittedWithoutItsTimeOfDay() throws Exception {
        XYTestActivity test = writeBloodPressure("3002", 120, 80);
        // The count is taken before submitting, so the later comparison would see any reading the
        // submit added.
        int held = records().readings.size();
        waitFor(() -> findText(test.findViewById(R.id.activityXYTest_tv_status), "静息") != null);
        click(test, R.id.activityXYTest_tv_submit);
        assertEquals("请选择时段", ShadowToast.getTextOfLatestToast());
        // The pause and the idle give a request, had one been sent, time to land in the store
        // before the readings are counted again.
        Thread.sleep(300);
        idle();
        assertEquals(held, records().readings.size());
    }
}
