/*
 * Reads measurement notifications from a BLE device and posts each qualifying one to the handler
 * as message 6. onServiceFound looks for characteristic 0xFFF1 in service 0xFFF0, stores it in the
 * inherited characteristic field, and enables notifications on a background thread one second
 * later. onCharacteristicData then decodes each qualifying 14-byte frame.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorletor.doctor.bluetooth.until.BinaryUtils;

import java.util.UUID;

@SuppressLint("NewApi")
public class BleWeightScanner extends GattBluetoothDevice {

    public static final UUID scaleServiceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID scaleCharacteristicUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    public BleWeightScanner(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onCharacteristicData(BluetoothGattCharacteristic characteristic) {
        byte[] bCompareData = characteristic.getValue();
        // Only 14-byte frames whose first two bytes are 0x02 and 0xDD are used; toHexString drops
        // leading zeros, hence the comparison with "2".
        if (bCompareData != null && bCompareData.length == 14) {
            String state = Integer.toHexString(bCompareData[0] & 0xff);
            String end = Integer.toHexString(bCompareData[1] & 0xff);
            if ("2".equals(state) && "dd".equals(end)) {
                String string2 = BinaryUtils.byteToBinaryString(bCompareData[2]);
                String string3 = BinaryUtils.byteToBinaryString(bCompareData[3]);
                string2.substring(0, 2);
                // value bits: byte 2 without its two leading bits, followed by byte 3
                String binary = string2.substring(2) + string3;
                int value = Integer.parseInt(binary, 2);
                // The flag byte stays signed, so 0xFF arrives in arg2 as -1.
                byte flag = bCompareData[10];

                Message newMsg = new Message();
                newMsg.what = 6;
                newMsg.arg1 = value;
                newMsg.arg2 = flag;
                handler.sendMessage(newMsg);
            }
        }
    }

    @Override
    protected void onServiceFound(BluetoothGattService service) {
        if (service.getUuid().equals(scaleServiceUuid)) {
            characteristic = service.getCharacteristic(scaleCharacteristicUuid);
            if (characteristic != null) {
                // Enabling runs on a new thread after a one-second sleep, so onServiceFound
                // returns without blocking; an interrupted sleep still goes on to enable.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        enableNotification(characteristic);
                    }
                }).start();
            }
        }
    }

    @Override
    public void setDeviceNames() {
        // Holds no regex metacharacters, so as a pattern it matches only the text 000FatScale01.
        deviceNameRegex = "000FatScale01";
    }
}
