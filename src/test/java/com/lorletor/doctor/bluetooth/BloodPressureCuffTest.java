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

/** B1: a blood-pressure reading from each cuff the app speaks to, from the measure tab to the test screen and the stand-in */
public class BloodPressureCuffTest extends RecordTests {

    @Before
    public void setUp() throws Exception {
        loggedIn();
    }

    private static MeasureActivity measure(String patient, String device) {
        MeasureActivity activity = start(MeasureActivity.class, new Intent(app(), MeasureActivity.class)
                .putExtra("patientUserId", patient).putExtra("kpiCode", "XY"));
        shadowOf((ListView) activity.findViewById(R.id.lv_pop_choose_device)).clickFirstItemContainingText(device);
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

    @Test
    public void uriconCuffReadingGoesToTheTestScreenAndIsStored() throws Exception {
        MeasureActivity activity = measure("3003", "优瑞恩");
        found("Bluetooth BP");
        waitFor(() -> activity.findViewById(R.id.ll_hint).getVisibility() != android.view.View.VISIBLE);
        click(activity, R.id.tv_start);
        SocketBluetoothDevice cuff = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("measureTag"), "bpDevice");
        byte[] command = new byte[6];
        shadowOf(cuff.socket).getOutputStreamSink().read(command);
        assertArrayEquals(new byte[]{(byte) 0xfd, (byte) 0xfd, (byte) 0xfa, 0x05, 0x0d, 0x0a}, command);
        send(shadowOf(cuff.socket).getInputStreamFeeder(), new byte[]{(byte) 0xfd, (byte) 0xfd, (byte) 0xfc, 125, 82, 70});

        XYTestActivity test = startNext(activity, XYTestActivity.class);
        waitFor(() -> findText(test.findViewById(R.id.activityXYTest_tv_status), "静息") != null);
        click(test, R.id.activityXYTest_rl_time);
        PopupWindow times = shadowOf(app()).getLatestPopupWindow();
        shadowOf((ListView) times.getContentView().findViewById(R.id.lv_pop_window)).clickFirstItemContainingText("上午");
        click(test, R.id.activityXYTest_tv_submit);
        startNext(test, XYResultActivity.class);
        JSONObject stored = records().of("3003", "XY", null).get(0);
        assertEquals("125/82/70 2", stored.getJSONObject("dataDets").getInt("SSY") + "/" + stored.getJSONObject("dataDets").getInt("SZY")
                + "/" + stored.getJSONObject("dataDets").getInt("XL_OF_XY") + " " + stored.optString("inputMode"));
    }
}
