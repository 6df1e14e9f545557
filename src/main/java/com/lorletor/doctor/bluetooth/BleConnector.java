/*
 * Connects to a BLE device whose name matches the pattern below and turns on notifications for
 * every characteristic that has a client configuration descriptor. The descriptor writes are
 * queued and chained: the first is written at once and each later one from onDescriptorWritten.
 * Each notified value goes to the handler unchanged, as message 6 under the key "byte".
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BleConnector extends GattBluetoothDevice
{
	public static String CCCD_UUID_STRING = "00002902-0000-1000-8000-00805f9b34fb";

	/** GATT takes one descriptor write at a time: the next is written once the one before is done. */
	private final List<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<BluetoothGattDescriptor>();

	public BleConnector(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	public void setDeviceNames()
	{
		// Matches the name, one space or hyphen, then exactly five letters or digits, for example
		// "CardioChek-AB12C".
		this.deviceNameRegex = "CardioChek[ -]{1}[0-9a-zA-Z]{5}";
	}

	@Override
	public void onCharacteristicData(BluetoothGattCharacteristic characteristic)
	{
		byte[] data = characteristic.getValue();

		Message msg = new Message();
		msg.what = 6;
		Bundle bundle = new Bundle();
		bundle.putByteArray("byte", data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	protected void onServiceFound(BluetoothGattService service)
	{
		List<BluetoothGattCharacteristic> listCharacteristics = service.getCharacteristics();
		if (listCharacteristics != null && listCharacteristics.size() > 0)
		{
			for (int i=0;i<listCharacteristics.size();i++)
			{
				BluetoothGattCharacteristic tcc = listCharacteristics.get(i);
				List<BluetoothGattDescriptor> descriptors = tcc.getDescriptors();
				for(int j=0; j< descriptors.size();j++)
				{
					BluetoothGattDescriptor tcd = descriptors.get(j);
					if (tcd.getUuid().equals(UUID.fromString(CCCD_UUID_STRING)))
					{
						// When several characteristics qualify, the field keeps the last one seen.
						this.characteristic = tcc;
						gatt.setCharacteristicNotification(this.characteristic, true);
						tcd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						pendingDescriptors.add(tcd);
						// A size of one means the queue was empty and no write is in progress, so
						// this write starts the chain; otherwise the descriptor waits its turn.
						if (pendingDescriptors.size() == 1)
						{
							gatt.writeDescriptor(tcd);
						}
					}
				}

			}
		}
	}

	@Override
	protected void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
		// The finished descriptor leaves the queue whatever the status, so a failed write still
		// lets the next one go.
		pendingDescriptors.remove(descriptor);
		if (!pendingDescriptors.isEmpty())
		{
			gatt.writeDescriptor(pendingDescriptors.get(0));
		}
	}
}
