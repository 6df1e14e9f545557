/*
 * Lists XYangBean readings as a reformatted test time and the value followed by a percent sign.
 * The value is red when alertGrade is "3" and gray otherwise. getView inflates list_item_xyang for
 * each row and calls formatTestTime to turn the stored timestamp into its display form.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.XYangBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BloodOxygenAdapter extends BaseListAdapter<XYangBean> {

    public BloodOxygenAdapter(List<XYangBean> items, Context context) {
        super(items, context);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and writes it back as year, month and day with Chinese
     * unit characters, then hours and minutes, dropping the seconds. Input that fails to parse is
     * caught and gives an empty string, so the time view shows nothing.
     */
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

        XYangBean bean = items.get(position);

        convertView = View.inflate(context, R.layout.list_item_xyang, null);

        TextView time_tv = (TextView) convertView.findViewById(R.id.tv_testtime);
        TextView value_tv = (TextView) convertView.findViewById(R.id.tv_value);

        time_tv.setText(formatTestTime(bean.testTime));
        value_tv.setText(bean.bloodOxygenVal + "%");
        // The null check runs first, so a missing alertGrade goes to the gray branch. Any value
        // other than "3" is also gray.
        if (bean.alertGrade != null && bean.alertGrade.equals("3")) {
            value_tv.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            value_tv.setTextColor(context.getResources().getColor(R.color.gray_3));
        }
        return convertView;
    }


}
