/*
 * Lists the measurements a user can take, one row per TestItemBean, showing a "测"-prefixed name
 * and an icon chosen from the item's kpiCode. Rows are reused: a TestItemViewHolder stored as the
 * view's tag keeps the title and icon views, so they are looked up only when a row is first
 * inflated.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.TestItemBean;

import java.util.List;

public class TestItemAdapter extends BaseListAdapter<TestItemBean> {

    public TestItemAdapter(List<TestItemBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TestItemBean bean = items.get(position);
        TestItemViewHolder viewHolder;
        // Recycled rows come back with the previous item's text and image still set, so every bind
        // below must overwrite both.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_test, null);
            viewHolder = new TestItemViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TestItemViewHolder) convertView.getTag();
        }

        // The name gets a fixed one-character prefix, so kpiName "X" shows as "测X", and a null
        // kpiName shows as "测null" through string concatenation.
        viewHolder.title.setText("测" + bean.kpiName);
        // A switch on a String throws NullPointerException when kpiCode is null. Codes not listed
        // here clear the image, and matching is exact and case-sensitive.
        switch (bean.kpiCode){
            case "XY":
                viewHolder.icon.setImageResource(R.drawable.health_icon_01_1);
                break;
            case "XL":
                viewHolder.icon.setImageResource(R.drawable.health_icon_02_1);
                break;
            case "XD":
                viewHolder.icon.setImageResource(R.drawable.health_icon_electrocardiogram_1);
                break;
            case "TZ":
                viewHolder.icon.setImageResource(R.drawable.health_icon_03_1);
                break;
            case "OXY":
                viewHolder.icon.setImageResource(R.drawable.health_icon_04_1);
                break;
            case "NL":
                viewHolder.icon.setImageResource(R.drawable.health_icon_05_1);
                break;
            case "XT":
                viewHolder.icon.setImageResource(R.drawable.health_icon_09_1);
                break;
            case "XZ":
                viewHolder.icon.setImageResource(R.drawable.health_icon_11_1);
                break;
            case "HX":
                viewHolder.icon.setImageResource(R.drawable.health_icon_12_1);
                break;
            case "TEM":
                viewHolder.icon.setImageResource(R.drawable.health_icon_temperature1_1);
                break;
            case "FLSZ":
                viewHolder.icon.setImageResource(R.drawable.health_icon_pef1_1);
                break;
            // Clearing the image matters because the view may be recycled; without it, an unlisted
            // code would keep the icon of whichever item used the row before.
            default:
                viewHolder.icon.setImageDrawable(null);
                break;
        }
        return convertView;
    }

    /**
     * A static nested class, so holders keep no reference to the adapter; its fields are set once,
     * when the row is inflated.
     */
    static class TestItemViewHolder {
        TextView title;
        ImageView icon;
    }
}
