/*
 * Keeps the adapter's own list of items, which setItems replaces as a whole before telling the
 * attached view to refresh.
 */
package com.lorletor.core.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseListAdapter基类
 * 
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items = new ArrayList<T>();
	protected Context context;

	public BaseListAdapter(List<T> list, Context context) {
		if (list != null && list.size() > 0) {
			// Elements are copied, so later changes to the caller's list show only after setItems.
			items.addAll(list);
		}
		this.context = context;
	}
	public void setItems(List<T> list) {
		// A null list with existing items changes nothing, yet listeners are still notified.
		if(list != null && items != null){
			// 清除当前数据
			items.clear();
			items.addAll(list);
		} else if (items == null){
			items = new ArrayList<T>();
			if(list != null){				
				items.addAll(list);
			}
		}
		// 通知数据发生改变
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
