/*
 * Splits getView into createView, called only when no recycled view is offered, and bindView,
 * called for every position.
 */
package com.lorletor.core.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseViewAdapter<T> extends BaseListAdapter<T> {

	public BaseViewAdapter(List<T> list, Context context) {
		super(list, context);
	}

	/**
	 * 创建view
	 */
	protected abstract View createView(int position, ViewGroup parent);
	/**
	 * 绑定view
	 */
	protected abstract void bindView(int position, View view, ViewGroup parent);
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = createView(position, parent);
		}
		// Runs on recycled views too, so bindView must reset everything it sets from another item.
		bindView(position, view, parent);
		return view;
	}

}
