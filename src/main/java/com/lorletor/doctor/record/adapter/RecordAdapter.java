/*
 * Binds survey records to list rows and reuses recycled row views through a RecordViewHolder
 * stored as the view's tag. Each row shows the survey module name and fill time. The record's
 * status decides whether the written marker or the unwritten and attention markers appear.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.Record;

import java.util.List;

public class RecordAdapter extends BaseListAdapter<Record> {

    public RecordAdapter(List<Record> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecordViewHolder holder = null;

        // Only a freshly inflated view looks up its child views; a recycled one gets them back
        // from the tag set below, so both paths rely on the item_record layout.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_record, null);
            holder = new RecordViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_record_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_record_time);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_record);
            holder.writtenView = (TextView) convertView.findViewById(R.id.tv_write);
            holder.unwrittenView = (TextView) convertView.findViewById(R.id.tv_unwrite);
            holder.attentionView = (TextView) convertView.findViewById(R.id.tv_atten);

            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }

        Record item = getItem(position);

        // An empty or null module name falls back to the fixed default label.
        holder.nameView.setText(TextUtils.isEmpty(item.surveyMoudleName) ? "高血压随访" : item.surveyMoudleName);
        holder.timeView.setText("填写时间：" + item.sruveyDate);

        // Status "0" means unfilled and overwrites the time text set above; any other value,
        // including null, counts as written. Each branch sets all three markers' visibility, which
        // matters because recycled rows keep the visibility of their previous record.
        if ("0".equals(item.status)) {
            holder.writtenView.setVisibility(View.GONE);
            holder.unwrittenView.setVisibility(View.VISIBLE);
            holder.timeView.setText("填写时间：未填写");
            holder.attentionView.setVisibility(View.VISIBLE);
        } else {
            holder.writtenView.setVisibility(View.VISIBLE);
            holder.unwrittenView.setVisibility(View.GONE);
            holder.attentionView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class RecordViewHolder {
        public TextView nameView;
        public TextView timeView;
        public RelativeLayout layout;
        public TextView writtenView;
        public TextView unwrittenView;
        public TextView attentionView;
    }
}
