/*
 * Parcelable base for parsed packets, holding the header that readers attach after parsing.
 */
package com.lorletor.doctor.bluetooth.packet;

import android.os.Parcelable;

/**
 * 
 * 各报文数据基础类
 * 
 */
public abstract class BasePacket implements Parcelable{

	/**
	 * 设备描述头
	 */
	public Header header = null;
	
	
	public void setHeader(Header header) {
		this.header = header;
	}

	
}
