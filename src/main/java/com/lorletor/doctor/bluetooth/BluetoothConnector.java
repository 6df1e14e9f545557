/*
 * Connects to a pulse oximeter found by name and enables notifications on its OximeterUuids
 * characteristic. It then cuts the notified byte stream into fixed 10-byte frames and sends each
 * frame to the handler as message 6.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorletor.doctor.bluetooth.oximeter.OximeterUuids;

@SuppressLint("NewApi")
public class BluetoothConnector extends GattBluetoothDevice
{

	/**
	 * buffer and bufferPos outlive each callback, so a frame split across notifications is joined.
	 * For example, notifications of 4 and 8 bytes send one frame after the tenth byte and leave 2
	 * bytes at the start for the next frame.
	 */
	private byte[] buffer = new byte[10];
	private int bufferPos = 0;

	public BluetoothConnector(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	public void setDeviceNames()
	{
		// The base class also accepts names that start with this text, so any name beginning with
		// BerryMed matches.
		this.deviceNameRegex = "BerryMed";
	}

	@Override
	protected void onCharacteristicData(BluetoothGattCharacteristic characteristic)
	{
		byte[] data = characteristic.getValue();
		for (byte b : data)
		{
			buffer[bufferPos++] = b;
			if (bufferPos == buffer.length)
			{
				Message msg = new Message();
				msg.what = 6;
				Bundle bundle = new Bundle();
				bundle.putByteArray("byte", buffer.clone());
				msg.setData(bundle);
				// A copy of the array is sent for every frame; the array is refilled from position 0 afterwards.
				handler.sendMessage(msg);
				bufferPos = 0;
			}
		}
	}

	@Override
	protected void onServiceFound(BluetoothGattService service)
	{
		if (service.getUuid().equals(OximeterUuids.serviceUuid))
		{

			BluetoothGattCharacteristic characteristic = service.getCharacteristic(OximeterUuids.writeUuid);
			if (characteristic != null)
			{

				this.characteristic = characteristic;
				if (OximeterUuids.writeUuid.equals(this.characteristic.getUuid()))
				{

					gatt.setCharacteristicNotification(this.characteristic, true);
					BluetoothGattDescriptor descriptor = this.characteristic.getDescriptor(OximeterUuids.descriptorUuid);
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				}
			}
		}
	}
}
