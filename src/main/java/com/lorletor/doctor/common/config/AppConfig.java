/*
 * Holds process-wide app settings in static fields. Loading the class runs applyFlavor with the
 * built-in flavorId and variantId, which sets the platform fields, sandbox flag, tenant code,
 * appCode and icon. init must then be called with a Context to record the context and package name
 * and to copy appCode into TYPE_ID.
 */
package com.lorletor.doctor.common.config;

import android.content.Context;

import com.lorletor.doctor.R;

public class AppConfig {
	/**
	 * 当前应用的 context
	 */
	public static Context appContext;
	/**
	 * 调试模式开关
	 */
	public static boolean sandboxMode;
	/**
	 * 包名
	 */
	public static String packageName;
	/**
	 * 版本名称
	 */
	public static String versionName = "2.12";
	/**
	 * 品牌的id
	 */
	public static int flavorId = 2;
	/**
	 * 配色风格的id
	 */
	public static int variantId = 2;
	/**
	 * 配色风格对应的图标
	 */
	public static int iconResId ;
	/**
	 * 机构代码
	 */
	public static String appCode;
	/**
	 * 生产者ID
	 */
	public static String platformId;
	/**
	 * 产品名称
	 */
	public static String platformName;
	/**
	 * 显示名称
	 */
	public static String displayName;
	/**
	 * 默认机构code
	 */
	public static String tenantCode = "ALL";
	/**
	 * 应用类型: 2 是医生端
	 */
	public static int APP_TYPE = 2;
	/**
	 * 版本、配置接口的 typeId: the app's appCode
	 */
	public static String TYPE_ID;
	static {
		// This block sits after the field initializers, so its assignments override defaults such
		// as tenantCode. With flavor 2 and variant 2 it sets platformId "186", appCode "4" and the
		// blue icon.
		applyFlavor(flavorId, variantId);
	}
	public static void applyFlavor(int flavor, int variant) {
		// An unmatched flavor leaves the platform fields unchanged, and a variant other than 1 or
		// 2 leaves appCode and iconResId unchanged.
		if (flavor == 0) {
			platformId = "186";
			platformName = "健康管理平台";
			sandboxMode = true;
			if (variant == 1) {
				appCode = "8";
			} else if (variant == 2) {
				appCode = "10";
			}
			displayName = "示范医院";
			tenantCode = "CYPT";
		} else if (flavor == 1 || flavor == 3) {
			platformId = "1";
			platformName = "北辰医联";
			sandboxMode = false;
			if (variant == 1) {
				appCode = "12";
			} else if (variant == 2) {
				appCode = "14";
			}
			displayName = "北辰医联";
			tenantCode = "XNPT";
		} else if (flavor == 2) {
			platformId = "186";
			platformName = "健康管理平台";
			sandboxMode = false;
			if (variant == 1) {
				appCode = "2";
			} else if (variant == 2) {
				appCode = "4";
			}
			displayName = "示例医疗";
			tenantCode = "ALL";
		}
		if (variant == 1) {
			iconResId = R.drawable.green;
		} else if (variant == 2) {
			iconResId = R.drawable.blue;
		}
	}
	public static void setAppContext(Context context) {
		appContext = context;
		packageName = context.getPackageName();
	}

	public static void init(Context context) {
		setAppContext(context);
		// TYPE_ID receives a copy of the value, so a later applyFlavor call changes appCode
		// without updating TYPE_ID.
		TYPE_ID = appCode;
	}
}
