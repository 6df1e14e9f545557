/*
 * Connects to a glucose meter over the Bluetooth Glucose service, enables notifications on its
 * Glucose Measurement characteristic and turns each 13-byte notification into a reading. A reading
 * goes to the handler as message 6 with the value in arg1; an unreadable value goes as message
 * 201.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothReader extends GattBluetoothDevice
{
	public static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
	public static final UUID GLUCOSE_MEASUREMENT_UUID = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");

	public static String CCCD_UUID_STRING = "00002902-0000-1000-8000-00805f9b34fb";

	public BluetoothReader(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	public void setDeviceNames()
	{
		// BeneCheck- followed by exactly four digits, for example "BeneCheck-0123".
		this.deviceNameRegex = "BeneCheck-[0-9]{4}";
	}

	@Override
	protected void onCharacteristicData(BluetoothGattCharacteristic characteristic)
	{
		byte[] buffer = characteristic.getValue();
		// Only 13-byte values are handled. Byte 11 must format as two hex digits; a byte below
		// 0x10 gives one digit and leads to message 201. Byte 10 is padded to two digits.
		if (buffer != null && buffer.length == 13)
		{
			String result = Integer.toHexString(buffer[11] & 0xff);
			String lowHex = String.format("%02x", buffer[10] & 0xff);
			if (result.length() != 2 || lowHex.length() != 2)
			{
				Message msg = new Message();
				msg.what = 201;
				handler.sendMessage(msg);
				return;
			}
			else if (result.startsWith("a"))
			{
			}
			else if (result.startsWith("b"))
			{
				// The low nibble of byte 11 and all of byte 10 form a 12-bit value. For example,
				// bytes 11 = 0xB1 and 10 = 0x2C give "b1" and "2c", then "1" + "2c" = 0x12C = 300.
				int glucose = Integer.parseInt(result.substring(1) + lowHex, 16);
				Message msg = new Message();
				msg.what = 6;
				msg.arg1 = glucose;
				handler.sendMessage(msg);
			}
			else
			{
				// High nibbles other than a and b land here; a high nibble of a sends no message
				// at all.
				Message msg = new Message();
				msg.what = 201;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onServiceFound(BluetoothGattService service)
	{
		if (service.getUuid().equals(GLUCOSE_SERVICE_UUID))
		{
			// enableNotification writes nothing and returns false when the characteristic lacks
			// the notify property or the configuration descriptor.
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(GLUCOSE_MEASUREMENT_UUID);
			if (characteristic != null)
			{
				boolean result = false;
				// Requests notification once; a refused writeDescriptor is not repeated here.
				result = this.enableNotification(characteristic);
			}
		}
	}
}
