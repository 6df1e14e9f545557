package com.lorletor.doctor.bluetooth.until.maibobo;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 脉搏波血压计的数据传输协议。A frame is: start byte (0xCC from the app, 0xAA from the device),
 * device type 0x80, version, length, then length bytes (type, id, data) and an XOR check of every
 * byte from the version on. For example the app's "CC 80 02 03 01 01 00 01" is type 1, id 1,
 * data {00}, check 02^03^01^01^00 = 01.
 * <p>
 * Each frame read from the device whose check matches is posted to the handler as message 2,
 * with arg1 = type, arg2 = id and obj = the data bytes. Reading stops when the socket fails.
 */
public class MaiboboProtocol extends Thread {

	private final BluetoothSocket socket;
	private final Handler handler;

	public MaiboboProtocol(BluetoothSocket socket, Handler handler) {
		this.socket = socket;
		this.handler = handler;
	}

	/**
	 * Writes a whole frame, check byte included, as given.
	 */
	public void send(byte[] frame) {
		try {
			socket.getOutputStream().write(frame);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				if (in.readUnsignedByte() != 0xAA || in.readUnsignedByte() != 0x80) {
					continue;
				}
				int version = in.readUnsignedByte();
				int length = in.readUnsignedByte();
				byte[] body = new byte[length];
				in.readFully(body);
				int check = version ^ length;
				for (byte b : body) {
					check ^= b & 0xff;
				}
				if (in.readUnsignedByte() != check || length < 2) {
					continue;
				}
				handler.obtainMessage(2, body[0] & 0xff, body[1] & 0xff, Arrays.copyOfRange(body, 2, length)).sendToTarget();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
