/*
 * Parses JSON into one object or into an ArrayList through the inherited fromJson. parseList goes
 * through an array type, and parseArray is another name for parseList.
 */
package com.lorletor.core.common.util;

import com.lorletor.doctor.common.util.JsonUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;

/**
 * JSON解析, 用JsonUtils的Jackson设置(忽略未知字段); 解析失败时对象返回null, 列表返回空列表
 */
public class JsonUtil extends JsonUtils {

	public static <T> T parseObject(String json, Class<T> clazz) {
		return fromJson(json, clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		// Array.newInstance(clazz, 0).getClass() yields the array class, e.g. Appoint[].class for
		// Appoint, so the JSON array parses in one call; the cast to T[] is the unchecked step.
		T[] array = (T[]) fromJson(json, Array.newInstance(clazz, 0).getClass());
		if (array != null) {
			Collections.addAll(list, array);
		}
		return list;
	}

	public static <T> ArrayList<T> parseArray(String json, Class<T> clazz) {
		return parseList(json, clazz);
	}
}
