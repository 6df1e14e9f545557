/*
 * Lists BreathBean readings in the list_item_xyang row layout. Each row shows a reformatted test
 * time and breatheVal with a fixed "次/分" unit label, and the value turns red when alertGrade is
 * "3". getView inflates a new row on every call and hands the time text to formatTestTime.
 */
package com.lorletor.doctor.record.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.BreathBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Silences lint about the SimpleDateFormat constructors with no locale and about getView inflating
 * without the view holder pattern.
 */
@SuppressLint({"SimpleDateFormat", "ViewHolder"})
public class BreathAdapter extends BaseListAdapter<BreathBean> {

    public BreathAdapter(List<BreathBean> items, Context context) {
        super(items, context);
    }

    // Converts "yyyy-MM-dd HH:mm:ss" into year, month and day with Chinese unit characters plus
    // HH:mm. Input that fails to parse is caught and returns an empty string.
    private String formatTestTime(String testTime) {
        String strMonthTime = "";
        Date dateForTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dateForTime = sdf.parse(testTime);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            strMonthTime = sdf1.format(dateForTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strMonthTime;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        BreathBean bean = items.get(position);

        convertView = View.inflate(context, R.layout.list_item_xyang, null);

        TextView time_tv = (TextView) convertView.findViewById(R.id.tv_testtime);
        TextView value_tv = (TextView) convertView.findViewById(R.id.tv_value);
        TextView value_unit_tv = (TextView) convertView.findViewById(R.id.tv_value_unit);

        time_tv.setText(formatTestTime(bean.testTime));
        value_tv.setText("" + bean.breatheVal);
        // The unit goes into its own view here. BloodOxygenAdapter uses the same layout but puts
        // its percent sign into the value text instead.
        value_unit_tv.setText("次/分");
        // A null alertGrade is checked first and falls to gray, as does any grade other than "3".
        if (bean.alertGrade != null && bean.alertGrade.equals("3")) {
            value_tv.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            value_tv.setTextColor(context.getResources().getColor(R.color.gray_3));
        }
        return convertView;
    }


}
