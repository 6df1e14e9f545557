package com.lorletor.doctor.record;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorletor.doctor.R;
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
        ContentActivity record = start(ContentActivity.class, new Intent(app(), ContentActivity.class).putExtra("pageType", 16).putExtra("patientUserId", patient));
        waitFor(() -> record.findViewById(R.id.iv_add_record) != null);
        click(record, R.id.iv_add_record);
        AddRecordActivity add = startNext(record, AddRecordActivity.class);
        shadowOf((ListView) add.findViewById(R.id.lv_add_record)).clickFirstItemContainingText("测血压");
        MeasureActivity measure = startNext(add, MeasureActivity.class);
        click(measure, R.id.rb_write);
        click(measure, R.id.writeXy_rlXy);
        turn((PickValueView) measure.findViewById(R.id.writeXY_pickXY), 0, systolic);
        turn((PickValueView) measure.findViewById(R.id.writeXY_pickXY), 1, diastolic);
        click(measure, R.id.writeXy_rlXl);
        click(measure, R.id.tv_sure);
        return startNext(measure, XYTestActivity.class);
    }

    @Test
    public void bloodPressureEnteredByHandIsStoredAndShowsInTheHistory() throws Exception {
        XYTestActivity test = writeBloodPressure("3003", 152, 96);
        waitFor(() -> findText(test.findViewById(R.id.activityXYTest_tv_status), "静息") != null);
        click(test, R.id.activityXYTest_rl_time);
        PopupWindow times = shadowOf(app()).getLatestPopupWindow();
        shadowOf((ListView) times.getContentView().findViewById(R.id.lv_pop_window)).clickFirstItemContainingText("上午");
        click(test, R.id.activityXYTest_tv_submit);

        XYResultActivity result = startNext(test, XYResultActivity.class);
        JSONObject stored = records().of("3003", "XY", null).get(0);
        assertEquals(152, stored.getJSONObject("dataDets").getInt("SSY"));
        assertEquals("上午", stored.getString("testTimeName"));
        waitForText(result, "收缩压偏高");

        RecordHistoryActivity history = start(RecordHistoryActivity.class,
                new Intent(app(), RecordHistoryActivity.class).putExtra("userId", "3003").putExtra("type", 1));
        waitForText(history, "152/96");
    }

    @Test
    public void aBloodPressureTestIsNotSubmittedWithoutItsTimeOfDay() throws Exception {
        XYTestActivity test = writeBloodPressure("3002", 120, 80);
        int held = records().readings.size();
        waitFor(() -> findText(test.findViewById(R.id.activityXYTest_tv_status), "静息") != null);
        click(test, R.id.activityXYTest_tv_submit);
        assertEquals("请选择时段", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        idle();
        assertEquals(held, records().readings.size());
    }
}
