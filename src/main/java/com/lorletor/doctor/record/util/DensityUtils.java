package com.lorletor.doctor.record.util;

import com.lorletor.doctor.common.util.AppUtils;

/**
 * dp/px conversion for the record screens; the work is AppUtils' (dpToPx, pxToDp).
 */
public class DensityUtils extends AppUtils {
}
