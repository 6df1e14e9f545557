/*
 * Adds each instance to the shared activity list kept by BFActivity while it is alive, so
 * BFActivity.finishAll finishes it too. currentActivity stays null until the first onResume.
 */
package com.lorletor.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity基类
 * 
 */
public class BAActivity extends AppCompatActivity {
	protected Activity currentActivity;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (BFActivity.getActivities()) {
			BFActivity.getActivities().add(this);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (BFActivity.getActivities()) {
			BFActivity.getActivities().remove(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
	}
}
