/*
 * Drives a BLE device exposing service 0x1808 through a fixed chain of descriptor writes, then
 * decodes its record frames. onServiceFound stores the service and starts notifyThread, which
 * rewrites the 0x2A18 configuration descriptor until onDescriptorWritten confirms it. That
 * callback turns on 0x2A52 notifications and starts indicateThread, whose indication write is
 * confirmed in turn and answered by writing 04 01 to 0x2A52. onCharacteristicData reads the 4-byte
 * reply starting 05 00 and requests records with 01 01 when its count is above zero. Each 17-byte
 * record is posted as message 6.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothConnector2 extends GattBluetoothDevice {

    public static final UUID healthServiceUuid = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    public static final UUID nameCharacteristicUuid = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    public static final UUID measurementCharacteristicUuid = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");
    public static String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";

    private BluetoothGattService service;

    /**
     * Written by onDescriptorWritten on the callback thread and polled by the loops in
     * notifyThread and indicateThread; volatile lets those loops see the change and stop.
     */
    private volatile boolean notifyPending = true;
    private volatile boolean indicatePending = true;

    public BluetoothConnector2(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Joins two bytes little-endian as unsigned values, so 0x34 and 0x12 give 0x1234 = 4660.
     */
    private static int combineBytes(byte lowByte, byte highByte) {
        return (lowByte & 0xff) + ((highByte & 0xff) << 8);
    }

    @Override
    protected void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (descriptor.getCharacteristic().getUuid().equals(nameCharacteristicUuid)) {
            // See at 1st: write a descriptor for nameCharacteristic, now enable measurement indication
            if (notifyPending) {
                final BluetoothGattCharacteristic characteristic = service.getCharacteristic(BluetoothConnector2.measurementCharacteristicUuid);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //Enable Measurement Characteristic
                        BluetoothConnector2.this.gatt.setCharacteristicNotification(characteristic, true);
                        // A Thread object can be started only once, so this step can run once per
                        // instance; a second start throws IllegalThreadStateException.
                        indicateThread.start();
                    }
                }).start();
                indicatePending = true;
            }
            // Clearing the flag ends notifyThread's write loop; later confirmations for this
            // descriptor skip the block above.
            notifyPending = false;
        } else if (descriptor.getCharacteristic().getUuid().equals(measurementCharacteristicUuid)) {
            // See at 2nd: write a descriptor for measurement, now subscribe measurement data
            if (indicatePending) {
                final BluetoothGattCharacteristic characteristic = service.getCharacteristic(BluetoothConnector2.measurementCharacteristicUuid);
                // The value 04 01 is set now and written to 0x2A52 on a new thread after 300 ms;
                // the device's reply arrives in onCharacteristicData.
                characteristic.setValue(new byte[]{0x04, 0x01});
                if (adapter != null && this.gatt != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            BluetoothConnector2.this.gatt.writeCharacteristic(characteristic);
                        }
                    }).start();
                }
            }
            // Ends indicateThread's write loop; this is cleared on every confirmation for the
            // 0x2A52 descriptor.
            indicatePending = false;
        }
    }

    @Override
    protected void onCharacteristicData(BluetoothGattCharacteristic characteristic) {
        byte[] dayin_data = characteristic.getValue();

        // A 4-byte frame starting 05 00 carries a little-endian count in bytes 2 and 3. A count
        // above zero has 01 01 written after 300 ms, and a count of zero posts 201.
        if (dayin_data.length == 4 && dayin_data[0] == 0x05 && dayin_data[1] == 0x00) {
            Integer measurementCode = combineBytes(dayin_data[2], dayin_data[3]);
            if (measurementCode > 0) {
                final BluetoothGattCharacteristic measCharac = service.getCharacteristic(BluetoothConnector2.measurementCharacteristicUuid);
                measCharac.setValue(new byte[]{0x01, 0x01});
                if (adapter == null || gatt == null) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        gatt.writeCharacteristic(measCharac);
                    }
                }).start();

            } else {
                handler.sendEmptyMessage(201);
            }

        } else if (dayin_data.length == 17 && combineBytes(dayin_data[1], dayin_data[2]) == 0) { //Info frame
            String ieeeFormat = Integer.toHexString(dayin_data[0] & 0xff);
            int year = Integer.valueOf(combineBytes(dayin_data[3], dayin_data[4]));
            int month = Integer.valueOf(dayin_data[5] & 0xff);
            int day = Integer.valueOf(dayin_data[6] & 0xff);
            int hour = Integer.valueOf(dayin_data[7] & 0xff);
            int minute = Integer.valueOf(dayin_data[8] & 0xff);
            int second = Integer.valueOf(dayin_data[9] & 0xff);
            // Zero-pads each field below 10, so month 3 and day 9 give 0309. The int year starts
            // the concatenation and is turned into text with the rest.
            String measDate = year + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : day)
                    + (hour < 10 ? "0" + hour : hour) + (minute < 10 ? "0" + minute : minute) + (second < 10 ? "0" + second : second);
            // 4-bit exponent followed by 12-bit mantissa
            String iee1107First = Integer.toBinaryString(Integer.valueOf(combineBytes(dayin_data[12], dayin_data[13])));
            // Exponent bits above 8 are read as two's complement, so 1111 gives -1; values up to 8
            // are negated, so 0011 gives -3.
            int power = Integer.parseInt(iee1107First.substring(0, 4), 2);
            if (power > 8) {
                power -= 16;
            } else {
                power = -power;
            }
            // Worked through: bytes 0x2C and 0xF0 give 0xF02C, exponent -1 and mantissa 0x02C =
            // 44, so 4.4. A byte 0 of 0x0F multiplies that by 1000 for 4400.0, 0x0B by 100000 / 18
            // for about 24444.44, and any other byte 0 leaves 0.0.
            int base = Integer.parseInt(iee1107First.substring(4, 16), 2);
            double result = 0.0;
            if ("f".equals(ieeeFormat)) {
                result = base * Math.pow(10, power) * 1000;
            } else if ("b".equals(ieeeFormat)) {
                result = base * Math.pow(10, power) * 100000 / 18;
            }

            BigDecimal bigDecimal = new BigDecimal(result);
            // Rounded half up to one decimal, so 24444.44 becomes 24444.4, then posted with the
            // time string in message 6's Bundle.
            double tempResult = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putDouble("result", tempResult);
            bundle.putString("date", measDate);
            msg.setData(bundle);
            msg.what = 6;
            handler.sendMessage(msg);
        }

    }

    /**
     * Waits 300 ms, then writes the indication value to the 0x2A52 configuration descriptor over
     * and over, without pause, until onDescriptorWritten clears indicatePending. A missing
     * descriptor ends the thread at once.
     */
    private Thread indicateThread = new Thread(new Runnable() {
        @Override
        public void run() {
            BluetoothGattDescriptor measurementDescr =
                    service.getCharacteristic(BluetoothConnector2.measurementCharacteristicUuid).getDescriptor(UUID.fromString(descriptorUuid));
            if (measurementDescr != null) {
                measurementDescr.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                //First: enable indication for measurement
                try {
                    Thread.sleep(300);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                while (indicatePending) {
                    if (gatt != null) {
                        gatt.writeDescriptor(measurementDescr);
                    }
                }
            }
        }
    });

    /**
     * Same loop for notifications on the characteristic stored by onServiceFound: the enable value
     * is rewritten without pause while notifyPending is true.
     */
    private Thread notifyThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(300);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            BluetoothGattDescriptor nameDescr =
                    characteristic.getDescriptor(UUID.fromString(descriptorUuid));
            if (nameDescr != null) {
                nameDescr.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                while (notifyPending) {
                    //First: enable notification for nameccc
                    if (gatt != null) {
                        gatt.writeDescriptor(nameDescr);
                    }
                }
            }
        }
    });

    @Override
    protected void onServiceFound(BluetoothGattService service) {
        // Get notified when data ready
        if (service.getUuid().equals(healthServiceUuid)) {
            // Must be set before the chain starts, because both callbacks and indicateThread read
            // service.
            this.service = service;
            final BluetoothGattCharacteristic nameCharacteristic =
                    service.getCharacteristic(BluetoothConnector2.nameCharacteristicUuid);
            if (nameCharacteristic != null) {
                characteristic = nameCharacteristic;
                gatt.setCharacteristicNotification(characteristic, true);
                // Reset to true just before the thread starts, so notifyThread keeps writing until
                // the first confirmation arrives.
                notifyPending = true;
                notifyThread.start();
            }
        }
    }

    @Override
    public void setDeviceNames() {
        deviceNameRegex = "UltraEasy";
    }

}
