/*
 * Pages through a fixed list of fragments, returning them by position and counting a null list as
 * zero pages.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorletor.doctor.base.BaseFragment;

import java.util.ArrayList;

public class PlanFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<BaseFragment> fragments;

    public PlanFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the held instance rather than creating a new one, so the list decides which
        // fragment each page shows. The position must be below getCount.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return (fragments==null)?0:fragments.size();
    }

}
