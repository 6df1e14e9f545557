/*
 * Reads event notifications from characteristic 0xFFF2 of service 0x1910 and turns each into a
 * Handler message. onServiceFound enables the notification. onCharacteristicData drops events
 * within a second of the previous call, maps status frames (byte 5 = 0xEE) to message codes, and
 * posts other frames as a value in message 500.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorletor.doctor.bluetooth.until.BinaryUtils;

import java.util.Date;
import java.util.UUID;

/**
 * 体温
 */
@SuppressLint("NewApi")
public class BluetoothTemperatureReader extends GattBluetoothDevice {

    public static final UUID eventServiceUuid = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    public static final UUID eventCharacteristicUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Time of the last call in milliseconds; 0 means no event has arrived yet.
     */
    private long lastEventTime = 0;

    public BluetoothTemperatureReader(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onCharacteristicData(BluetoothGattCharacteristic characteristic) {
        byte[] dayin_data = characteristic.getValue();
        Date date = new Date();
        long nowDate = date.getTime();
        // ignore events arriving within one second of the previous one
        if (lastEventTime == 0 || nowDate - lastEventTime > 1000) {
            if (dayin_data.length >= 12 && handler != null) {
                if (dayin_data[5] == -18) {// 0xEE marks a status code in byte 6
                    // Byte 6 values 1 to 6 each map to one message code, and any other value posts
                    // nothing.
                    switch (dayin_data[6]) {
                        case 1:
                            handler.sendEmptyMessage(100);
                            break;
                        case 2:
                            handler.sendEmptyMessage(201);
                            break;
                        case 3:
                            handler.sendEmptyMessage(101);
                            break;
                        case 4:
                            handler.sendEmptyMessage(200);
                            break;
                        case 5:
                            handler.sendEmptyMessage(300);
                            break;
                        case 6:
                            handler.sendEmptyMessage(400);
                            break;
                        default:
                            break;
                    }
                } else {
                    String bin_7 = BinaryUtils
                            .byteToBinaryString(dayin_data[6]);
                    // Byte 5 is used signed as the high part and byte 6, through its binary
                    // string, as the low part. Bytes 0x01 and 0x6C give 256 + 108 = 364 when that
                    // string holds the byte's bits.
                    int value = (dayin_data[5] << 8) + Integer.parseInt(bin_7, 2);
                    Message newMsg = Message.obtain();
                    newMsg.arg1 = value;
                    newMsg.what = 500;
                    handler.sendMessage(newMsg);
                }
            } else {
                // Frames shorter than 12 bytes post 400, the same code as status 6.
                handler.sendEmptyMessage(400);
            }
        }
        Date endDate = new Date();
        // Updated on every call, including ignored events, so events that keep arriving less than
        // a second apart keep being dropped.
        lastEventTime = endDate.getTime();
    }


    @Override
    protected void onServiceFound(BluetoothGattService service) {
        if (service.getUuid().equals(eventServiceUuid)) {
            enableNotification(service.getCharacteristic(eventCharacteristicUuid));
        }
    }

    @Override
    public void setDeviceNames() {
        deviceNameRegex = "FSRKB-EWQ01";
    }
}
