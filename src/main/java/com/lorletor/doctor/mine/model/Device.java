/*
 * One selectable device: display name, default flag, and a drawable name that getIconId turns into
 * a resource id through the app context.
 */
package com.lorletor.doctor.mine.model;

import com.lorletor.doctor.common.util.AppUtils;

import java.io.Serializable;

public class Device implements Serializable {
    public String deviceName; // 设备名字
    public boolean isDef = false; // 是否默认

    public String deviceIcon; // 设备图标

    public Device() {
    }

    public int getIconId() {
        return AppUtils.getAppContext().getResources().getIdentifier(deviceIcon, "drawable", AppUtils.getAppContext().getPackageName());
    }
}
