/*
 * Shows each complication assessment as a name and a combined result text. Every call inflates a
 * fresh list_item_complication_assess view and ignores convertView, so nothing from an earlier row
 * can carry over.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.StringUtils;
import com.lorletor.doctor.record.bean.ComplicationAssessBean;

import java.util.List;

public class ComplicationAssessAdapter extends BaseListAdapter<ComplicationAssessBean> {

    public ComplicationAssessAdapter(List<ComplicationAssessBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComplicationAssessBean bean = items.get(position);
        convertView = View.inflate(context, R.layout.list_item_complication_assess, null);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tvResult = (TextView) convertView.findViewById(R.id.tv_result);

        // The module name goes through StringUtils.nullToEmpty, while the result text comes
        // straight from the bean's jointEvaluateResult().
        tvName.setText(StringUtils.nullToEmpty(bean.surveyMoudleName));
        tvResult.setText(bean.jointEvaluateResult());
        return convertView;
    }
}
