/*
 * Reads and writes string values by key, passing straight through to CacheHelper.get and
 * CacheHelper.put.
 */
package com.lorletor.core.common.util;

/**
 * 偏好设置, 与CacheHelper是同一份存储
 */
public class PreferenceUtils {

	public static String getString(String key, String defValue) {
		return CacheHelper.get(key, defValue);
	}

	public static void putString(String key, String value) {
		CacheHelper.put(key, value);
	}
}
