/*
 * Lists temperature readings, one row per TemperatureBean, each showing the test time and the
 * temperature value, with the value coloured by its alert grade.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.record.bean.TemperatureBean;

import java.util.List;

public class TemperatureAdapter extends BaseListAdapter<TemperatureBean> {

    public TemperatureAdapter(List<TemperatureBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(context).inflate(R.layout.tem_list_item, null);

        TemperatureBean bean = items.get(position);

        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tv_shrinkPressure = (TextView) convertView.findViewById(R.id.tv_tem_value);

        // testTime is formatted by DateUtils2 with the pattern year-month-day hour:minute.
        tv_time.setText(DateUtils2.formatWithPattern(bean.testTime, "yyyy-MM-dd HH:mm"));
        // Concatenating with an empty string turns the temperature into text, so the value appears
        // exactly as Java converts it to a string, whatever its type.
        tv_shrinkPressure.setText("" + bean.temperature);

        // Only an alertGrade of exactly "3" turns the value red; null or any other grade uses
        // gray_3. Both paths set a colour explicitly.
        if (bean.alertGrade != null) {
            if (bean.alertGrade.equals("3")) {
                (tv_shrinkPressure).setTextColor(context.getResources().getColor(R.color.red));
            } else {
                (tv_shrinkPressure).setTextColor(context.getResources().getColor(R.color.gray_3));
            }
        } else {
            (tv_shrinkPressure).setTextColor(context.getResources().getColor(R.color.gray_3));
        }
        return convertView;
    }


}
