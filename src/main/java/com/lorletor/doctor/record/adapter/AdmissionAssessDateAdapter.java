/*
 * Shows the evaluation dates offered by a pop-up date filter, one row per AdmissionAssessDateBean,
 * using the item list and context held by the BaseListAdapter parent.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.AdmissionAssessDateBean;

import java.util.List;

/*
 * 评估日期筛选
 */
public class AdmissionAssessDateAdapter extends BaseListAdapter<AdmissionAssessDateBean> {

    public AdmissionAssessDateAdapter(List<AdmissionAssessDateBean> itmes, Context context) {
        super(itmes, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = View.inflate(context, R.layout.pop_date_item, null);

        TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
        // CREATE_DATE is shown exactly as stored in the bean, with no date formatting applied.
        tv.setText(items.get(position).CREATE_DATE);
        return convertView;
    }
}
