/*
 * Talks to an ECG device over BLE GATT and turns its traffic into Handler messages. onServiceFound
 * picks the write and notify characteristics and subscribes to notifications. onCharacteristicData
 * receives each notification: heart-rate values come from the 0x2A37 characteristic, a frame whose
 * hex begins 04FF0001 posts 104, and every other packet goes to handlePacket. handlePacket skips
 * packets carrying the status or data start/stop codes and splits waveform frames into one message
 * per sample. Outgoing hex commands are packed by buildCommandFrame into a 15-byte frame and
 * written by sendCommand, which needs writeCharacteristic from onServiceFound first.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorletor.doctor.bluetooth.until.DataParser2;
import com.lorletor.doctor.bluetooth.until.FrameData;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("NewApi")
public class BleEcgScanner extends GattBluetoothDevice {

    /**
     * A characteristic whose own UUID equals this value becomes writeCharacteristic in
     * onServiceFound; it is compared against characteristics, not services.
     */
    public static final UUID serviceUuid = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    public static final UUID notifyUuid = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    public static final UUID heartRateUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    /**
     * Client characteristic configuration descriptor, which setNotify writes to switch
     * notifications on or off.
     */
    public static String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
    public static String extraDescriptorUuid = "00002903-0000-1000-8000-00805f9b34fb";

    // 控制命令
    public static String enableCommand = "FF0403010000";
    public static String disableCommand = "FF0403000000";
    /**
     * Descending voltage thresholds read together with percentTable by batteryPercent; the two
     * arrays must keep the same length and order.
     */
    private static float[] voltageTable = new float[]{
            4.2f, 3.95f, 3.85f, 3.73f, 3.5f, 2.75f
    };
    private static int[] percentTable = new int[]{
            100, 75, 50, 25, 5, 0
    };
    public static String resetCommand = "FF0000";
    public static String startCommand = "FF0001";
    public static String queryCommand = "FF0100";
    public static String measureCommand = "FF0102";
    public static String statusCommand = "FF0201";
    public static String statusAckCommand = "FF020100";
    public static String dataStartCommand = "FF020101";
    public static String dataStopCommand = "FF020102";
    // BLE的帧数据长度
    private static int frameLength = 19;

    private BluetoothGattCharacteristic notifyCharacteristic = null;

    private BluetoothGattCharacteristic writeCharacteristic = null;

    private boolean writeReady = true;

    /**
     * Scans thresholds from the second entry on and returns the percent of the entry just above
     * the first threshold the voltage reaches. For 3.9 V, 3.95 fails and 3.85 matches at i = 2,
     * giving percentTable[1] = 75. 4.0 V gives 100, 2.8 V gives 5, and anything under 2.75 V stays
     * 0.
     */
    public static int batteryPercent(float voltage) {
        int value = 0;
        for (int i = 1; i < voltageTable.length; i++) {
            if (voltage >= voltageTable[i]) {
                value = percentTable[i - 1];
                break;
            }
        }
        return value;
    }

    /**
     * Classifies a non-heart-rate notification by searching its hex text for command codes, then
     * decodes the rest as a frame of frameLength.
     */
    private void handlePacket(byte[] data) {
        if (data == null || data.length <= 0)
            return;
        StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }
        String dataString = stringBuilder.toString();
        // Each byte is written as a hex pair plus a space, then all whitespace is stripped, so the
        // search runs over continuous uppercase hex such as FF0102.
        dataString = dataString.replaceAll("\\s", "");
        int index = dataString.indexOf(measureCommand);
        if (index > 0) {
            // DataParser2.readValueBigEndian is asked for 4 bytes at offset 18, and the count is
            // scaled by 3.3 * 2 / 2048 into volts; a count of 1200 gives about 3.87 V, which
            // batteryPercent maps to 75.
            Integer value = DataParser2.readValueBigEndian(data, 18, 4);
            batteryPercent(value * 3.3f * 2.f / 2048.f);
            return;
        }
        if (dataString.indexOf(statusCommand) > 0
                || dataString.indexOf(dataStartCommand) > 0
                || dataString.indexOf(dataStopCommand) > 0) {
            return;
        }

        // When parseFrame returns null nothing is posted; otherwise the frame's validity is posted
        // as 102 or 103 before any samples.
        FrameData frameData = DataParser2.parseFrame(data, frameLength);
        if (frameData != null) {
            if (frameData.isValid()) {
                handler.sendEmptyMessage(102);
            } else {
                handler.sendEmptyMessage(103);
            }
            List<Integer> wavelet = frameData.getWaveform();
            if (wavelet == null)
                return;
            if (wavelet.size() > 0) {
                int waveLen = wavelet.size();
                int signal;
                float a = 0.143f;
                for (int i = 0; i < waveLen; i++) {
                    // Each sample is scaled by 0.143, rounded and negated, so 100 becomes -14 and
                    // -50 becomes 7. Every sample is posted as its own message 15, in order.
                    signal = -Math.round(a * wavelet.get(i));
                    Message newMsg = new Message();
                    newMsg.what = 15;
                    newMsg.arg1 = signal;
                    handler.sendMessage(newMsg);
                }
            }
        }
    }

    /**
     * Expects an even number of hex digits and turns each pair into one byte, so "FF01" gives 0xFF
     * 0x01. With an odd length, charAt(i + 1) runs past the end and throws
     * StringIndexOutOfBoundsException.
     */
    public static byte[] hexStringToBytes(String hexString) {
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
                    .digit(hexString.charAt(i + 1), 16));
        }

        return bytes;
    }

    /**
     * Packs a hex command into a fixed 15-byte frame, with the byte count in byte 0 and the
     * command after it. FF0403010000 gives 6, then FF 04 03 01 00 00, then eight zero bytes.
     * Commands of 14 bytes or more are cut to 14, and null input returns null.
     */
    public static byte[] buildCommandFrame(String commandStr) {
        byte[] command = null;
        if (null == commandStr)
            return command;

        int commandLen = commandStr.length();
        byte[] commandBytes = hexStringToBytes(commandStr);
        commandLen = commandBytes.length;
        command = new byte[15];
        if (commandLen < 14) {
            command[0] = Byte.parseByte("" + commandLen);
            System.arraycopy(commandBytes, 0, command, 1, commandLen);
            for (int index = (commandLen + 1); index < 15; index++) {
                command[index] = (byte) 0;
            }
        } else {
            command[0] = 14;
            System.arraycopy(commandBytes, 0, command, 1, 14);
        }
        return command;
    }

    public BleEcgScanner(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCharacteristicData(BluetoothGattCharacteristic characteristic) {

        // Heart-rate notifications are handled entirely here and never reach handlePacket.
        if (heartRateUuid.equals(characteristic.getUuid())) {
            // 解析蓝牙返回的心率数值
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            // Bit 0 of the value's flags byte selects a 16-bit reading, otherwise 8-bit.
            // The value is read from offset 1 and posted as message 101.
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }
            int heartRate = characteristic.getIntValue(format, 1);
            Message newMsg = new Message();
            newMsg.what = 101;
            newMsg.arg1 = heartRate;
            handler.sendMessage(newMsg);
            return;
        }
        byte[] data = characteristic.getValue();
        if (data == null || data == null || data.length <= 0)
            return;
        // Unlike handlePacket, these hex pairs have no separators, so startsWith compares the
        // first four bytes directly.
        StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data) {
            stringBuilder.append(String.format("%02X", byteChar));
        }
        Log.i("ecghellofit", "onCharacteristicChanged：" + stringBuilder.toString());
        if (stringBuilder.toString().startsWith("04FF0001")) {
            Message newMsg = new Message();
            newMsg.what = 104;
            handler.sendMessage(newMsg);
        } else
            handlePacket(data);
    }

    @SuppressLint("NewApi")
    public void setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Without an adapter or a GATT connection nothing is subscribed.
        if (adapter == null || gatt == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enable);

        // For the heart-rate characteristic the descriptor is written with the enable value
        // regardless of enable. Other characteristics get the enable or disable value, and are
        // skipped when they have no such descriptor.
        if (heartRateUuid.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(UUID.fromString(descriptorUuid));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        } else {
            BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(UUID.fromString(descriptorUuid));

            if (descriptor != null) {
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    @Override
    protected void onServiceFound(BluetoothGattService service) {
        List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
        if (null == chars || chars.size() == 0)
            return;
        // Every characteristic of the discovered service is checked, so a service holding both
        // UUIDs sets both fields and subscribes to notifyUuid at once.
        for (BluetoothGattCharacteristic charc : chars) {
            UUID uuid_char = charc.getUuid();
            if (serviceUuid.equals(uuid_char)) {
                writeCharacteristic = charc;
            } else if (notifyUuid.equals(uuid_char)) {
                notifyCharacteristic = charc;
                setNotify(notifyCharacteristic, true);
            }
        }


    }

    /**
     * The value is set and written on a new Timer thread 500 ms later, and only when adapter
     * and gatt are present. writeReady is true again when the call returns.
     */
    public void sendCommand(String commandStr) {
        // Nothing is written until onServiceFound has set writeCharacteristic. The frame is built
        // before the delay, so the timer task only sets and writes it, and timer.cancel ends the
        // Timer's thread after that single task.
        if (writeReady) {
            if (writeCharacteristic != null) {
                writeReady = false;
                final byte[] command = buildCommandFrame(commandStr);
                if (adapter != null && gatt != null) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            writeCharacteristic.setValue(command);
                            gatt.writeCharacteristic(writeCharacteristic);
                            timer.cancel();
                        }
                    }, 500);
                }
            }
        }
        writeReady = true;
    }

    @Override
    public void setDeviceNames() {
        // The pattern accepts HFH, then four letters or digits, then three digits, such as
        // HFHab12345.
        deviceNameRegex = "HFH[0-9a-zA-Z]{4}[0-9]{3}";
    }

}
