/*
 * Lists NLBean readings as date, period name, unit and value in list_item_nl rows, inflating a
 * fresh view for each row instead of reusing convertView.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.NLBean;

import java.util.List;

public class UrineAdapter extends BaseListAdapter<NLBean> {

    public UrineAdapter(List<NLBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NLBean bean = items.get(position);
        convertView = View.inflate(context, R.layout.list_item_nl, null);
        TextView tvTestTime = (TextView) convertView.findViewById(R.id.tv_testtime);
        TextView tvTestTimeName = (TextView) convertView.findViewById(R.id.tv_testtime_name);
        TextView tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
        TextView tvValue = (TextView) convertView.findViewById(R.id.tv_value);

        // Only the text before the first space is shown, so "A B" shows as "A", and a value with
        // no space shows whole. testTime must not be null, because contains is called on it
        // directly.
        if (bean.testTime.contains(" ")) {
            tvTestTime.setText(bean.testTime.split(" ")[0]);
        } else {
            tvTestTime.setText(bean.testTime);
        }
        tvTestTimeName.setText(bean.testTimeName);
        tvUnit.setText(bean.unit);
        tvValue.setText(bean.urineVal);
        return convertView;
    }
}
