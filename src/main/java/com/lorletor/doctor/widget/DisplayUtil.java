package com.lorletor.doctor.widget;

import com.lorletor.doctor.common.util.AppUtils;

/**
 * dp to px for the widgets; the conversion is AppUtils.dpToPx.
 */
public class DisplayUtil extends AppUtils {

    public static int dpToPx(float dp) {
        return dpToPx(Math.round(dp));
    }
}
