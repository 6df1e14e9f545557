package com.lorletor.doctor.bluetooth.packet;

/**
 * 报文头：每个报文以两个起始字节 0xFD 0xFD 开头，第三个字节是报文类型
 * (0xFB 压力数据, 0xFC 测量结果, 0xFD 状态, 0x06 应答)。
 */
public class Header {

	private int type;

	/**
	 * data holds the packet's first bytes as unsigned values, e.g. {0xFD, 0xFD, 0xFC, ...}.
	 */
	public void parse(int[] data) {
		type = data[2];
	}

	public int getType() {
		return type;
	}
}
