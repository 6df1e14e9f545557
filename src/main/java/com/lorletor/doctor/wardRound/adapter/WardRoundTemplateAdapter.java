/*
 * Lists ward-round templates by name in a plain list, reusing the category row layout and text
 * view from the department list.
 */
package com.lorletor.doctor.wardRound.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.wardRound.bean.WardRoundTemplateBean;

import java.util.List;

public class WardRoundTemplateAdapter extends BaseListAdapter<WardRoundTemplateBean>{

    public WardRoundTemplateAdapter(List<WardRoundTemplateBean> item, Context context) {
        super(item, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // items and context come from BaseListAdapter; convertView is ignored, so each call
        // inflates a new row.
        WardRoundTemplateBean bean = items.get(position);
        View child = View.inflate(context, R.layout.item_child_assess_dep, null);
        ((TextView) child.findViewById(R.id.itemChildAssessDep_tv_category)).setText(bean.templateName);
        return child;
    }
}
