/*
 * Renders one row per XcrjBean, showing its date and five icons whose visibility comes from the
 * bean's list of FlszSymptomBean entries. getView reuses convertView through a tagged ViewHolder
 * and first hides every icon. It then walks the entries and shows the icon matched by each
 * symptomCode when isRecord is "Y". Recycled rows keep their earlier state, so this reset before
 * the loop is what stops icons from one row showing up in another.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.FlszSymptomBean;
import com.lorletor.doctor.record.bean.XcrjBean;

import java.util.List;

/**
 * Description: 现场日记 主adapter
 */
public class SymptomAdapter extends BaseListAdapter<XcrjBean> {

    public SymptomAdapter(List<XcrjBean> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        XcrjBean xcrjBean = items.get(position);

        // A null entry yields a null view instead of a row.
        if (xcrjBean == null) {
            return null;
        }
        // The ViewHolder is built only when a row is inflated, and it is stored as that row's tag.
        // Recycled rows read it back from the tag, which requires convertView to be a row this
        // adapter made.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_xcrj, null);

            viewHolder = new ViewHolder();
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.cx = (ImageView) convertView.findViewById(R.id.iv_cx);
            viewHolder.ks = (ImageView) convertView.findViewById(R.id.iv_ks);
            viewHolder.hdsx = (ImageView) convertView.findViewById(R.id.iv_hdsx);
            viewHolder.yjbx = (ImageView) convertView.findViewById(R.id.iv_yjbx);
            viewHolder.other = (ImageView) convertView.findViewById(R.id.iv_other);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Concatenating with "" turns date into its string form, whatever its type.
        viewHolder.date.setText(xcrjBean.date + "");
        // With a null or empty value list, every icon stays hidden.
        viewHolder.cx.setVisibility(View.INVISIBLE);
        viewHolder.hdsx.setVisibility(View.INVISIBLE);
        viewHolder.yjbx.setVisibility(View.INVISIBLE);
        viewHolder.ks.setVisibility(View.INVISIBLE);
        viewHolder.other.setVisibility(View.INVISIBLE);
        if (xcrjBean.value != null && xcrjBean.value.size() > 0) {
            // Entries are applied in order, so when two share a code the later one wins. A "Y"
            // followed by any other isRecord for the same code leaves that icon hidden, which is
            // why each case also sets INVISIBLE explicitly.
            for (int i = 0; i < xcrjBean.value.size(); i++) {
                FlszSymptomBean value = xcrjBean.value.get(i);
                // The codes 14080, 14081, 14082 and 14400 drive cx, hdsx, yjbx and ks
                // respectively. An empty code drives other, and unknown codes change nothing.
                switch (value.symptomCode) {
                    case "14080":
                        if ("Y".equals(value.isRecord)) {
                            viewHolder.cx.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.cx.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case "14081":
                        if ("Y".equals(value.isRecord)) {
                            viewHolder.hdsx.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.hdsx.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case "14082":
                        if ("Y".equals(value.isRecord)) {
                            viewHolder.yjbx.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.yjbx.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case "14400":
                        if ("Y".equals(value.isRecord)) {
                            viewHolder.ks.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.ks.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case "":
                        if ("Y".equals(value.isRecord)) {
                            viewHolder.other.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.other.setVisibility(View.INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * Holds one row's views and stays attached as that row's tag while the row is recycled.
     */
    public class ViewHolder {
        public TextView date;
        public ImageView cx;
        public ImageView hdsx;
        public ImageView ks;
        public ImageView yjbx;
        public ImageView other;
    }
}
