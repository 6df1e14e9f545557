package com.lorletor.doctor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.RecordTests;
import com.lorletor.doctor.record.XYTestActivity;

import com.lorletor.doctor.record.XYResultActivity;
import android.widget.PopupWindow;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A blood-pressure reading from each cuff the app speaks to, from the measure tab to the test screen and the stand-in */
public class BloodPressureCuffTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        loggedIn();
        Ble.supported();
    }

    private static MeasureActivity measure(String patient, String device) throws Exception {
        MeasureActivity activity = measureFromList(patient, "血压");
        tapRow((ListView) activity.findViewById(R.id.lv_pop_choose_device), device);
        return activity;
    }

    /** a device of that name turns up in the scan the app started */
    static BluetoothDevice found(String name) throws Exception {
        waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        return device;
    }

    /** the device sends bytes from a thread of its own that then ends (so the app's reader stops when it has read them) */
    static void send(OutputStream to, byte[] bytes) throws Exception {
        Thread device = new Thread(() -> {
            try {
                to.write(bytes);
                to.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        device.start();
        device.join();
    }

    /** the Uricon cuff turns up in the scan and the measurement is started; the app's reader of the cuff */
    private static SocketBluetoothDevice startUricon(MeasureActivity activity) throws Exception {
        found("Bluetooth BP");
        waitFor(() -> activity.findViewById(R.id.ll_hint).getVisibility() != android.view.View.VISIBLE);
        click(activity, R.id.tv_start);
        return ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("measureTag"), "bpDevice");
    }

    @Test
    public void uriconCuffReadingGoesToTheTestScreenAndIsStored() throws Exception {
        MeasureActivity activity = measure("3003", "优瑞恩");
        SocketBluetoothDevice cuff = startUricon(activity);
        byte[] command = new byte[6];
        shadowOf(cuff.socket).getOutputStreamSink().read(command);
        assertArrayEquals(new byte[]{(byte) 0xfd, (byte) 0xfd, (byte) 0xfa, 0x05, 0x0d, 0x0a}, command);
        send(shadowOf(cuff.socket).getInputStreamFeeder(), new byte[]{(byte) 0xfd, (byte) 0xfd, (byte) 0xfc, 125, 82, 70});

        assertStored(activity, "3003", "125/82/70");
    }

    @Test
    public void uriconResultThatArrivesInTwoPartsIsReadWhole() throws Exception {
        MeasureActivity activity = measure("3003", "优瑞恩");
        SocketBluetoothDevice cuff = startUricon(activity);
        shadowOf(cuff.socket).getOutputStreamSink().read(new byte[6]);
        // written from this thread, which stays alive between the parts as the device does
        OutputStream device = shadowOf(cuff.socket).getInputStreamFeeder();
        device.write(new byte[]{(byte) 0xfd, (byte) 0xfd, (byte) 0xfc});
        device.flush();
        waitFor(() -> cuff.inputStream.available() == 0);
        device.write(new byte[]{125, 82, 70});
        device.flush();

        assertStored(activity, "3003", "125/82/70");
    }

    /** the reading reaches the test screen; submitted there, the stand-in holds it as measured */
    private static void assertStored(MeasureActivity activity, String patient, String values) throws Exception {
        XYTestActivity test = startNext(activity, XYTestActivity.class);
        waitFor(() -> findText(test.findViewById(R.id.activityXYTest_tv_status), "静息") != null);
        click(test, R.id.activityXYTest_rl_time);
        PopupWindow times = shadowOf(app()).getLatestPopupWindow();
        tapRow((ListView) times.getContentView().findViewById(R.id.lv_pop_window), "上午");
        click(test, R.id.activityXYTest_tv_submit);
        startNext(test, XYResultActivity.class);
        JSONObject stored = records().of(patient, "XY", null).get(0);
        assertEquals(values + " 2", stored.getJSONObject("dataDets").getInt("SSY") + "/" + stored.getJSONObject("dataDets").getInt("SZY")
                + "/" + stored.getJSONObject("dataDets").getInt("XL_OF_XY") + " " + stored.optString("inputMode"));
    }

    @Test
    public void yuwellCuffReadingIsStored() throws Exception {
        MeasureActivity activity = measure("3002", "鱼跃");
        Ble cuff = new Ble("Yuwell BloodPressure", Ble.service("1810", "2a35", "2a36"));
        waitFor(() -> activity.findViewById(R.id.ll_hint).getVisibility() != android.view.View.VISIBLE);
        // flags: pulse rate follows, mmHg; SFLOAT values little-endian
        cuff.notify("1810", "2a35", 0x04, 128, 0, 84, 0, 99, 0, 66, 0);
        assertStored(activity, "3002", "128/84/66");
    }

    @Test
    public void pulseWaveCuffReadingIsStored() throws Exception {
        MeasureActivity activity = measure("3004", "脉搏波");
        BluetoothDevice device = found("RBP-2000");
        PulseDevice cuff = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("measureTag"), "pulseDevice");
        byte[] command = new byte[8];
        // the app connects on a thread of its own, then sends its opening command
        waitFor(() -> cuff.socket != null && shadowOf(cuff.socket).getOutputStreamSink().available() == command.length);
        shadowOf(cuff.socket).getOutputStreamSink().read(command);
        assertArrayEquals(Ble.bytes(0xcc, 0x80, 2, 3, 1, 1, 0, 1), command);
        // ready (type 1, id 1, no error), then the result (type 1, id 6): 0x87 = 135 / 88, heart rate 4*16+12 = 76
        send(shadowOf(cuff.socket).getInputStreamFeeder(), concat(frame(1, 1, 0), frame(1, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0x87, 0, 88, 4, 12)));
        assertStored(activity, "3004", "135/88/76");
    }

    /** a Maibobo frame from the device: AA 80 version length (type id data) check */
    private static byte[] frame(int type, int id, int... data) {
        int[] frame = new int[data.length + 7];
        frame[0] = 0xaa;
        frame[1] = 0x80;
        frame[2] = 2;
        frame[3] = data.length + 2;
        frame[4] = type;
        frame[5] = id;
        System.arraycopy(data, 0, frame, 6, data.length);
        int check = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        frame[frame.length - 1] = check;
        return Ble.bytes(frame);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
