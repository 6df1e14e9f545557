/*
 * Shows each assessment template's name as one row, reusing the child row layout of the department
 * list; the items and context fields come from BaseListAdapter.
 */
package com.lorletor.doctor.assess.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.assess.bean.AssessTemplateBean;

import java.util.List;

/**
 * 评估表列表
 */
public class AssessTemplateAdapter extends BaseListAdapter<AssessTemplateBean> {
    public AssessTemplateAdapter(List<AssessTemplateBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AssessTemplateBean templateBean = items.get(i);
        // Inflates a new row on every call rather than reusing the recycled view.
        view = View.inflate(context, R.layout.item_child_assess_dep, null);
        TextView templateTv = (TextView) view.findViewById(R.id.itemChildAssessDep_tv_category);
        templateTv.setText(templateBean.templateName);
        return view;
    }
}
