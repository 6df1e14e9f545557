package com.lorletor.doctor.record.util;

import com.lorletor.doctor.common.util.ViewUtils;

/**
 * Measuring a view before layout for the record screens; the work is ViewUtils'.
 */
public class ViewMeasureHelper extends ViewUtils {
}
