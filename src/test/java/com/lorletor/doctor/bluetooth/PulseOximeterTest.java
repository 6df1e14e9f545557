/*
 * Runs oximeter measurements on the measure screen. Starting and stopping with no data in between
 * shows a toast and stores nothing. A measurement fed BCI frames shows the latest SpO2 and pulse,
 * and once stopped it stores them under OXY.
 */
package com.lorletor.doctor.bluetooth;

import android.content.Intent;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.bluetooth.oximeter.OximeterUuids;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.RecordTests;
import com.lorletor.doctor.record.XYangResultActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** SpO2 and pulse from a BerryMed oximeter, its BCI frames decoded while measuring, the last one stored */
public class PulseOximeterTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        loggedIn();
        Ble.supported();
    }

    @Test
    public void lastReadingOfAMeasurementIsStoredAndAnEmptyOneIsNot() throws Exception {
        MeasureActivity activity = measureFromList("3003", "血氧");
        // The Ble is built from the app's own OximeterUuids, so its service and data
        // characteristic are the ones the app looks for.
        String service = OximeterUuids.serviceUuid.toString(), data = OximeterUuids.writeUuid.toString();
        Ble oximeter = new Ble("BerryMed", Ble.service(service, data));
        // Waits for the 开始测量 label before any tap on start.
        waitForText(activity, "开始测量");

        int held = records().readings.size();
        click(activity, R.id.tv_start);
        // A start and a stop with no frame received in between must give the no-data toast and add
        // no record.
        click(activity, R.id.tv_start);
        assertEquals("未取到数据，请重试……", ShadowToast.getTextOfLatestToast());
        assertEquals(held, records().readings.size());

        click(activity, R.id.tv_start);
        // BCI frames of 5 bytes: status (high bit set), wave, bit 6 = pulse bit 7, pulse low 7 bits, SpO2
        oximeter.notify(service, data, 0x80, 40, 0x00, 80, 95, 0x80, 41, 0x00, 80, 95);
        // These frames set bit 6 of their third byte, so pulse = 128 + 2 = 130 and SpO2 = 97. They
        // replace the first pair's pulse of 80 and SpO2 of 95.
        oximeter.notify(service, data, 0x80, 42, 0x40, 2, 97, 0x80, 43, 0x40, 2, 97);
        waitFor(() -> "97%".equals(((TextView) activity.findViewById(R.id.tv_xyang_num)).getText().toString()));
        assertEquals("130", ((TextView) activity.findViewById(R.id.tv_mb_num)).getText().toString());
        // The third tap stops the measurement, and the values then stored are the last frame's.
        click(activity, R.id.tv_start);

        XYangResultActivity result = startNext(activity, XYangResultActivity.class);
        JSONObject reading = records().of("3003", "OXY", null).get(0);
        assertEquals(reading.getString("testDataId"), result.getIntent().getStringExtra("testId"));
        // Both values are read as strings: "97" and "130".
        assertEquals("97 130", reading.getJSONObject("dataDets").getString("OXY_SUB") + " " + reading.getJSONObject("dataDets").getString("PULSE_RATE"));
    }
}
