/*
 * A device-type group. It is either one fixed device named by deviceName or, when isChangeable, a
 * list of Device choices. getIconId maps the type code to a drawable resource id through the
 * application context.
 */
package com.lorletor.doctor.mine.model;

import com.lorletor.doctor.common.util.AppUtils;

import java.io.Serializable;
import java.util.List;

public class Devices implements Serializable {
    public String deviceType; // 设备类型：XT-血糖、XY-血压、XD-心电、XZ-血脂、XYang-血氧、TZ-体重、TEM-体温
    public String deviceName; // 设备名字
    public String devicesImg; // 设备图片
    /**
     * AllDevices fills devices only on the groups it marks changeable.
     */
    public boolean isChangeable = false;
    public int type;
    public List<Device> devices; // 可选设备列表

    /**
     * Each known code maps to one fixed drawable name. Calling equals on the literal means a null
     * deviceType cannot throw and, like an unknown code, leaves id at -1. Android's getIdentifier
     * returns 0 when no drawable has that name. Callers can therefore see -1 for an unknown type
     * and 0 for a missing resource.
     */
    public int getIconId() {
        int id = -1;
        if ("XT".equals(deviceType)) {
            id = AppUtils.getAppContext().getResources().getIdentifier("icon_xuetangyi", "drawable", AppUtils.getAppContext().getPackageName());
        } else if ("XY".equals(deviceType)) {
            id = AppUtils.getAppContext().getResources().getIdentifier("icon_xueyaji", "drawable", AppUtils.getAppContext().getPackageName());
        } else if ("XD".equals(deviceType)) {
            id = AppUtils.getAppContext().getResources().getIdentifier("icon_xidianyi", "drawable", AppUtils.getAppContext().getPackageName());
        } else if ("XZ".equals(deviceType)) {
            id = AppUtils.getAppContext().getResources().getIdentifier("icon_xuezhiyi", "drawable", AppUtils.getAppContext().getPackageName());
        } else if ("XYang".equals(deviceType)) {
            id = AppUtils.getAppContext().getResources().getIdentifier("icon_xueyangyi", "drawable", AppUtils.getAppContext().getPackageName());
        } else if ("TZ".equals(deviceType)) {
            id = AppUtils.getAppContext().getResources().getIdentifier("health_icon_weight", "drawable", AppUtils.getAppContext().getPackageName());
        } else if ("TEM".equals(deviceType)) {
            id = AppUtils.getAppContext().getResources().getIdentifier("health_icon_temperature2", "drawable", AppUtils.getAppContext().getPackageName());
        }
        return id;
    }
}
