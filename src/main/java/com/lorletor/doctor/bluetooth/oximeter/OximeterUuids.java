/*
 * GATT UUIDs for the oximeter: a vendor service with write and notify characteristics, plus
 * 0x2902, the standard Client Characteristic Configuration descriptor.
 */
package com.lorletor.doctor.bluetooth.oximeter;

import java.util.UUID;

public class OximeterUuids {

	public static final UUID serviceUuid = UUID
			.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
	public static final UUID writeUuid = UUID
			.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
	public static final UUID notifyUuid = UUID
			.fromString("00005343-0000-1000-8000-00805F9B34FB");
	public static final UUID descriptorUuid = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

}
