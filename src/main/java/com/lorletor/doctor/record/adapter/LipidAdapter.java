/*
 * Renders XZBean records in list_item_xz rows. Each row shows the test time split into day and
 * clock parts, and four values, each prefixed by its own symbol field. A new row is inflated on
 * every call.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.XZBean;

import java.util.List;

public class LipidAdapter extends BaseListAdapter<XZBean> {

    public LipidAdapter(List<XZBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        XZBean bean = items.get(position);

        convertView = LayoutInflater.from(context).inflate(R.layout.list_item_xz, null);
        // testTime is split on spaces. For "D T", the day view gets D and the time view gets the
        // first five characters of T, so an HH:mm:ss clock shows as HH:mm. With no space, both
        // views keep their layout text.
        String[] s = bean.testTime.split(" ");
        if (s != null && s.length > 1) {
            TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            tv_day.setText(s[0]);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_time.setText(s[1].substring(0, 5));
        }

        TextView tv_tg = (TextView) convertView.findViewById(R.id.tv_tg);
        // Each value is appended to its symbol, e.g. symbol "<" and value "1.2" display as "<1.2".
        tv_tg.setText(bean.tgSymbol + bean.tg);
        TextView tv_tc = (TextView) convertView.findViewById(R.id.tv_tc);
        tv_tc.setText(bean.tcSymbol + bean.tc);
        TextView tv_hdl_c = (TextView) convertView.findViewById(R.id.tv_hdl_c);
        tv_hdl_c.setText(bean.hdlCSymbol + bean.hdlC);
        TextView tv_ldl_c = (TextView) convertView.findViewById(R.id.tv_ldl_c);
        tv_ldl_c.setText(bean.ldlCSymbol + bean.ldlC);

        return convertView;
    }
}
