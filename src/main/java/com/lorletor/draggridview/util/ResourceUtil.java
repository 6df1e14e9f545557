/*
 * Converts a dp value to pixels for a given Context by delegating to another package's
 * DensityUtil.
 */
package com.lorletor.draggridview.util;

import android.content.Context;

import com.lorletor.doctor.synergy.util.DensityUtil;

/**
 * 尺寸换算
 */
public class ResourceUtil {

    /**
     * dp值换成像素
     */
    public static int resolveInt(Context context, int dp) {
        return DensityUtil.dpToPx(context, dp);
    }
}
