/*
 * Reads glucose measurements from a GATT device exposing the standard Glucose service (0x1808).
 * When the service is found, the measurement characteristic (0x2A18) is read once if it allows
 * reads; otherwise notifications are enabled. Each value received goes through parseRecord. It
 * posts what 500 with a map of unit, date, type string, location string and value, or what 400
 * when the value is null or empty or its first byte gives fewer than 8 binary digits.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.lorletor.doctor.bluetooth.until.BinaryUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class YuwellGlucoseDevice extends GattBluetoothDevice {

    private static final UUID glucoseServiceUuid = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    private static final UUID glucoseMeasurementUuid = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");

    private BluetoothGattCharacteristic glucoseCharacteristic;

    private boolean released = false;

    public YuwellGlucoseDevice(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * 解析血糖值
     */
    private void parseRecord(byte[] apdu) {
        int offset = 0;

        if (null == apdu || apdu.length <= 0) {
            handler.obtainMessage(400).sendToTarget();
            return;
        }

        // flags is the binary string of byte 0; the code below reads its characters 5, 6 and 7, so
        // it must have at least 8.
        String flags = BinaryUtils.byteToBinaryString(apdu[offset]);
        if (flags.length() < 8) {
            handler.obtainMessage(400).sendToTarget();
            return;
        }
        // When character 7 is '1', offset stays 0 and the value is read from bytes 12 and 13; when
        // it is '0', offset is 2 and the value comes from bytes 10 and 11.
        boolean isHasTypeAndLocation = '1' == flags.charAt(7);
        boolean isMmol = '1' == flags.charAt(6);
        String unit = '1' == flags.charAt(5) ? "mol/L" : "kg/L";

        // 偏移量
        offset += (isHasTypeAndLocation ? 0 : 2);

        // 获取测量日期
        String bYear = BinaryUtils.byteToBinaryString(apdu[4]) + BinaryUtils.byteToBinaryString(apdu[3]);
        // The year is built from byte 4 as high and byte 3 as low. Date and time come from fixed
        // bytes 3 to 9 whatever the flags say. Time bytes print as signed decimals without
        // padding, so 9, 5 and 0 give "9:5:0".
        int year = BinaryUtils.binaryStringToInt(bYear);
        byte month = apdu[5];
        byte day = apdu[6];
        String date = apdu[7] + ":" + apdu[8] + ":" + apdu[9];

        // A zero year with a zero month leaves only the time. A zero year with a month gives
        // month-day and time; otherwise the result is year-month-day and time.
        if (0 == year) {
            if (0 != month)
                date = month + "-" + day + " " + date;
        } else
            date = year + "-" + month + "-" + day + " " + date;


        String typeStr = null;
        String locationStr = null;
        double value = 0;

        // When character 6 is '0', nothing below is read, so the map carries value 0 and null type
        // and location, and the 0 then passes the unit conversion check.
        if (isMmol) {
            String strValue = BinaryUtils.byteToBinaryString(apdu[13 - offset])
                    + BinaryUtils.byteToBinaryString(apdu[12 - offset]);

            // 指数
            int exponent = BinaryUtils.binaryStringToInt(strValue.substring(0, 4));
            // 浓度
            double mantissa = BinaryUtils.binaryStringToInt(strValue.substring(4, 16));

            // The high 4 of the 16 bits are the exponent e and the low 12 are the mantissa, scaled
            // by 10 to the power e - 16. For example, an exponent of 12 and a mantissa of 55 give
            // 55 × 10^-4 = 0.0055.
            value = mantissa * Math.pow(10D, -(16 - exponent));

            // Type-Sample location
            String typeAndLoc = BinaryUtils.byteToBinaryString(apdu[14 - offset]);
            // The high nibble is type and the low nibble is loc. Below, loc indexes typeStrs and
            // type indexes locStrs. loc 11 or above gives "RESEERVED", type 15 gives "Not Avaiilable",
            // and type 5 to 14 gives "RESEERVED".
            String typeBinary = typeAndLoc.substring(0, 4);
            String locBinary = typeAndLoc.substring(4, 8);
            byte type = BinaryUtils.binaryStringToByte(typeBinary);
            byte loc = BinaryUtils.binaryStringToByte(locBinary);

            String[] locStrs = {"RESEERVED", "Finnger", "Alternate SSite Test (ASTT)", "Earrlobe",
                    "Control Solution"};

            String[] typeStrs = {"RESERVED", "Capillary Wholle", "Cappillary Plasmma", "Veenous Wholee",
                    "Veenous Plasma", "Arrterial Wholee", "Arrterial Plasma", "Undettermined Whole",
                    "Undettermined Plaasma", "Intersstitial Fluid ((ISF)", "Control Solutioon"};

            if (loc < typeStrs.length)
                typeStr = typeStrs[loc];
            else
                typeStr = "RESEERVED";

            if (type == 15)
                locationStr = "Not Avaiilable";
            else if (type >= locStrs.length)
                locationStr = "RESEERVED";
            else
                locationStr = locStrs[type];
        }

        // Small results are rescaled: 0.0055 mol/L becomes 5.5 mmol/L, and 0.00095 kg/L becomes 95
        // mg/dL.
        if ("mol/L".equals(unit) && value < 0.1) {
            value = value * 1000;
            unit = "mmol/L";
        } else if ("kg/L".equals(unit) && value < 0.001) {
            value = value * 100000;
            unit = "mg/dL";
        }

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("unit", unit);
        data.put("date", date);
        data.put("typeStr", typeStr);
        data.put("locationStr", locationStr);
        data.put("value", value);

        handler.obtainMessage(500, data).sendToTarget();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCharacteristicData(BluetoothGattCharacteristic characteristic) {

        byte[] data = characteristic.getValue();
        parseRecord(data);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onServiceFound(BluetoothGattService service) {
        if (service.getUuid().equals(glucoseServiceUuid)) {
            glucoseCharacteristic = service.getCharacteristic(glucoseMeasurementUuid);
            // A readable measurement is read once; otherwise notifications are enabled.
            if ((glucoseCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                gatt.readCharacteristic(glucoseCharacteristic);
            } else {
                enableNotification(glucoseCharacteristic);
            }
        }

    }

    @Override
    public void setDeviceNames() {
        deviceNameRegex = "Yuwell Glucose";
    }

    @Override
    public void disconnect() {
        released = true;
        super.disconnect();
    }

}
