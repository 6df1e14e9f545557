/*
 * Shows the name of each XYTestTimeBean in a list_item_pop_time row. position only selects the
 * bean, and each call inflates a new row rather than reusing convertView.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.XYTestTimeBean;

import java.util.List;

public class XYTestTimeAdapter extends BaseListAdapter<XYTestTimeBean> {

    public XYTestTimeAdapter(List<XYTestTimeBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        XYTestTimeBean bean = items.get(position);

        convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pop_time, null);
        TextView popTime = (TextView) convertView.findViewById(R.id.tv_pop_time);
        popTime.setText(bean.name);

        return convertView;
    }

}
