/*
 * Shows the name of each XYStatusBean as the only text in a list_item_pop_time row, the
 * single-line layout AssistCheckupTypeAdapter and XYTestTimeAdapter also use. A new row is
 * inflated on every call, so convertView is never reused.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.XYStatusBean;

import java.util.List;

public class XYStatusAdapter extends BaseListAdapter<XYStatusBean> {

    public XYStatusAdapter(List<XYStatusBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        XYStatusBean bean = items.get(position);

        convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pop_time, null);
        TextView popTime = (TextView) convertView.findViewById(R.id.tv_pop_time);
        popTime.setText(bean.name);

        return convertView;
    }

}
