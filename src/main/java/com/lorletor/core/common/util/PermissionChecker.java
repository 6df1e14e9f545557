/*
 * Answers whether every listed runtime permission is already granted to the app.
 */
package com.lorletor.core.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查
 */
public class PermissionChecker {
	private final Context context;

	public PermissionChecker(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Stops at the first permission that is not granted; called with no permissions, it returns
	 * true.
	 */
	public boolean hasAllPermissions(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
