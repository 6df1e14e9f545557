/*
 * Renders recently used drugs, one row per RecentDrugBean, with name, specification and usage
 * lines built by concatenating bean fields. Every displayed field passes through
 * StringUtils.nullToEmpty before it is shown.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.StringUtils;
import com.lorletor.doctor.record.bean.RecentDrugBean;

import java.util.List;

public class RecentDrugAdapter extends BaseListAdapter<RecentDrugBean> {

    public RecentDrugAdapter(List<RecentDrugBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentDrugBean bean = items.get(position);
        convertView = View.inflate(context, R.layout.list_item_recent_drug, null);

        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tvSize = (TextView) convertView.findViewById(R.id.tv_size);
        TextView tvUseWay = (TextView) convertView.findViewById(R.id.tv_use_way);
        // The organisation is appended in parentheses only when it is non-empty. For example, name
        // "X" with org "Y" shows "X(Y)", while a null or empty org shows just "X".
        if (bean.DRUG_ORG != null && bean.DRUG_ORG.length() > 0) {
            tvName.setText(StringUtils.nullToEmpty(bean.DRUG_NAME) + "(" + StringUtils.nullToEmpty(bean.DRUG_ORG) + ")");
        } else {
            tvName.setText(StringUtils.nullToEmpty(bean.DRUG_NAME));
        }
        tvSize.setText("规格：" + StringUtils.nullToEmpty(bean.DRUG_SPECIFICATIONS));
        // Parts are joined in a fixed order: usage name, then dose amount with its unit, then
        // frequency. For example, dose "2" with unit "mg" gives "一次2mg" before the frequency.
        tvUseWay.setText("用法：" + StringUtils.nullToEmpty(bean.DRUGS_USAGE_NAME) + "。一次" + StringUtils.nullToEmpty(bean.DRUG_DOSAGE) + StringUtils.nullToEmpty(bean.DRUG_DOSAGE_TITLE) + "，" + StringUtils.nullToEmpty(bean.DRUGS_FREQUENCY_NAME));
        return convertView;
    }
}
