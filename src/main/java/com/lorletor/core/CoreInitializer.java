/*
 * An eager singleton that holds the application context and the debug flag given to init. Before
 * init runs, getContext returns null and isDebug returns false. The type argument is accepted but
 * not stored.
 */
package com.lorletor.core;

import android.app.Application;
import android.content.Context;

/**
 * 核心库初始化: 保存应用的Context, 供不带Context参数的工具类(ToastUtil, CacheHelper ...)使用
 */
public class CoreInitializer {
	private static final CoreInitializer instance = new CoreInitializer();
	private Context context;
	private boolean debug;

	public static CoreInitializer getInstance() {
		return instance;
	}

	/**
	 * @param debug 为true时LogUtil输出日志
	 * @param type  调用方传1, 本库中没有读取它的地方
	 */
	public void init(Application application, boolean debug, int type) {
		this.context = application.getApplicationContext();
		this.debug = debug;
	}

	public Context getContext() {
		return context;
	}

	public boolean isDebug() {
		return debug;
	}
}
