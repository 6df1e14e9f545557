package com.lorletor.doctor.bluetooth;

import android.app.Activity;
import android.content.Intent;

import com.lorletor.doctor.R;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.ModifyHeightActivity;
import com.lorletor.doctor.record.RecordTests;
import com.lorletor.doctor.record.TemperatureResultActivity;
import com.lorletor.doctor.record.WeightResultActivity;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A weight from the fat scale (with BMI) and a temperature from the thermometer */
public class ScaleAndThermometerTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        loggedIn();
        Ble.supported();
    }

    /** a scale packet: 02 DD, the weight in tenths of a kg in 14 bits, byte 10 the reading's number */
    private static int[] weighing(int tenths, int number) {
        return new int[]{0x02, 0xdd, tenths >> 8, tenths & 0xff, 0, 0, 0, 0, 0, 0, number, 0, 0, 0};
    }

    @Test
    public void weightIsStoredWithItsBmiOnceAHeightIsSet() throws Exception {
        MeasureActivity activity = measureFromList("3003", "体重");
        int held = records().readings.size();
        new Ble("000FatScale01", Ble.service("fff0", "fff1")).notify("fff0", "fff1", weighing(655, 1));
        assertEquals("请先设置身高！", ShadowToast.getTextOfLatestToast());
        assertEquals(held, records().readings.size());

        click(activity, R.id.tv_stature);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ModifyHeightActivity.class.getName(), asked.getComponent().getClassName());
        // the host lists the start among the started screens too, newest last: taken, so the next one read is the weighing's
        assertEquals(asked, nextStarted(activity));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("height_cm", 170));
        Ble scale = new Ble("000FatScale01", Ble.service("fff0", "fff1"));
        scale.notify("fff0", "fff1", weighing(655, 1));
        // 778 tenths: the app sends 77.80000000000001, the server keeps its column's one decimal
        scale.notify("fff0", "fff1", weighing(778, 2));

        WeightResultActivity result = startNext(activity, WeightResultActivity.class);
        JSONObject reading = records().of("3003", "TZ", null).get(0);
        assertEquals(held + 1, records().readings.size());
        assertEquals(reading.getString("testDataId"), result.getIntent().getStringExtra("testId"));
        // the app sends no date: the reading is the day's it was received
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), reading.getString("testTime").substring(0, 10));
        waitForText(result, "77.8Kg");
        assertEquals("77.8 1.7 26.9", reading.getJSONObject("dataDets").getDouble("TZ_SUB") + " "
                + reading.getJSONObject("dataDets").getDouble("SG_OF_TZ") + " " + reading.getJSONObject("dataDets").getDouble("TZ_BMI"));
    }

    @Test
    public void temperatureIsStoredAfterTheDevicesErrorIsShown() throws Exception {
        MeasureActivity activity = measureFromList("3002", "体温");
        Ble thermometer = new Ble("FSRKB-EWQ01", Ble.service("1910", "fff2"));
        // byte 5 = 0xEE: byte 6 is the device's error code (4: the room is too warm)
        thermometer.notify("1910", "fff2", 0, 0, 0, 0, 0, 0xee, 4, 0, 0, 0, 0, 0);
        PopupWindow hint = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(findText(hint.getContentView(), "环境温度过高，请稍后重试"));
        hint.dismiss();
        Thread.sleep(1100);
        // the reading in tenths of a degree, bytes 5 and 6: 0x016D = 365
        thermometer.notify("1910", "fff2", 0, 0, 0, 0, 0, 0x01, 0x6d, 0, 0, 0, 0, 0);

        TemperatureResultActivity result = startNext(activity, TemperatureResultActivity.class);
        JSONObject reading = records().of("3002", "TEM", null).get(0);
        assertEquals(reading.getString("testDataId"), result.getIntent().getStringExtra("testId"));
        assertEquals(36.5, reading.getJSONObject("dataDets").getDouble("TEM_SUB"), 0.001);
    }
}
