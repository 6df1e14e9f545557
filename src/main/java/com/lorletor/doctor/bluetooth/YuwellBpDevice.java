/*
 * Decodes a GATT blood pressure monitor that uses the standard Blood Pressure service. Once the
 * service is found, notifications are enabled on the measurement characteristic. One second later,
 * on a separate thread, the intermediate cuff pressure characteristic is read once. Each value
 * reaching onCharacteristicData is split by UUID: a measurement posts what 6 with systolic,
 * diastolic and pulse rate in a Bundle, and a cuff pressure posts what 7 with the pressure in
 * arg1.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;
import java.util.UUID;

@SuppressLint("NewApi")
public class YuwellBpDevice extends GattBluetoothDevice {

    // 血压测量服务UUID
    public static final UUID bpServiceUuid = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");

    /**
     * These are the standard 16-bit UUIDs 0x2A35 (measurement) and 0x2A36 (intermediate cuff
     * pressure) on the Bluetooth base UUID.
     */
    public static final UUID measurementUuid = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    public static final UUID intermediateCuffUuid = UUID.fromString("00002a36-0000-1000-8000-00805f9b34fb");

    /**
     * Kept in a field so the delayed thread in onServiceFound can read it; when the service lacks
     * it, it is null and no read is made.
     */
    private BluetoothGattCharacteristic intermediateCuffCharacteristic;

    public YuwellBpDevice(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onCharacteristicData(BluetoothGattCharacteristic characteristic) {

        // Byte 0 is the flags byte of both characteristics: bit 0 is the unit (1 is kPa), bit 1
        // marks a timestamp and bit 2 a pulse rate. For example, 0x06 means mmHg with both
        // present.
        int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        int kpa = flag & (1 << 0);
        boolean hasTimestamp = (flag & (1 << 1)) > 0;
        boolean hasPulseRate = (flag & (1 << 2)) > 0;

        if (measurementUuid.equals(characteristic.getUuid())) {
            float systolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1);
            float diastolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3);
            float meanArterialPressure = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 5);

            // Three 2-byte SFLOAT values follow the flags byte at offsets 1, 3 and 5, so the
            // optional fields start at 7.
            int offset = 7;
            if (hasTimestamp) {
                Calendar calendar = Calendar.getInstance();

                int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2);
                int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 3);
                int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 4);
                int minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 5);
                int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 6);

                calendar.set(Calendar.YEAR, year);
                // Calendar months count from 0, so a device month of 1 becomes 0.
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, second);

                // Posts an empty what 0 for each timestamped measurement, ahead of the what 6
                // message.
                handler.sendEmptyMessage(0);
                // Skips the 7 timestamp bytes, so the pulse rate sits at offset 14 with a
                // timestamp and at 7 without.
                offset += 7;
            }
            float pulseRate = -1;
            if (hasPulseRate) {
                pulseRate = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
            }

            Message msg = new Message();
            msg.what = 6;
            Bundle data = new Bundle();
            // Casting truncates, so 120.5 becomes 120. Values stay in the unit given by flag bit 0
            // and are not converted. An absent pulse rate arrives as -1.
            data.putInt("systolic", (int) systolic);
            data.putInt("diastolic", (int) diastolic);
            data.putInt("pulseRate", (int) pulseRate);
            msg.setData(data);
            handler.sendMessage(msg);
        } else if (intermediateCuffUuid.equals(characteristic.getUuid())) {
            float pressure = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1);
            Message msg = new Message();
            msg.what = 7;
            msg.arg1 = (int) pressure;
            handler.sendMessage(msg);
        }

    }

    @Override
    protected void onServiceFound(BluetoothGattService service) {
        if (service.getUuid().equals(bpServiceUuid)) {
            intermediateCuffCharacteristic = service.getCharacteristic(intermediateCuffUuid);
            characteristic = service.getCharacteristic(measurementUuid);
            enableNotification(characteristic);

            // 测量过程中压力值监听
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (intermediateCuffCharacteristic != null) {
                        gatt.readCharacteristic(intermediateCuffCharacteristic);
                    }
                }
            }).start();
        }

    }

    @Override
    public void setDeviceNames() {
        deviceNameRegex = "Yuwell BloodPressure";
    }

}
