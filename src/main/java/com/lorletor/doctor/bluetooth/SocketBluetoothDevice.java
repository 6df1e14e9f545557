/*
 * Classic Bluetooth serial-port client for meters found by name. The constructor registers a
 * receiver for discovery results, and startScan starts discovery. When the receiver sees a device
 * whose name fits, it cancels discovery, sends message 1 and connects an RFCOMM socket on a new
 * thread. A ReaderThread then opens the socket streams and calls the subclass's readData in a
 * loop. Success sends message 3 and a failed connect sends message 4. disconnect() stops the
 * reader, closes the streams and socket, and unregisters the receiver.
 */
package com.lorletor.doctor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public abstract class SocketBluetoothDevice
{
	protected Handler handler;
	protected Context context;
	protected BluetoothAdapter adapter;
	protected BluetoothDevice device;
	protected BluetoothSocket socket;
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected ReaderThread readThread;
	protected boolean running = false;
	protected String deviceName;
	protected String altDeviceName;
	protected String secondaryName;

	/**
	 * The standard Serial Port Profile UUID, so the socket reaches the device's serial service.
	 */
	protected static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public SocketBluetoothDevice(Context context, Handler handler)
	{
		this.context = context;
		// onInit runs before adapter and handler are set, so subclasses may only fill name fields
		// there and must not use the handler.
		this.onInit();
		adapter = BluetoothAdapter.getDefaultAdapter();
		this.enableBluetooth();
		// Register to detect discover BTS device
		IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.context.registerReceiver(discoveryReceiver, discoveryFilter);
		discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The same receiver is registered with two filters, so both actions arrive in one
		// onReceive.
		this.context.registerReceiver(discoveryReceiver, discoveryFilter);
		this.handler = handler;
	}

	protected abstract void onInit();

	/**
	 * Called over and over by the ReaderThread while its running flag is set; each call receives
	 * that thread.
	 */
	public abstract void readData(ReaderThread thread);

	/**
	 * Does nothing until a ReaderThread has opened outputStream; write errors are printed and
	 * dropped.
	 */
	public void write(byte[] data)
	{
		if (this.outputStream != null)
		{
			try
			{
				this.outputStream.write(data);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void enableBluetooth()
	{
		if (adapter != null)
		{
			if (!adapter.isEnabled())
			{
				adapter.enable();
			}
		}
	}

	public void startScan()
	{
		this.startDiscovery();
	}

	protected final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
	{
		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				// Discovery has found another device.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (null != device.getName())
				{
					// A name fits if it equals deviceName, starts with it, or starts with a
					// non-empty altDeviceName.
					if (device.getName().equals(deviceName) || device.getName().startsWith(deviceName) || (!TextUtils.isEmpty(altDeviceName) && device.getName().startsWith(altDeviceName)))
					{
						// Discovery is cancelled before connecting, because an ongoing discovery
						// slows a socket connection.
						cancelDiscovery();

						SocketBluetoothDevice.this.device = device;

						int currentBondState = device.getBondState();
						try
						{
							// device found
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							// No connect while bonding is in progress. connect() blocks until the
							// socket connects or fails, so it runs on a thread of its own, not on
							// this receiver's main thread.
							switch (currentBondState)
							{
								case BluetoothDevice.BOND_BONDING:
									break;
								case BluetoothDevice.BOND_BONDED:
									connectInBackground();
									break;
								case BluetoothDevice.BOND_NONE:
									connectInBackground();
									break;
							}
						}
						catch (Exception m_e)
						{
							m_e.printStackTrace();
						}
					}
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{

			}
		}
	};

	protected void startDiscovery()
	{
		// If we're already discovering, stop it
		if (adapter.isDiscovering())
		{
			adapter.cancelDiscovery();
		}
		// Request discover from BluetoothAdapter
		adapter.startDiscovery();
	}

	public void cancelDiscovery()
	{
		adapter.cancelDiscovery();
	}

	private void connectInBackground()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				connect();
			}
		}).start();
	}

	/**
	 * Blocks until the socket connects or fails; a failure raises IOException and ends in message
	 * 4.
	 */
	public void connect()
	{
		try
		{
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			if (socket != null)
			{
				// The socket must be connected before the reader is made, because the ReaderThread
				// constructor takes its streams from the socket field.
				readThread = new ReaderThread();
				readThread.start();
				// connected
				Message msg = new Message();
				msg.what = 3;
				this.handler.sendMessage(msg);
			}
			else
			{
				this.startScan();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// connection failed
			Message msg = new Message();
			msg.what = 4;
			this.handler.sendMessage(msg);
		}
	}

	public void disconnect()
	{
		if (readThread != null)
		{
			// The flag is cleared first so the loop ends after the current readData. Closing the
			// input stream and interrupting the thread then help a read that is blocked to return.
			readThread.setRunning(false);
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
					inputStream = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
					outputStream = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			readThread.interrupt();
			readThread = null;
		}
		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
				try
				{
					// The receiver is unregistered only when a socket existed; after that,
					// discovery results no longer reach this object.
					this.context.unregisterReceiver(discoveryReceiver);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	protected class ReaderThread extends Thread
	{
		private boolean running = true;

		public ReaderThread()
		{
			// Runs on the thread that creates the reader, so the outer streams are set before
			// start(); with no socket they stay null.
			try
			{
				if (SocketBluetoothDevice.this.socket != null)
				{
					SocketBluetoothDevice.this.inputStream = SocketBluetoothDevice.this.socket.getInputStream();
					SocketBluetoothDevice.this.outputStream = SocketBluetoothDevice.this.socket.getOutputStream();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		public void setRunning(boolean running)
		{
			this.running = running;
		}

		@Override
		public void run()
		{
			while (running)
			{
				SocketBluetoothDevice.this.readData(this);
			}
		}
	}

}
