/*
 * Shows each AssistCheckupTypeBean as one line of text, its itemTypeName, in the
 * list_item_pop_time row layout that XYStatusAdapter and XYTestTimeAdapter also use.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.AssistCheckupTypeBean;

import java.util.List;

public class AssistCheckupTypeAdapter extends BaseListAdapter<AssistCheckupTypeBean> {

    public AssistCheckupTypeAdapter(List<AssistCheckupTypeBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AssistCheckupTypeBean bean = items.get(position);

        // A new row is inflated on every call, so convertView is never reused.
        View popTimeView = LayoutInflater.from(context).inflate(R.layout.list_item_pop_time, null);
        TextView popTime = (TextView) popTimeView.findViewById(R.id.tv_pop_time);
        popTime.setText(bean.itemTypeName);

        return popTimeView;
    }

}
