/*
 * Binds check-result rows, one CheckTabSubBean each, into list_item_check_tab rows showing title,
 * result, unit, reference value and flag. A row view is inflated only when no recycled view is
 * offered. Its five TextViews are looked up once, kept in a CheckTabViewHolder stored as the
 * view's tag, and read back on reuse, so each later bind only sets text.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.CheckTabSubBean;

import java.util.List;

public class CheckTabAdapter extends BaseListAdapter<CheckTabSubBean> {

    public CheckTabAdapter(List<CheckTabSubBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckTabSubBean itemBean = items.get(position);
        CheckTabViewHolder holder;
        // A recycled convertView is assumed to come from this adapter, because its tag is cast to
        // CheckTabViewHolder without a check.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_check_tab, null);
            holder = new CheckTabViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.resultView = (TextView) convertView.findViewById(R.id.tv_result);
            holder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.referenceView = (TextView) convertView.findViewById(R.id.tv_referenceValue);
            holder.flagView = (TextView) convertView.findViewById(R.id.tv_flag);

            convertView.setTag(holder);
        } else {
            holder = (CheckTabViewHolder) convertView.getTag();
        }
        // All five fields are set on every bind, so a recycled row never keeps text from its
        // previous item.
        holder.titleView.setText(itemBean.title);
        holder.resultView.setText(itemBean.result);
        holder.unitView.setText(itemBean.unit);
        holder.referenceView.setText(itemBean.referenceValue);
        holder.flagView.setText(itemBean.flag);
        return convertView;
    }

    public class CheckTabViewHolder {
        public TextView titleView;
        public TextView resultView;
        public TextView unitView;
        public TextView referenceView;
        public TextView flagView;
    }

}
