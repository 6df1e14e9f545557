/*
 * Drives the glucose measure screen for several patients: it picks a meter in the device popup,
 * feeds that meter a simulated Bluetooth notification or read through Ble, and checks the value
 * the server stored under record type XT. measure opens the screen and returns only once the
 * period list has rows. stored takes the result screen started next and ties it to the patient's
 * first XT record by its id. One test saves a default meter and checks that the next visit hides
 * the device choice. Another reads the same record twice and checks that it is stored once, with a
 * toast on the repeat.
 */
package com.lorletor.doctor.bluetooth;

import android.content.Intent;
import android.widget.ListView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.RecordTests;
import com.lorletor.doctor.record.XTResultActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A blood-glucose reading from each meter the app speaks to, stored under the chosen period */
public class GlucoseMeterTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a signed-in app with Bluetooth reported as supported.
        loggedIn();
        Ble.supported();
    }

    private static MeasureActivity measure(String patient, String device) throws Exception {
        // Opens the measure screen from the patient list under its 血糖 entry, then taps the named
        // meter's row in the device popup.
        MeasureActivity activity = measureFromList(patient, "血糖");
        tapRow((ListView) activity.findViewById(R.id.lv_pop_choose_device), device);
        // Waits until the period list has at least one row before handing the screen back, so each
        // caller sends its reading to a screen that has loaded its periods.
        waitFor(() -> ((ListView) activity.findViewById(R.id.lv_pop_time)).getCount() > 0);
        return activity;
    }

    /** the result screen opens with the stored reading's id; its value */
    private static JSONObject stored(MeasureActivity activity, String patient) throws Exception {
        // startNext gives the XTResultActivity the measure screen launched, and its testId extra
        // must equal the stored record's testDataId.
        XTResultActivity result = startNext(activity, XTResultActivity.class);
        // get(0) relies on the reading just sent being the first XT record returned for this
        // patient.
        JSONObject reading = records().of(patient, "XT", null).get(0);
        assertEquals(reading.getString("testDataId"), result.getIntent().getStringExtra("testId"));
        // Returns dataDets, the object that holds the measured testValue.
        return reading.getJSONObject("dataDets");
    }

    @Test
    public void beneCheckReadingIsStored() throws Exception {
        MeasureActivity activity = measure("3002", "百捷");
        // The meter exposes service 1808 with characteristic 2a18, and notify delivers the 13
        // bytes on that characteristic.
        Ble meter = new Ble("BeneCheck-0042", Ble.service("1808", "2a18"));
        // 0xB2 0x3A: the low digit of byte 11 joined to byte 10, "23a" = 570 -> 5.7
        meter.notify("1808", "2a18", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x3a, 0xb2, 0);
        // The tolerance of 0.001 is there because testValue is read back as a double.
        assertEquals(5.7, stored(activity, "3002").getDouble("testValue"), 0.001);
    }

    @Test
    public void beneCheckReadingWithByte10Below0x10IsStored() throws Exception {
        MeasureActivity activity = measure("3005", "百捷");
        Ble meter = new Ble("BeneCheck-0042", Ble.service("1808", "2a18"));
        // 0xB1 0x05: "105" = 261 -> 2.61, kept to one decimal
        meter.notify("1808", "2a18", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x05, 0xb1, 0);
        // The test's name points at byte 10 being below 0x10: 0x05 must still count as the two
        // digits "05", or the joined string would be "15" rather than "105".
        assertEquals(2.6, stored(activity, "3005").getDouble("testValue"), 0.001);
    }

    @Test
    public void aMeterSetAsDefaultMeasuresNextTimeWithoutBeingChosen() throws Exception {
        MeasureActivity first = measureFromList("3002", "血糖");
        // Ticking cb_default before choosing 百捷 saves it as the default, which the second visit
        // below relies on.
        click(first, R.id.cb_default);
        tapRow((ListView) first.findViewById(R.id.lv_pop_choose_device), "百捷");
        // This is the first test's packet, so 5.7 is expected again.
        new Ble("BeneCheck-0042", Ble.service("1808", "2a18")).notify("1808", "2a18", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x3a, 0xb2, 0);
        assertEquals(5.7, stored(first, "3002").getDouble("testValue"), 0.001);

        // A second patient, 3005, keeps the two stored readings apart, so stored() finds each one
        // under its own patient.
        MeasureActivity again = measureFromList("3005", "血糖");
        // With a default saved, the device-choice layout is GONE and no row is tapped; the
        // notification alone produces the reading.
        assertEquals(android.view.View.GONE, again.findViewById(R.id.ll_pop_device).getVisibility());
        new Ble("BeneCheck-0042", Ble.service("1808", "2a18")).notify("1808", "2a18", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x05, 0xb1, 0);
        assertEquals(2.6, stored(again, "3005").getDouble("testValue"), 0.001);
    }

    @Test
    public void oneTouchRecordIsDownloadedAndStored() throws Exception {
        MeasureActivity activity = measure("3003", "强生");
        // Starts the measurement before the meter's characteristics are described.
        click(activity, R.id.tv_start);
        Ble meter = new Ble("UltraEasy", Ble.service("1808", "2a18", "2a52"));
        meter.described("1808", "2a18");
        meter.described("1808", "2a52");
        // After both descriptors are marked described, the test waits until the app's latest GATT
        // write is the two bytes 4, 1.
        waitFor(() -> Arrays.equals(Ble.bytes(4, 1), shadowOf(meter.gatt).getLatestWrittenBytes()));
        // The test answers on 2a52 and waits for the app's next write, 1 1, before sending the
        // glucose record on 2a18, following the order of the app's own writes.
        meter.notify("1808", "2a52", 5, 0, 1, 0);
        waitFor(() -> Arrays.equals(Ble.bytes(1, 1), shadowOf(meter.gatt).getLatestWrittenBytes()));
        // flags 0x0F (mol/L), 2026-12-01 08:30:00, SFLOAT 0xC038 = 56 x 10^-4 mol/L = 5.6 mmol/L
        meter.notify("1808", "2a18", 0x0f, 0, 0, 0xea, 0x07, 12, 1, 8, 30, 0, 0, 0, 0x38, 0xc0, 0, 0, 0);
        assertEquals(5.6, stored(activity, "3003").getDouble("testValue"), 0.001);
    }

    @Test
    public void yuwellReadingIsStoredOnceAndAnUploadedOneIsReportedAsSuch() throws Exception {
        // The same array is read twice, so the second reading is identical to the first. Its bytes
        // 0x38 0xC0 are the SFLOAT of the download test, hence 5.6.
        int[] record = {0x07, 1, 0, 0xea, 0x07, 12, 1, 8, 30, 0, 0, 0, 0x38, 0xc0, 0x11};
        MeasureActivity activity = measure("3004", "鱼跃");
        // read delivers the record as a characteristic read rather than as a notification.
        new Ble("Yuwell Glucose", Ble.service("1808", "2a18")).read("1808", "2a18", record);
        assertEquals(5.6, stored(activity, "3004").getDouble("testValue"), 0.001);
        // held is the server's total reading count after the first read.
        int held = records().readings.size();

        MeasureActivity again = measure("3004", "鱼跃");
        new Ble("Yuwell Glucose", Ble.service("1808", "2a18")).read("1808", "2a18", record);
        // The toast says the glucose data was already uploaded and asks for a new measurement. The
        // unchanged count then shows that nothing new was stored.
        waitFor(() -> "您的血糖数据已经上传过了哦！请重新测量后再上传!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(held, records().readings.size());
    }
}
