/*
 * startForResult launches this activity with the permissions in an extra. onCreate finishes at
 * once if all of them are held and otherwise asks the system. The result callback then checks them
 * again with PermissionChecker. The caller's requestCode comes back in onActivityResult with a
 * resultCode of 0 or 1.
 */
package com.lorletor.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.lorletor.core.common.util.PermissionChecker;

/**
 * 运行时权限申请页: 申请传入的权限, 全部授予时结果为PERMISSIONS_GRANTED(0), 否则为PERMISSIONS_DENIED(1)
 */
public class PermissionsActivity extends Activity {
	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;
	private static final String EXTRA_PERMISSIONS = "permissions";
	private static final int REQUEST_CODE = 0;

	public static void startForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped after recreation, so a request that is still pending is not asked a second time.
		if (savedInstanceState == null) {
			String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
			if (new PermissionChecker(this).hasAllPermissions(permissions)) {
				finishWith(PERMISSIONS_GRANTED);
			} else {
				ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Checks every requested permission again instead of reading grantResults.
		finishWith(new PermissionChecker(this).hasAllPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS))
				? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
	}

	private void finishWith(int result) {
		setResult(result);
		finish();
	}
}
