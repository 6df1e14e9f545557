/*
 * Stores values under string keys in the private "core_cache" preferences of the context held by
 * CoreInitializer, so CoreInitializer.init must run first. get and put, and their aliases load and
 * save, store any object as Base64 text of its serialized bytes. getBoolean, getLong and their
 * setters use the native preference types. Writes go through apply, which commits to disk in the
 * background.
 */
package com.lorletor.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorletor.core.CoreInitializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地缓存: 保存在应用的SharedPreferences中, 对象以Java序列化后Base64的文本保存(须实现Serializable)
 */
public class CacheHelper {

	private static SharedPreferences prefs() {
		return CoreInitializer.getInstance().getContext().getSharedPreferences("core_cache", Context.MODE_PRIVATE);
	}

	/**
	 * 没有该key或读取失败时返回defValue
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T defValue) {
		String text = prefs().getString(key, null);
		if (text == null) {
			return defValue;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			// The cast is unchecked, so a stored object of a type other than T passes here and
			// fails only where the caller uses it as T.
			return (T) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures in Base64 decoding, reading the stream or resolving the class all fall back
			// to defValue.
			return defValue;
		}
	}

	/**
	 * The value must be Serializable. If it is not, writeObject throws an IOException, nothing is
	 * written, and any older value stays in place.
	 */
	public static void put(String key, Object value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Replaces any earlier text stored under the key.
		prefs().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
	}

	public static <T> T load(String key, T defValue) {
		return get(key, defValue);
	}

	public static void save(String key, Object value) {
		put(key, value);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).apply();
	}
}
