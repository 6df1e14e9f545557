package com.lorletor.doctor.bluetooth.packet;

import android.os.Parcel;

/**
 * 测量结果报文 FD FD FC 收缩压 舒张压 脉率：each value is one unsigned byte, in mmHg and beats
 * per minute. For example FD FD FC 78 50 48 gives 120/80 and 72.
 */
public class PressureResultBean extends BasePacket {

	private int systolic;
	private int diastolic;
	private int pulseRate;

	public void parse(int[] data) {
		systolic = data[3];
		diastolic = data[4];
		pulseRate = data[5];
	}

	public int getSystolic() {
		return systolic;
	}

	public int getDiastolic() {
		return diastolic;
	}

	public int getPulseRate() {
		return pulseRate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(systolic);
		dest.writeInt(diastolic);
		dest.writeInt(pulseRate);
	}
}
