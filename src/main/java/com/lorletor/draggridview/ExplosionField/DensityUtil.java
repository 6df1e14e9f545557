/*
 * Converts dp to whole pixels without the caller supplying a Context.
 */
package com.lorletor.draggridview.ExplosionField;

import com.lorletor.doctor.common.util.AppUtils;

/**
 * dp换成像素, 交给AppUtils.dpToPx(用应用的Context)
 */
public class DensityUtil {

    public static int dpToPx(int dp) {
        return AppUtils.dpToPx(dp);
    }
}
