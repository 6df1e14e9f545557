/*
 * Feeds a FlowTag view with tag rows built from a private list that starts empty and grows only
 * through addItems. Items may be Strings or TimeBeans, and getView reads the label from whichever
 * it finds. isChecked reports the checked state from the position alone.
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
import com.lorletor.uimodule.view.FlowTag;

import java.util.ArrayList;
import java.util.List;

public class FlowTagAdapter<T> extends BaseAdapter implements FlowTag.CheckableAdapter {

    private final Context context;
    private final List<T> items;

    public FlowTagAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<T>();
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each entry twice;
     * observers are then notified so the tags redraw.
     */
    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public boolean isChecked(int position) {
        boolean flag = false;

        // The checked state ignores the item itself: positions 0, 2 and 4 are checked, while 1, 3
        // and 5 are not.
        if (position % 2 == 0) {
            flag = true;// 偶
        }

        return flag;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(context).inflate(R.layout.tag_item, null);
        TextView tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
        Object obj = items.get(position);

        // Any other item type leaves the tag text as the layout defines it.
        if(obj instanceof String){
            tvTag.setText((String)obj);
        }

        if(obj instanceof TimeBean){
            tvTag.setText(((TimeBean)obj).name);
        }



        return convertView;
    }
}
