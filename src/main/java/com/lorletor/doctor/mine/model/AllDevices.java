/*
 * Builds a fixed, serializable catalogue of measuring-device groups keyed by type code, and looks
 * a group up by that code. The constructor fills allDevices in a set order. The XY and XT groups
 * are changeable and carry a list of Device choices with drawable icon names. The XYang, XZ, XD,
 * TZ and TEM groups are fixed and carry a single deviceName with no device list. getDevices scans
 * the list and returns the first group whose deviceType matches, or null.
 */
package com.lorletor.doctor.mine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllDevices implements Serializable {

    /**
     * Set to "2" by the constructor. A deserialized copy keeps its stored value instead, because
     * Java serialization does not run this class's constructor.
     */
    public String versionCode; // 版本号

    /**
     * Holds seven groups in insertion order, each with a distinct deviceType, so getDevices finds
     * at most one match.
     */
    public List<Devices> allDevices;

    public AllDevices() {
        versionCode = "2";
        allDevices = new ArrayList<Devices>();

        // A changeable group needs its own list before any add, because devices starts as null in
        // Devices.
        Devices devicesXY = new Devices();
        devicesXY.devices = new ArrayList<Device>();
        devicesXY.deviceType = "XY";
        devicesXY.isChangeable = true;
        // deviceIcon is a drawable resource name, which Device.getIconId resolves later.
        Device d1 = new Device();
        d1.deviceName = "优瑞恩(U80LH-BT-CN002)";
        d1.deviceIcon = "icon_uricon";
        devicesXY.devices.add(d1);
        Device d2 = new Device();
        d2.deviceName = "鱼跃(YE680A蓝牙)";
        d2.deviceIcon = "icon_yuwell";
        devicesXY.devices.add(d2);
        Device d3 = new Device();
        d3.deviceName = "脉搏波血压计";
        d3.deviceIcon = "icon_xueya_maibobo";
        devicesXY.devices.add(d3);
        allDevices.add(devicesXY);
        Devices devicesXT = new Devices();
        devicesXT.devices = new ArrayList<Device>();
        devicesXT.deviceType = "XT";
        devicesXT.isChangeable = true;
        Device d4 = new Device();
        d4.deviceName = "百捷(PD-G001-1)";
        d4.deviceIcon = "icon_bene_check";
        devicesXT.devices.add(d4);
        Device d5 = new Device();
        d5.deviceName = "强生(倍易型)";
        d5.deviceIcon = "icon_ultra_easy";
        devicesXT.devices.add(d5);
        Device d6 = new Device();
        d6.deviceName = "鱼跃血糖仪";
        d6.deviceIcon = "icon_yuwell_glucose";
        devicesXT.devices.add(d6);
        allDevices.add(devicesXT);
        // Fixed groups leave devices null, so code reading devices must check isChangeable or null
        // first.
        Devices devicesXYang = new Devices();
        devicesXYang.isChangeable = false;
        devicesXYang.deviceType = "XYang";
        devicesXYang.deviceName = "贝瑞(BM1000C)";
        allDevices.add(devicesXYang);
        Devices devicesXZ = new Devices();
        devicesXZ.isChangeable = false;
        devicesXZ.deviceType = "XZ";
        devicesXZ.deviceName = "卡迪克(PA)";
        allDevices.add(devicesXZ);
        Devices devicesXD = new Devices();
        devicesXD.isChangeable = false;
        devicesXD.deviceType = "XD";
        devicesXD.deviceName = "hellofit(HC-201B)";
        allDevices.add(devicesXD);
        Devices devicesTZ = new Devices();
        devicesTZ.isChangeable = false;
        devicesTZ.deviceType = "TZ";
        devicesTZ.deviceName = "Holtek";
        allDevices.add(devicesTZ);
        Devices devicesTEM = new Devices();
        devicesTEM.isChangeable = false;
        devicesTEM.deviceType = "TEM";
        devicesTEM.deviceName = "飞思瑞克";
        allDevices.add(devicesTEM);
    }

    /**
     * Calls equals on each stored deviceType. A null argument therefore matches nothing and
     * returns null, for example getDevices(null), while getDevices("XT") returns the second group.
     */
    public Devices getDevices(String deviceType) {
        if (allDevices != null) {
            for (int i = 0; i < allDevices.size(); i++) {
                if (allDevices.get(i).deviceType.equals(deviceType)) {
                    return allDevices.get(i);
                }
            }
        }
        // Reached when allDevices is null or when no group has the requested code.
        return null;
    }
}
