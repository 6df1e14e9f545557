/*
 * Lists FlszBean results in list_item_flsz_result rows, showing value, period name and time
 * exactly as the bean holds them, with no date reformatting. Views are recycled: the three
 * TextViews are found once, stored in a FlszResultViewHolder tag and read back on reuse.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.FlszBean;

import java.util.List;

public class FlszResultAdapter extends BaseListAdapter<FlszBean> {

    public FlszResultAdapter(List<FlszBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlszBean bean = items.get(position);
        FlszResultViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_flsz_result, null);
            holder = new FlszResultViewHolder();

            holder.valueView = (TextView) convertView.findViewById(R.id.tv_flsz);
            holder.periodView = (TextView) convertView.findViewById(R.id.tv_period);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        } else {
            holder = (FlszResultViewHolder) convertView.getTag();
        }
        // All three fields are overwritten on each bind, so a recycled row keeps nothing from its
        // previous item.
        holder.valueView.setText(bean.TEST_VALUE);
        holder.timeView.setText(bean.TEST_TIME);
        holder.periodView.setText(bean.TEST_TIME_NAME);
        return convertView;
    }

    public class FlszResultViewHolder {
        public TextView valueView;
        public TextView periodView;
        public TextView timeView;
    }

}
