/*
 * Lists illness history entries and picks a layout for each entry from its DATA_TYPE: current
 * illness, past history or family history, as the class comment lists. Each case inflates a fresh
 * view, so convertView is replaced rather than reused, and rows of different types never share a
 * view. Text fields go through StringUtils.nullToEmpty, and most of them carry a fixed label
 * prefix.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.StringUtils;
import com.lorletor.doctor.record.bean.IllHistoryChildBean;

import java.util.List;

/**
 * DATA_TYPE：
 * 1：现病史
 * 2：既往史
 * 3：家族史
 */
public class IllHistoryAdapter extends BaseListAdapter<IllHistoryChildBean> {

    public IllHistoryAdapter(List<IllHistoryChildBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IllHistoryChildBean bean = items.get(position);
        // DATA_TYPE is matched as a string, so only the exact texts "1", "2" and "3" select a
        // layout. For any other value, the convertView passed in is returned unchanged.
        switch (bean.DATA_TYPE) {
            case "1":
                convertView = View.inflate(context, R.layout.list_item_now, null);
                TextView tvIllName = (TextView) convertView.findViewById(R.id.listItemNow_tv_ill_name);
                TextView tvDate = (TextView) convertView.findViewById(R.id.listItemNow_tv_date);
                TextView tvTakeWay = (TextView) convertView.findViewById(R.id.listItemNow_tv_take_way);
                TextView tvRecentDesc = (TextView) convertView.findViewById(R.id.listItemNow_tv_recent_desc);
                tvIllName.setText(StringUtils.nullToEmpty(bean.JB_NAME));
                tvDate.setText(StringUtils.nullToEmpty(bean.CONFIRMED_DATE));
                tvTakeWay.setText("治疗/手术：" + StringUtils.nullToEmpty(bean.TAKE_WAY));
                tvRecentDesc.setText("近期情况：" + StringUtils.nullToEmpty(bean.RECENT_DESC));
                break;
            case "2":
                convertView = View.inflate(context, R.layout.list_item_before, null);
                LinearLayout llBottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
                TextView tvIllName1 = (TextView) convertView.findViewById(R.id.listItemBefore_tv_ill_name);
                TextView tvDate1 = (TextView) convertView.findViewById(R.id.listItemBefore_tv_date);
                TextView tvTakeWay1 = (TextView) convertView.findViewById(R.id.listItemBefore_tv_take_way);
                TextView tvEndType1 = (TextView) convertView.findViewById(R.id.listItemBefore_tv_end_type);
                // Only a PMH_TYPE of "1" shows the bottom block with treatment and outcome. Any
                // other value, including null, sets it to GONE so it takes no space.
                if ("1".equals(bean.PMH_TYPE)) {
                    llBottom.setVisibility(View.VISIBLE);
                    tvTakeWay1.setText("治疗/手术：" + StringUtils.nullToEmpty(bean.TAKE_WAY));
                    tvEndType1.setText("结局：" + StringUtils.nullToEmpty(bean.END_TYPE));
                } else {
                    llBottom.setVisibility(View.GONE);
                }
                tvIllName1.setText(StringUtils.nullToEmpty(bean.JB_NAME));
                tvDate1.setText(StringUtils.nullToEmpty(bean.CONFIRMED_DATE));
                break;
            case "3":
                convertView = View.inflate(context, R.layout.list_item_family, null);
                TextView tvIllName2 = (TextView) convertView.findViewById(R.id.listItemFamily_tv_ill_name);
                TextView tvZaofa2 = (TextView) convertView.findViewById(R.id.listItemFamily_tv_zaofa);
                TextView tvShipType2 = (TextView) convertView.findViewById(R.id.listItemFamily_tv_ship_type);
                tvIllName2.setText(StringUtils.nullToEmpty(bean.JB_NAME));
                tvZaofa2.setText("早发：" + StringUtils.nullToEmpty(bean.ZAOFA_TYPE));
                tvShipType2.setText("关系：" + StringUtils.nullToEmpty(bean.SHIP_TYPE));
                break;
        }

        return convertView;
    }
}
