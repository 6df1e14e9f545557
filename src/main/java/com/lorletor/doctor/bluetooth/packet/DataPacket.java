package com.lorletor.doctor.bluetooth.packet;

import android.os.Parcel;

/**
 * 测量过程中的压力数据报文 FD FD FB 高字节 低字节：the current cuff pressure in mmHg, big-endian.
 * For example FD FD FB 00 8C gives 140.
 */
public class DataPacket extends BasePacket {

	private int value;

	public void parse(int[] data) {
		value = (data[3] << 8) | data[4];
	}

	public int getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(value);
	}
}
