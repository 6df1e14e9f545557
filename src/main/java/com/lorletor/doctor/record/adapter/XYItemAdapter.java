/*
 * Shows XYItemBean readings in xy_upload_list_item rows. Each row holds the test time cut to hours
 * and minutes by DateUtils2.formatWithPattern, the SSY and SZY values joined by a slash, and
 * XL_OF_XY on its own.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.record.bean.XYItemBean;

import java.util.List;

public class XYItemAdapter extends BaseListAdapter<XYItemBean> {

    public XYItemAdapter(List<XYItemBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        XYItemBean info = items.get(position);

        convertView = View.inflate(context, R.layout.xy_upload_list_item, null);

        TextView time_tv = (TextView) convertView.findViewById(R.id.tv_time);
        TextView xy_tv = (TextView) convertView.findViewById(R.id.tv_xy);
        TextView xl_tv = (TextView) convertView.findViewById(R.id.tv_xl);

        time_tv.setText(DateUtils2.formatWithPattern(info.testTime, "HH:mm"));
        // SSY "120" and SZY "80" display as "120/80".
        xy_tv.setText(info.SSY + "/" + info.SZY);
        xl_tv.setText(info.XL_OF_XY);

        return convertView;
    }

}
