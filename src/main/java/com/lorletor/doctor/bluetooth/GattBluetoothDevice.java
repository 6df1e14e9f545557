/*
 * Shared BLE plumbing for the meter classes, which supply a name pattern, a per-service setup step
 * and a data handler. startScan runs an LE scan until the first device whose name fits, then
 * connects. The GATT callback waits a second after connecting, discovers services and hands each
 * one to onServiceFound, where the subclass turns on notifications. Read results and notifications
 * both reach onCharacteristicData. Progress goes to the handler as message 1 (device matched), 3
 * (connected) and 8 (link lost without a disconnect request). Its flags are shared between the
 * caller, the Bluetooth callbacks and worker threads.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public abstract class GattBluetoothDevice
{
	protected Handler handler;
	protected Context context;
	protected BluetoothAdapter adapter;
	protected BluetoothGatt gatt;
	protected BluetoothGattCharacteristic characteristic;
	protected BluetoothDevice device;
	protected String deviceNameRegex;
	protected String altDeviceNameRegex;
	/**
	 * connected is set as soon as a connection is requested, not when the link comes up;
	 * disconnect() uses it to decide whether to wait for the link to drop.
	 */
	public boolean scanning = false;
	private boolean deviceFound = false;
	public boolean discovering = false;
	public boolean connected = false;

	public static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Goes from 0 to 1 in disconnect(), from 1 to 2 when the disconnected callback arrives, and
	 * back to 0 when a new device is matched.
	 */
	private int disconnectState = 0; // 0:未断开 1:断开中 2:已断开

	public GattBluetoothDevice(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		// Called from this constructor, before subclass field initializers run, so overrides may
		// only set fields of this class such as deviceNameRegex.
		this.setDeviceNames();

		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// adapter is null when the device has no Bluetooth, and the public methods then do
		// nothing.
		this.adapter = bluetoothManager.getAdapter();
	}

	public abstract void setDeviceNames();

	public void startScan()
	{
		if (!scanning && adapter != null)
		{
			this.enableBluetooth();
			// Any earlier scan with this callback is stopped first, and deviceFound is reset so
			// the next matching device can connect.
			adapter.stopLeScan(scanCallback);
			scanning = true;
			deviceFound = false;
			adapter.startLeScan(scanCallback);
		}
	}

	public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes)
		{
			if (bluetoothDevice != null)
			{
				String deviceName = bluetoothDevice.getName();

				// A name matches either the whole pattern as a regex or, taken as plain text, its
				// prefix. "BerryMed-01" matches "BerryMed" by prefix, while "BeneCheck-[0-9]{4}"
				// only matches as a regex.
				if (deviceName != null && (deviceName.matches(deviceNameRegex) || deviceName.startsWith(deviceNameRegex)))
				{
					// Scans report the same device many times; only the first match after
					// startScan connects, and the guard stays set until the next startScan or
					// disconnect.
					if (!deviceFound)
					{
						deviceFound = true;
						adapter.stopLeScan(scanCallback);
						scanning = false;
						device = bluetoothDevice;
						if (gatt != null)
						{
							// The previous connection is closed before the field is replaced, so
							// only one GATT client is kept.
							gatt.close();
						}
						disconnectState = 0;
						// The main pattern connects with autoConnect on, so the system keeps
						// reconnecting; the alternate pattern below connects directly and calls
						// connect() explicitly.
						gatt = device.connectGatt(context, true, gattCallback);
						connected = true;
						handler.sendEmptyMessage(1);
					}
				}
				else if (altDeviceNameRegex != null && deviceName != null && (deviceName.matches(altDeviceNameRegex) || deviceName.startsWith(altDeviceNameRegex)))
				{
					if (!deviceFound)
					{
						deviceFound = true;
						adapter.stopLeScan(scanCallback);
						scanning = false;
						device = bluetoothDevice;
						if (gatt != null)
						{
							gatt.close();
						}
						disconnectState = 0;
						gatt = device.connectGatt(context, false, gattCallback);
						gatt.connect();
						connected = true;
						handler.sendEmptyMessage(1);
					}
				}
			}
		}
	};

	protected BluetoothGattCallback gattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				// discovering is set once discovery is scheduled, so repeated connected events
				// (such as reconnects under autoConnect) start it only once. It is cleared on an
				// unrequested disconnect, so the next reconnect discovers again.
				if (GattBluetoothDevice.this.gatt == null || discovering)
				{
					return;
				}

				handler.sendEmptyMessage(3);
				// Give the connection a moment before discovering services
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						// The thread reads the gatt field when it wakes, so it uses whatever
						// connection is current after the one-second sleep.
						GattBluetoothDevice.this.gatt.discoverServices();
					}
				}).start();

				discovering = true;

			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				// Message 8 is sent only when disconnect() was not asked for (state 0); a
				// requested disconnect instead moves state 1 to 2, which ends the loop in
				// disconnect().
				if (GattBluetoothDevice.this.gatt != null && disconnectState == 0)
				{
					handler.sendEmptyMessage(8);
					discovering = false;
				}
				if (disconnectState == 1)
				{
					disconnectState = 2;
				}
				connected = false;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			// On a failed discovery no service is reported and nothing is retried.
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				List<BluetoothGattService> services = gatt.getServices();
				for (BluetoothGattService service : services)
				{
					onServiceFound(service);
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				onCharacteristicData(characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			onCharacteristicData(characteristic);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			super.onDescriptorWrite(gatt, descriptor, status);
			onDescriptorWritten(gatt, descriptor, status);
		}
	};

	protected abstract void onCharacteristicData(BluetoothGattCharacteristic characteristic);

	protected abstract void onServiceFound(BluetoothGattService service);

	/**
	 * No-op by default; BleConnector overrides it to chain its queued descriptor writes.
	 */
	protected void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
	}

	/**
	 * The flags are reset at once on the calling thread, while the link is torn down on a worker.
	 * If a connection was requested, the worker calls gatt.disconnect() every 300 ms until the
	 * callback moves the state to 2, then closes the GATT client.
	 */
	public void disconnect()
	{
		if (adapter != null)
		{
			if (scanCallback != null)
			{
				adapter.stopLeScan(scanCallback);
			}
			if (gatt != null)
			{
				disconnectState = 1; // 断开中
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if (connected)
						{
							while (disconnectState != 2)
							{
								try
								{
									Thread.sleep(300);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								gatt.disconnect();
							}
						}
						else
						{
							gatt.disconnect();
						}
						gatt.close();
					}
				}).start();
				scanning = false;
				discovering = false;
				deviceFound = false;
			}
		}
	}

	/**
	 * Returns true only when the descriptor write was queued. It returns false with no connection,
	 * when the characteristic lacks the notify property, or when it has no configuration
	 * descriptor; in that last case notification is still enabled locally.
	 */
	protected final boolean enableNotification(BluetoothGattCharacteristic characteristic)
	{
		boolean result = false;
		BluetoothGatt gatt = this.gatt;
		if (gatt != null && characteristic != null)
		{
			int charaProp = characteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
			{
				gatt.setCharacteristicNotification(characteristic, true);
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
				if (descriptor != null)
				{
					byte[] val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
					descriptor.setValue(val);
					result = gatt.writeDescriptor(descriptor);
				}
			}
		}
		return result;
	}

	/**
	 * Same steps as enableNotification, but checks the indicate property and writes the indication
	 * value.
	 */
	protected final boolean enableIndication(BluetoothGattCharacteristic characteristic)
	{
		boolean result = false;
		BluetoothGatt gatt = this.gatt;
		if (gatt != null && characteristic != null)
		{
			int charaProp = characteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
			{
				gatt.setCharacteristicNotification(characteristic, true);
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
				if (descriptor != null)
				{
					byte[] val = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
					descriptor.setValue(val);
					result = gatt.writeDescriptor(descriptor);
				}
			}
		}
		return result;
	}

	protected void enableBluetooth()
	{
		if (adapter != null)
		{
			if (!adapter.isEnabled())
			{
				// enable() only starts turning the radio on and returns before the adapter is
				// ready, so a scan started right after may find nothing.
				adapter.enable();
			}
		}
	}

}
