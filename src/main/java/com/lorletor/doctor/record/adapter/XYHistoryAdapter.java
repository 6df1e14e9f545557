/*
 * Lists XYHistoryBean records as the test time plus a value pair built from the bean's detList.
 * Recycled rows are reused through a ViewHolder stored as the row's tag.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.DetListBean;
import com.lorletor.doctor.record.bean.XYHistoryBean;

import java.util.List;

public class XYHistoryAdapter extends BaseListAdapter<XYHistoryBean> {

    public XYHistoryAdapter(List<XYHistoryBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        XYHistoryBean bean = items.get(position);

        // Views are looked up only for a newly inflated row. A recycled convertView returns its
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_xy_result, null);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.xyValue = (TextView) convertView.findViewById(R.id.tv_xy);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both parts start empty, so a missing SSY or SZY leaves one side of the slash blank; only
        // SSY "120" gives "120/". If a code appears more than once, its last entry wins.
        String ssy = "";
        String szy = "";
        for (int i = 0; i < bean.detList.size(); i++) {
            DetListBean object = bean.detList.get(i);
            // equals is called on each entry's kpiCode, so every entry needs a non-null code.
            // Codes other than SSY and SZY are skipped.
            if (object.kpiCode.equals("SSY")) {
                ssy = object.testValue;
            } else if (object.kpiCode.equals("SZY")) {
                szy = object.testValue;
            }
        }
        viewHolder.timeText.setText(bean.testTime);
        viewHolder.xyValue.setText(ssy + "/" + szy);

        return convertView;
    }

    public class ViewHolder {
        public TextView timeText;
        public TextView xyValue;

    }
}
