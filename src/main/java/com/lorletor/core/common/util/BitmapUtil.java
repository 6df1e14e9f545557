/*
 * Passes path and requested size to ChatUtil.decodeSampledBitmap unchanged and returns whatever
 * that method gives.
 */
package com.lorletor.core.common.util;

import android.graphics.Bitmap;

import com.lorletor.doctor.synergy.fragment.chat.ChatUtil;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * 按要求的宽高取样读入图片文件, 交给ChatUtil.decodeSampledBitmap
	 */
	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		return ChatUtil.decodeSampledBitmap(path, reqWidth, reqHeight);
	}
}
