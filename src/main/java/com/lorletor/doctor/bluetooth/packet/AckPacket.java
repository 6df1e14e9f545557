package com.lorletor.doctor.bluetooth.packet;

import android.os.Parcel;

/**
 * 应答报文 FD FD 06：the device acknowledges a command. It carries no payload.
 */
public class AckPacket extends BasePacket {

	public void parse(int[] data) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
