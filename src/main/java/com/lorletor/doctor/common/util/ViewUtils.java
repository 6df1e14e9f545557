package com.lorletor.doctor.common.util;

import android.view.View;

/**
 * Size of a view before it is laid out, e.g. to place a popup: the view is measured with no
 * limits, so the result is the size its content asks for.
 */
public class ViewUtils {

    public static int measureWidth(View view) {
        measure(view);
        return view.getMeasuredWidth();
    }

    public static int measureHeight(View view) {
        measure(view);
        return view.getMeasuredHeight();
    }

    private static void measure(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
