package com.lorletor.doctor.bluetooth.packet;

import android.os.Parcel;

/**
 * 状态报文 FD FD FD 错误码：the device reports that the measurement failed. The app only needs
 * to know that it arrived, so no field of it is kept.
 */
public class StatusPacket extends BasePacket {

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
