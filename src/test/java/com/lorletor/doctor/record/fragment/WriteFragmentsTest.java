/*
 * Enters each indicator's reading by hand on the measure screen, opened from a patient's
 * add-record list. Each test checks what gets recorded, which result screen starts, and which
 * entries are refused with a toast. measure() opens the screen and chooses written entry when a
 * choice of entry method is shown. Tests set values by turning PickValueView columns or typing
 * into fields, then tap the confirm button. saved() waits for the result screen's Intent, checks
 * it against the newest recorded reading, and keeps that Intent in the static result. Later steps
 * of the same test build the result screen from it.
 */
package com.lorletor.doctor.record.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.NumberPicker;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.record.BreathResultActivity;
import com.lorletor.doctor.record.FlszResultActivity;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.RecordTests;
import com.lorletor.doctor.record.TemperatureResultActivity;
import com.lorletor.doctor.record.WeightResultActivity;
import com.lorletor.doctor.record.XLResultActivity;
import com.lorletor.doctor.record.XTResultActivity;
import com.lorletor.doctor.record.XYSymptomActivity;
import com.lorletor.doctor.record.XYangResultActivity;
import com.lorletor.doctor.record.XZResultActivity;
import com.lorletor.doctor.record.view.PickTimeView;
import com.lorletor.doctor.record.view.PickValueView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each indicator's manual entry, in MeasureActivity as the record's add-record list opens it: what the stand-in stores,
 * the result screen that opens, and the checks of the values.
 */
