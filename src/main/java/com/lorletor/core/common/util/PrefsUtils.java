/*
 * Reads and writes values of any type by key; the type of the default value fixes the returned
 * type T.
 */
package com.lorletor.core.common.util;

/**
 * 偏好设置, 与CacheHelper是同一份存储
 */
public class PrefsUtils {

	public static <T> T getObject(String key, T defValue) {
		return CacheHelper.get(key, defValue);
	}

	public static void putObject(String key, Object value) {
		CacheHelper.put(key, value);
	}
}
