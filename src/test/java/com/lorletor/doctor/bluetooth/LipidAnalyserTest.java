/*
 * Sends one framed text packet holding a lipid panel to the measure screen. A stray chunk without
 * the header goes first, then the packet follows in 20-byte notifications. The test checks the
 * four values stored under XZ, with the triglyceride's "<" sign kept apart from its number.
 */
package com.lorletor.doctor.bluetooth;

import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.RecordTests;
import com.lorletor.doctor.record.XZResultActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** A CardioChek panel, sent in notification-sized chunks, parsed, stored and shown */
public class LipidAnalyserTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        loggedIn();
        Ble.supported();
    }

    @Test
    public void cardioChekPanelIsStoredWithItsSigns() throws Exception {
        MeasureActivity activity = measureFromList("3002", "血脂");
        Ble analyser = new Ble("CardioChek PA123", Ble.service("fff0", "fff1"));
        // The text is 100 ASCII bytes: 15 for the device line and 19, 23, 20 and 23 for the value
        // lines.
        byte[] text = "CardioChek PA\r\nCHOL: 4.52 mmol/L\r\nHDL CHOL: 1.20 mmol/L\r\nTRIG: <0.57 mmol/L\r\nCALC LDL: 2.80 mmol/L\r\n".getBytes(StandardCharsets.US_ASCII);
        // 55 AA, the text's length big-endian, the text (the device's line, then a line per value), 10 closing bytes
        int[] packet = new int[text.length + 14];
        packet[0] = 0x55;
        packet[1] = 0xaa;
        packet[2] = text.length >> 8;
        // With 100 bytes of text, the high length byte is 0 and the low one is 100.
        packet[3] = text.length & 0xff;
        for (int i = 0; i < text.length; i++) {
            // ASCII bytes are all below 0x80, so they keep their values in the int array. The 10
            // closing bytes stay 0.
            packet[4 + i] = text[i];
        }
        // a stray chunk without the header comes first and is passed over
        analyser.notify("fff0", "fff1", 0x01, 0x02, 0x03, 0x04, 0x05);
        // The 114-byte packet goes out as five 20-byte chunks and a last one of 14, so the panel
        // is only whole once the app joins six notifications.
        for (int from = 0; from < packet.length; from += 20) {
            analyser.notify("fff0", "fff1", java.util.Arrays.copyOfRange(packet, from, Math.min(packet.length, from + 20)));
        }

        XZResultActivity result = startNext(activity, XZResultActivity.class);
        JSONObject reading = records().of("3002", "XZ", null).get(0);
        assertEquals(reading.getString("testDataId"), result.getIntent().getStringExtra("testId"));
        JSONObject values = reading.getJSONObject("dataDets");
        // The doubles print as 4.52, 1.2 and 2.8, so 1.20 and 2.80 lose their trailing zero.
        // TG_SYM holds "<" apart from the TG value 0.57.
        assertEquals("4.52 1.2 <0.57 2.8", values.getDouble("TC") + " " + values.getDouble("HDL_C") + " " + values.getString("TG_SYM")
                + values.getDouble("TG") + " " + values.getDouble("LDL_C"));
    }
}
