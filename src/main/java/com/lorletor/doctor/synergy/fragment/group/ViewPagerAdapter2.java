/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page is the list's own view, added to
 * the container when shown and removed when dropped, so the page object and its view are the same
 * instance.
 */
package com.lorletor.doctor.synergy.fragment.group;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器
 */
public class ViewPagerAdapter2 extends PagerAdapter {

    // 界面列表
    private List<View> views;

    public ViewPagerAdapter2(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        if (views == null) {
            return 0;
        }
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
