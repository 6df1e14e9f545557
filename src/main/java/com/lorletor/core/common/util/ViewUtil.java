/*
 * Measures a view's natural width through ViewMeasureHelper. prepareView keeps only the side
 * effect of measuring, while getViewWidth also returns the width.
 */
package com.lorletor.core.common.util;

import android.view.View;

import com.lorletor.doctor.record.util.ViewMeasureHelper;

/**
 * 控件尺寸, 交给ViewMeasureHelper(以不限大小测量, 布局之前也可用)
 */
public class ViewUtil {

	/**
	 * 测量控件, 之后getMeasuredWidth/Height即为内容所需的尺寸
	 */
	public static void prepareView(View view) {
		ViewMeasureHelper.measureWidth(view);
	}

	public static int getViewWidth(View view) {
		return ViewMeasureHelper.measureWidth(view);
	}
}
