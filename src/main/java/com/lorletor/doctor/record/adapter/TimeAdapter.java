/*
 * A plain BaseAdapter that shows each TimeBean's name in a pop-up time list row, one row per
 * entry.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.TimeBean;

import java.util.List;

public class TimeAdapter extends BaseAdapter {

    private Context context;
    private List<TimeBean> times;

    /**
     * The list is kept by reference, not copied, so the caller's later changes to it show after
     * notifyDataSetChanged. times must be non-null because getCount reads its size.
     */
    public TimeAdapter(Context context, List<TimeBean> times) {
        this.context = context;
        this.times = times;
    }
    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeBean bean = times.get(position);
        // A fresh row is inflated for each position, so no text carries over from a previously
        // used view.
        convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pop_time, null);
        ((TextView) convertView.findViewById(R.id.tv_pop_time)).setText(bean.name);
        return convertView;
    }


}
