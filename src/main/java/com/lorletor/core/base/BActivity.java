/*
 * Calls initBeforeContent, then sets the subclass's getLayoutId layout as content, then keeps
 * itself in a private static list until destroyed.
 */
package com.lorletor.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity基类
 * 
 */
public abstract class BActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept apart from BFActivity's list, so BFActivity.finishAll does not finish these activities;
	 * every access locks on the list.
	 */
	private static List<BActivity> activities = new LinkedList<BActivity>();
	private int layoutId;
	protected Activity currentActivity;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// 初始化数据
		initBeforeContent();
		// 设置内容视图
		layoutId = getLayoutId();
		// initBeforeContent has already run by now, so it runs before any content view exists.
		setContentView(layoutId);
		// 保存在活动列表中
		synchronized (activities) {
			activities.add(this);
		}
		currentActivity = this;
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
