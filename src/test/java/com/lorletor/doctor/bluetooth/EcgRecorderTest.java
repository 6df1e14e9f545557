/*
 * Records an ECG from a BLE recorder and shows a stored ECG's result and trace. Recording starts
 * with the app's command handshake over the fff0 service, then 50 frames of samples are fed in.
 * From there the test follows the XD record upload to the result screen's rate. A stored ECG is
 * added through the API and reached from a patient record's 数值 list, and its rate, findings, RR,
 * QRS and trace samples are checked.
 */
package com.lorletor.doctor.bluetooth;

import android.content.Intent;
import android.widget.TextView;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.ContentActivity;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.record.EcgResultActivity;
import com.lorletor.doctor.record.EcgViewActivity;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.RecordTests;
import com.lorletor.doctor.record.bean.EcgResultBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An ECG recorded from the hellofit recorder, and a stored ECG's result and trace. The diagnosis is the vendor's
 * native library, which can't be had: its stand-in (stubs/java JniDeal) measures the rate from the recording's R peaks.
 */
public class EcgRecorderTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        // Runs as the logged-in doctor.
        loggedIn();
        // Declaring the LE feature present lets the app start its LE scan, which the Ble
        // constructor waits for.
        Ble.supported();
    }

    /** a frame of 19 + 1 bytes: length 19, six big-endian samples, status 200 (a reading), shrink, index, diastole, heart rate, pulse */
    private static int[] frame(int index, int... samples) {
        // The template holds status 200, shrink 120, diastole 80, heart rate 72 and pulse 72; only
        // the six samples and the index change. The index wraps past 255, which 50 frames never
        // reach.
        int[] frame = {19, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 120, 0, index & 0xff, 80, 72, 72};
        for (int i = 0; i < 6; i++) {
            // Samples go in big-endian: 7000 is 0x1B58, so it is stored as 27 then 88.
            frame[1 + 2 * i] = samples[i] >> 8 & 0xff;
            frame[2 + 2 * i] = samples[i] & 0xff;
        }
        return frame;
    }

    /** the recorder's raw sample i of a heart beating every 100 samples (0.8 s at 125/s): a QRS spike of 11 samples, else flat */
    private static int beat(int i) {
        // Peaks at i % 100 == 50 (7000), falls 1400 per sample away from the peak, and is 0 from 5
        // samples off. For example, i = 148 gives 7000 * 3 / 5 = 4200, and i = 155 gives 0.
        return 7000 * Math.max(0, 5 - Math.abs(i % 100 - 50)) / 5;
    }

    @Test
    public void recordingIsTakenForTenSecondsAndItsMeasuredRateIsUploadedAndShown() throws Exception {
        MeasureActivity activity = measureFromList("3002", "心电");
        Ble recorder = new Ble("HFHab12345", Ble.service("fff0", "fff6", "fff7"));
        // The app's first write to the recorder is the FF0000 command frame; the recorder answers
        // it on fff7 in the next line.
        waitFor(() -> Arrays.equals(BleEcgScanner.buildCommandFrame("FF0000"), shadowOf(recorder.gatt).getLatestWrittenBytes()));
        recorder.notify("fff0", "fff7", 0x04, 0xff, 0x00, 0x01);
        // Once the recorder has answered, the start button reads 开始测量.
        waitForText(activity, "开始测量");
        click(activity, R.id.tv_start);
        // The first tap makes the app write FF0403010000; the second tap follows only after that
        // write has gone out.
        waitFor(() -> Arrays.equals(BleEcgScanner.buildCommandFrame("FF0403010000"), shadowOf(recorder.gatt).getLatestWrittenBytes()));
        click(activity, R.id.tv_start);
        // The count of the patient's XD records before recording, so the test can tell that
        // exactly one was added.
        int held = records().of("3002", "XD", null).size();
        // Frame f carries samples 6f to 6f + 5. Fifty frames give 300 samples, with peaks at 50,
        // 150 and 250.
        for (int f = 0; f < 50; f++) {
            int i = 6 * f;
            recorder.notify("fff0", "fff7", frame(f, beat(i), beat(i + 1), beat(i + 2), beat(i + 3), beat(i + 4), beat(i + 5)));
        }
        EcgResultActivity result = startNext(activity, EcgResultActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(held + 1, records().of("3002", "XD", null).size());
        waitForText(result, "正常心电图");
        // Peaks 100 samples apart at 125 samples per second are 0.8 s apart, and 60 / 0.8 = 75.
        assertEquals("75", ((TextView) result.findViewById(R.id.tv_rate)).getText().toString());
    }

    @Test
    public void storedEcgShowsItsResultAndTrace() throws Exception {
        // The bean's bitmap is a comma-separated list of samples; the trace screen must get it
        // back as shorts.
        EcgResultBean ecg = new EcgResultBean();
        ecg.HR = 72;
        ecg.RR = 830;
        ecg.QRS = 96;
        ecg.rate = 125;
        ecg.results.add("窦性心动过缓");
        ecg.results.add("长间期");
        ecg.bitmap = "14,-29,43,0";
        final String[] id = new String[1];
        ApiRequests.addEcgTestData(new LoadingCallback() {
            @Override
            public void onResult(String data, String code, String message) {
                id[0] = data;
            }
        }, "3004", "2026-12-01 09:00:00", "2", ecg);
        // The upload's callback runs asynchronously, so the test polls until it has delivered its
        // data, a JSON object holding testDataId.
        waitFor(() -> id[0] != null);
        String testId = new JSONObject(id[0]).getString("testDataId");

        // the recording's rate row on the record's 数值 list opens it
        ContentActivity record = record("3004");
        click(record, R.id.rb_data);
        waitForText(record, "心率（心电仪）");
        // The tap goes to the dialog box inside the row that holds the rate text.
        Touch.tap(box(findText(record.findViewById(R.id.elv_num), "心率（心电仪）"), R.id.ll_dialog_box));
        EcgResultActivity result = startNext(record, EcgResultActivity.class);
        // The record list hands the uploaded test's id to the result screen.
        assertEquals(testId, result.getIntent().getStringExtra("testId"));
        // The two findings are shown one per line, in the order they were added.
        waitForText(result, "窦性心动过缓\n长间期");
        assertEquals("72", ((TextView) result.findViewById(R.id.tv_rate)).getText().toString());
        click(result, R.id.tv_ecg_view);
        EcgViewActivity trace = startNext(result, EcgViewActivity.class);
        // 14,-29,43,0 arrives as the short array {14, -29, 43, 0}.
        assertTrue(Arrays.equals(new short[]{14, -29, 43, 0}, trace.getIntent().getShortArrayExtra("data")));
        // RR 830 and QRS 96 are shown as they were stored.
        assertEquals("830 96", ((TextView) trace.findViewById(R.id.tv_rr)).getText() + " " + ((TextView) trace.findViewById(R.id.tv_qrs)).getText());
    }
}
