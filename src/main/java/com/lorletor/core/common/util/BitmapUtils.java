/*
 * Forwards to BitmapUtil.decodeBitmap with the same path and requested size.
 */
package com.lorletor.core.common.util;

import android.graphics.Bitmap;

/**
 * 同BitmapUtil
 */
public class BitmapUtils {

	public static Bitmap loadScaledBitmap(String path, int reqWidth, int reqHeight) {
		return BitmapUtil.decodeBitmap(path, reqWidth, reqHeight);
	}
}
