/*
 * Writes debug, info and error lines to the Android log only while the CoreInitializer singleton
 * reports debug. Each call reads that flag again, and log simply forwards to info.
 */
package com.lorletor.core.common.util;

import android.util.Log;

import com.lorletor.core.CoreInitializer;

/**
 * 日志: 只在CoreInitializer以debug初始化时输出
 */
public class LogUtil {

	public static void log(String tag, String msg) {
		info(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (CoreInitializer.getInstance().isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (CoreInitializer.getInstance().isDebug()) {
			Log.i(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (CoreInitializer.getInstance().isDebug()) {
			Log.e(tag, msg);
		}
	}
}
