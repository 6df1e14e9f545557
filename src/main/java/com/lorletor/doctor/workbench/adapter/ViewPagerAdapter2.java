/*
 * Pages a ViewPager through a fixed list of ready-made views. Each page is the list's view itself:
 * it is added to the container when instantiated and removed when destroyed, so the page object
 * and the view are the same reference.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 提供一个通用ViewPagerAdapter
 * 
 */
public class ViewPagerAdapter2<T extends View> extends PagerAdapter {
	private Context context;
	private ArrayList<T> items;

	public ViewPagerAdapter2(Context context, ArrayList<T> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(this.items.get(position % this.items.size()));
	}

	@Override
	public int getCount() {
		// A null list gives zero pages; otherwise there is one page per view.
		return (items == null) ? 0
				: (this.items.size() == 1) ? this.items.size()
						: this.items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = this.items.get(position % this.items.size());
		container.addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
