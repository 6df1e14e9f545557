/*
 * Removes each given key from CacheHelper's store, one call per key.
 */
package com.lorletor.core.common.util;

/**
 * 偏好设置, 与CacheHelper是同一份存储
 */
public class PreferenceUtil {

	public static void removeKeys(String... keys) {
		for (String key : keys) {
			CacheHelper.remove(key);
		}
	}
}