public class WriteFragmentsTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        // The login is redone before every test, so each measure screen opens for a signed-in
        // doctor.
        loggedIn();
    }

    /** the indicators' names on the add-record list (AddRecordActivity) */
    private static final java.util.Map<String, String> NAMES = new java.util.HashMap<>();

    static {
        // The values are a flat list of pairs: an even index holds the kpi code and the next index
        // its row label. The loop steps by 2, so i = 2 maps XL to its label.
        String[] names = {"XT", "血糖", "XL", "心率", "OXY", "血氧", "XZ", "血脂", "TZ", "体重", "TEM", "体温", "HX", "呼吸", "NL", "尿量", "FLSZ", "峰流速值"};
        for (int i = 0; i < names.length; i += 2) {
            NAMES.put(names[i], names[i + 1]);
        }
    }

    /** the kpi's measure screen from the patient's record (添加记录, then its row), written by hand */
    private static MeasureActivity measure(String patient, String kpiCode) throws Exception {
        MeasureActivity activity = measureFromList(patient, NAMES.get(kpiCode));
        // Only screens that offer a choice of entry method show rg_measure. The others open
        // straight on the written form, so the written tab is clicked only when the group is
        // visible.
        if (activity.findViewById(R.id.rg_measure).getVisibility() == View.VISIBLE) {
            click(activity, R.id.rb_write);
        }
        return activity;
    }

    private static PickValueView picker(MeasureActivity activity, int id) {
        return (PickValueView) activity.findViewById(id);
    }

    /** the result screen's Intent that saved() last saw */
    private static Intent result;

    /** the newest reading of the kpi, after the result screen of type opened with its id */
    private static JSONObject saved(MeasureActivity activity, Class<?> type, String patient, String kpiCode) throws Exception {
        // The save reaches the server asynchronously, so this polls until the result screen has
        // been started.
        result = waitForStart(activity);
        assertEquals(type.getName(), result.getComponent().getClassName());
        // The reading at index 0 is taken as the one just written. An empty list makes get(0)
        // throw, which fails the test when nothing was stored.
        JSONObject reading = records().of(patient, kpiCode, null).get(0);
        // The peak-flow result screen is handed the id as testDataId, while every other result
        // screen gets it as testId.
        assertEquals(reading.getString("testDataId"), result.getStringExtra(type == FlszResultActivity.class ? "testDataId" : "testId"));
        // The measure screen finishes itself once it has started the result screen.
        assertTrue(activity.isFinishing());
        return reading.getJSONObject("dataDets");
    }

    private static Intent waitForStart(MeasureActivity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    @Test
    public void glucoseIsStoredUnderTheChosenPeriod() throws Exception {
        MeasureActivity activity = measure("3002", "XT");
        waitForText(activity, "空腹");
        click(activity, R.id.writeXT_rlPeriod);
        // Column 0 of the period picker is turned to the before-supper entry, which becomes the
        // label checked below.
        turn(picker(activity, R.id.writeXT_pickType), 0, "晚餐前");
        // the period row tapped again still shows the period chosen
        click(activity, R.id.writeXT_rlPeriod);
        assertEquals("晚餐前", ((TextView) activity.findViewById(R.id.tv_time_period)).getText().toString());
        click(activity, R.id.writeXT_rlXt);
        // A 7 in column 0 and a 3 in column 1 make the stored value 7.3.
        turn(picker(activity, R.id.writeXT_pickNum), 0, 7);
        turn(picker(activity, R.id.writeXT_pickNum), 1, 3);
        click(activity, R.id.tv_sure);
        JSONObject values = saved(activity, XTResultActivity.class, "3002", "XT");
        // The chosen period is stored as the reading's kpiCode, so the code changes with the
        // period picked.
        assertEquals("XT_WCQ", values.getString("kpiCode"));
        assertEquals("7.3", values.getString("testValue"));
        // judged by the period's own range (before supper 3.9-6.1), not the one after meals
        waitForText(start(XTResultActivity.class, result), "晚餐前血糖偏高");
    }

    @Test
    public void heartRateOutside1To200IsRefusedAndOneInsideIsStored() throws Exception {
        MeasureActivity activity = measure("3002", "XL");
        ((EditText) activity.findViewById(R.id.et_heartRate)).setText("250");
        click(activity, R.id.tv_sure);
        // 250 is above the 1 to 200 range, so the toast shows and nothing is stored. The valid 72
        // entered next is then saved.
        assertEquals("请输入1-200的心率值！", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_heartRate)).setText("72");
        click(activity, R.id.tv_sure);
        assertEquals(72, saved(activity, XLResultActivity.class, "3002", "XL").getInt("XL_SUB"));
    }

    @Test
    public void aTimeAfterNowIsRefused() throws Exception {
        MeasureActivity activity = measure("3002", "XL");
        ((EditText) activity.findViewById(R.id.et_heartRate)).setText("72");
        click(activity, R.id.rl_time);
        PickTimeView time = (PickTimeView) activity.findViewById(R.id.writeXl_pickTimeView);
        NumberPicker day = (NumberPicker) time.getChildAt(0);
        // NumberPicker.setValue does not call the change listener, so the picker's own
        // onValueChange is called by hand with the old day (value minus 1) and the new one.
        day.setValue(day.getValue() + 1);
        time.onValueChange(day, day.getValue() - 1, day.getValue());
        // The number of readings held before the save is kept, so the test can show afterwards
        // that no reading was added.
        int held = records().readings.size();
        click(activity, R.id.tv_sure);
        assertEquals("对不起，测量时间不能超过当前时间！", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any late save time to arrive, so an unchanged count means the
        // refused time stored nothing.
        Thread.sleep(300);
        idle();
        assertEquals(held, records().readings.size());
    }

    @Test
    public void bloodOxygenAndPulseAreStored() throws Exception {
        MeasureActivity activity = measure("3002", "OXY");
        click(activity, R.id.writeXYang_rlXT);
        turn(picker(activity, R.id.writeXYang_pickXYang), 0, 93);
        click(activity, R.id.writeXYang_rlML);
        turn(picker(activity, R.id.writeXYang_pickML), 0, 88);
        click(activity, R.id.tv_sure);
        JSONObject values = saved(activity, XYangResultActivity.class, "3002", "OXY");
        assertEquals("93", values.getString("OXY_SUB"));
        assertEquals("88", values.getString("PULSE_RATE"));
    }

    @Test
    public void lipidPanelIsStoredWithItsRatio() throws Exception {
        MeasureActivity activity = measure("3002", "XZ");
        // Each row holds a field's row id, its picker id, and the value for the picker's first
        // column.
        int[][] rows = {{R.id.writeXZ_rlTG, R.id.writeXZ_pickNum_tg, 1}, {R.id.writeXZ_rlTC, R.id.writeXZ_pickNum_tc, 5},
                {R.id.writeXZ_rlHDL, R.id.writeXZ_pickNum_hdl, 1}, {R.id.writeXZ_rlLDL, R.id.writeXZ_pickNum_ldl, 3}};
        for (int[] row : rows) {
            click(activity, row[0]);
            turn(picker(activity, row[1]), 0, row[2]);
        }
        // HDL's second column set to 30 makes 1 and 30 into 1.30. The ratio is then 5.0 / 1.3 =
        // 3.846, which is stored as 3.8.
        turn(picker(activity, R.id.writeXZ_pickNum_hdl), 1, 30);
        click(activity, R.id.tv_sure);
        JSONObject values = saved(activity, XZResultActivity.class, "3002", "XZ");
        assertEquals(5.0, values.getDouble("TC"), 0.001);
        assertEquals(1.3, values.getDouble("HDL_C"), 0.001);
        assertEquals(3.8, values.getDouble("TC_DIVISION_HDL_C"), 0.001);
    }

    @Test
    public void weightOpensItsResultOnlyForAPatientWithTheWeightService() throws Exception {
        MeasureActivity activity = measure("3003", "TZ");
        click(activity, R.id.writeWeight_rlHeight);
        turn(picker(activity, R.id.writeWeight_pickHeight), 0, 175);
        click(activity, R.id.writeWeight_rlWeight);
        turn(picker(activity, R.id.writeWeight_pickWeight), 0, 80);
        // The weight form confirms with tv_save rather than the tv_sure used by the other forms.
        click(activity, R.id.tv_save);
        JSONObject values = saved(activity, WeightResultActivity.class, "3003", "TZ");
        assertEquals(1.75, values.getDouble("SG_OF_TZ"), 0.001);
        // A height of 175 is stored as 1.75, so the BMI is 80 / 1.75² = 80 / 3.0625 = 26.12,
        // stored as 26.1.
        assertEquals(26.1, values.getDouble("TZ_BMI"), 0.001);

        // Patient 3002 gets a saved popup instead of a result screen. The single reading is still
        // stored, and the screen is finishing once the popup is dismissed.
        MeasureActivity other = measure("3002", "TZ");
        click(other, R.id.writeWeight_rlHeight);
        turn(picker(other, R.id.writeWeight_pickHeight), 0, 160);
        click(other, R.id.tv_save);
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null && findText(shadowOf(app()).getLatestPopupWindow().getContentView(), "保存成功") != null);
        assertEquals(1, records().of("3002", "TZ", null).size());
        shadowOf(app()).getLatestPopupWindow().dismiss();
        assertTrue(other.isFinishing());
    }

    @Test
    public void aFeverAsksToMeasureAgainBeforeTheResult() throws Exception {
        MeasureActivity activity = measure("3002", "TEM");
        click(activity, R.id.writeTemperature_rlTW);
        turn(picker(activity, R.id.writeTemperature_pickXY), 0, 38);
        // A 38 in column 0 and a 6 in column 1 give a temperature of 38.6.
        turn(picker(activity, R.id.writeTemperature_pickXY), 1, 6);
        click(activity, R.id.writeTemperature_tv_sure);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "测量预警".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The reading is already stored while the warning dialog shows, but no result screen has
        // started yet.
        assertEquals("38.6", records().of("3002", "TEM", null).get(0).getJSONObject("dataDets").getString("TEM_SUB"));
        assertNull(nextStarted(activity));
        // Only the dialog's negative button leads on to the result screen, which saved() then
        // checks.
        Touch.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        saved(activity, TemperatureResultActivity.class, "3002", "TEM");
    }

    @Test
    public void respirationIsStoredWithTheSymptomsWritten() throws Exception {
        MeasureActivity activity = measure("3002", "HX");
        click(activity, R.id.writeBreath_rlFrequency);
        turn(picker(activity, R.id.writeBreath_pickNum), 0, 24);
        ((EditText) activity.findViewById(R.id.et_breath_sym)).setText("气促");
        click(activity, R.id.tv_sure);
        assertEquals("24", saved(activity, BreathResultActivity.class, "3002", "HX").getString("HX_SUB"));
        // The written symptom is stored on the reading itself, beside dataDets, not among the
        // measured values.
        assertEquals("气促", records().of("3002", "HX", null).get(0).getString("symptom"));
    }

    @Test
    public void nightUrineVolumeIsStoredForTheDay() throws Exception {
        MeasureActivity activity = measure("3002", "NL");
        // Choosing night stores the volume under NL_SUB_NIGHT, with the day's date at midnight as
        // the test time.
        click(activity, R.id.rb_night);
        click(activity, R.id.writeNL_rlNL);
        turn(picker(activity, R.id.writeNL_pickNum), 0, 800);
        click(activity, R.id.tv_sure);
        waitFor(activity::isFinishing);
        JSONObject reading = records().of("3002", "NL", null).get(0);
        assertEquals("NL_SUB_NIGHT", reading.getJSONObject("dataDets").getString("kpiCode"));
        assertEquals("800", reading.getJSONObject("dataDets").getString("testValue"));
        assertTrue(reading.getString("testTime").endsWith(" 00:00:00"));
    }

    @Test
    public void peakFlowIsCheckedThenStoredWithItsSymptoms() throws Exception {
        MeasureActivity activity = measure("3004", "FLSZ");
        waitForText(activity, "晨起");
        EditText value = (EditText) activity.findViewById(R.id.et_flsz);
        // Each value is paired with the toast it must raise: one above 1000, zero, and then a
        // valid 420 that has no symptom yet. The third case shows the value checks pass before the
        // symptom check runs.
        String[][] refused = {{"1200", "对不起，峰流速值不能超过1000！"}, {"0", "对不起，峰流速值不能为0！"}, {"420", "请选择症状！"}};
        for (String[] entry : refused) {
            value.setText(entry[0]);
            click(activity, R.id.tv_sure);
            assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
        }

        click(activity, R.id.writeFlsz_rl_symptom);
        XYSymptomActivity symptoms = startNext(activity, XYSymptomActivity.class);
        waitForText(symptoms, "喘息");
        // Each symptom row has its own ll_add, reached through the parent of the symptom's name
        // text.
        Touch.tap(((View) findText(symptoms.findViewById(R.id.activityXYSymptom_mlv_symptom), "喘息").getParent()).findViewById(R.id.ll_add));
        Touch.tap(findText(symptoms.getWindow().getDecorView(), "完成"));
        // the symptoms screen's result goes back to the measure screen as the host hands it (two screens started apart here)
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, shadowOf(symptoms).getResultCode(), shadowOf(symptoms).getResultIntent());
        click(activity, R.id.tv_sure);
        assertEquals("420", saved(activity, FlszResultActivity.class, "3004", "FLSZ").getString("FLSZ_SUB"));
        List<JSONObject> flows = records().of("3004", "FLSZ", null);
        assertEquals("喘息", flows.get(0).getJSONArray("symptomList").getJSONObject(0).getString("name"));
        // the result screen (sent testDataId alone): the day's one flow, so no variation, and the highest ever
        FlszResultActivity shown = start(FlszResultActivity.class, result);
        waitFor(() -> ((TextView) shown.findViewById(R.id.tv_flsz)).getText().toString().equals("420"));
        assertEquals("0%", ((TextView) shown.findViewById(R.id.tv_variation)).getText().toString());
    }
}
