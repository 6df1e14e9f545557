/*
 * Lists FlszBean readings in the same data_list_item layout used for the other measurements: a
 * formatted time, the period name, a fixed L/min unit and the FLSZ_SUB value. Row views are
 * recycled through an FlszViewHolder kept in the view's tag, so the four TextViews are looked up
 * only when a row is first inflated.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.FlszBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FlszAdapter extends BaseListAdapter<FlszBean> {

    public FlszAdapter(List<FlszBean> items, Context context) {
        super(items, context);
    }

    /**
     * Turns yyyy-MM-dd HH:mm:ss text into yyyy年MM月dd日 HH:mm. On a parse failure it prints the
     * trace and returns an empty string, so the time field shows blank.
     */
    private String formatTestTime(String testTime) {
        String date = "";
        try {
            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(testTime);
            date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlszBean bean = items.get(position);
        FlszViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.data_list_item, null);
            holder = new FlszViewHolder();

            holder.timeView = (TextView) convertView.findViewById(R.id.tv_testtime);
            holder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_test_count);

            convertView.setTag(holder);
        } else {
            holder = (FlszViewHolder) convertView.getTag();
        }
        holder.timeView.setText(formatTestTime(bean.testTime));
        // A period name equal to "无" is shown as blank. The explicit empty text is needed because
        // a recycled row would otherwise keep the previous item's period.
        if (!"无".equals(bean.testTimeName)) {
            holder.countView.setText(bean.testTimeName);
        } else {
            holder.countView.setText("");
        }
        holder.unitView.setText("L/min");
        holder.valueView.setText(bean.FLSZ_SUB);
        return convertView;
    }

    public class FlszViewHolder {
        public TextView timeView;
        public TextView unitView;
        public TextView valueView;
        public TextView countView;
    }

}
