/*
 * Shows symptoms with either an add or a delete control on each row, picked by the mode fixed in
 * the constructor. A click on the visible control calls onAdd or onDelete with the row position.
 * Both hooks are empty here, so clicks have no effect unless a subclass overrides them.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.SymptomBean;

import java.util.List;

public class SymptomAdapter2 extends BaseListAdapter<SymptomBean> {

    /**
     * Mode 0 shows the add control and mode 1 the delete control. Any other value leaves both
     * controls as the layout defines them, with no click listener.
     */
    private int mode = 0;//当前页面类型 0:添加，1：删除

    /**
     * Hook called with the clicked row's position; it does nothing by default.
     */
    public void onDelete(int position) {
    }

    public void onAdd(int position) {
    }

    public SymptomAdapter2(List<SymptomBean> items, Context context, int mode) {
        super(items, context);
        this.mode = mode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SymptomBean bean = items.get(position);
        convertView = View.inflate(context, R.layout.symptom_list_item, null);

        TextView tvName = (TextView) convertView.findViewById(R.id.tv_symptom_name);
        tvName.setText(bean.name);
        final LinearLayout llDelete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
        final LinearLayout llAdd = (LinearLayout) convertView.findViewById(R.id.ll_add);
        switch (mode) {

            case 0:
                llAdd.setVisibility(View.VISIBLE);
                llDelete.setVisibility(View.GONE);
                // position is captured as final so the listener reports the row it was bound to,
                // not a later one.
                llAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAdd(position);
                    }
                });
                break;
            case 1:
                llAdd.setVisibility(View.GONE);
                llDelete.setVisibility(View.VISIBLE);
                llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDelete(position);
                    }
                });
                break;
        }

        return convertView;
    }
}
