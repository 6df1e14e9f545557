/*
 * Keeps a static list of live activities, shared with BAActivity, and offers helpers that place or
 * swap fragments inside the subclass layout. onCreate must finish before the fragment helpers run,
 * since it assigns fragmentManager; the helpers then record the shown fragment in currentFragment.
 * finishAll finishes every listed activity.
 */
package com.lorletor.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity基类
 * 
 */
public abstract class BFActivity extends FragmentActivity implements View.OnClickListener {
	private static List<Activity> activities = new LinkedList<Activity>();
	private int layoutId;
	protected Activity currentActivity;
	protected FragmentManager fragmentManager;
	protected Fragment currentFragment;

	/**
	 * Returns the live list itself, so callers must lock on it as BAActivity does.
	 */
	public static List<Activity> getActivities() {
		return activities;
	}

	public static void finishAll() {
		List<Activity> copy;
		synchronized (activities) {
			// Looping over a copy lets the loop remove entries without a
			// ConcurrentModificationException; the removal in onDestroy later finds nothing left
			// to remove.
			copy = new LinkedList<Activity>(activities);
		}
		for (Activity activity : copy) {
			activity.finish();
			activities.remove(activity);
		}
	}

	/**
	 * 内容视图载入前逻辑
	 */
	protected void initBeforeContent() {

	}

	/**
	 * 获取布局的ID
	 * 
	 * @return 当前Activity布局的Id
	 */
	protected abstract int getLayoutId();

	/**
	 * 初始时添加fragment
	 * 
	 * @param fragment
	 * @param resId
	 */
	protected void addFragment(Fragment fragment, int resId) {
		try {
			// replace first removes whatever fragment sits in resId. Any exception, such as from a
			// null fragmentManager, is only printed and currentFragment keeps its old value.
			fragmentManager.beginTransaction().replace(resId, fragment).commitAllowingStateLoss();
			currentFragment = fragment;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	protected void addFragment(Fragment fragment, int resId, String tag) {
		try {
			fragmentManager.beginTransaction().replace(resId, fragment, tag).commitAllowingStateLoss();
			currentFragment = fragment;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * 切换fragment
	 * 
	 * @param fragment
	 */
	protected void switchFragment(Fragment fragment) {
		try {
			if (currentFragment == null) {
				// show and hide only change visibility, so the fragment must already be added to
				// the manager.
				fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
				currentFragment = fragment;
			} else {
				fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commitAllowingStateLoss();
				currentFragment = fragment;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化数据
		initBeforeContent();
		// 保存在活动列表中
		synchronized (activities) {
			activities.add(this);
		}
		// 设置内容视图
		layoutId = getLayoutId();
		setContentView(layoutId);
		currentActivity = this;
		fragmentManager = getSupportFragmentManager();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (activities) {
			activities.remove(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
	}

}
