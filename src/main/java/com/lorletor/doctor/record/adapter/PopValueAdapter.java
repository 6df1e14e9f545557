/*
 * Shows plain string options in a pop-up value list, one text row per entry.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;

import java.util.List;

public class PopValueAdapter extends BaseListAdapter<String>{
    public PopValueAdapter(List<String> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = View.inflate(context, R.layout.pop_value_record_item, null);

        TextView tv = (TextView) convertView.findViewById(R.id.tv_name);

        // Only the exact label "峰流速值" is drawn at size 10, and every other label at 12;
        // setTextSize with one argument uses scaled pixel units.
        if("峰流速值".equals(items.get(position))){
            tv.setTextSize(10);
        }else {
            tv.setTextSize(12);
        }
        tv.setText(items.get(position));
        return convertView;
    }
}
