/*
 * Lists admission and discharge assessments, one row per AssessListBean, showing the module type
 * name and all assessment results joined into a single line.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.PatientInfoBean.AssessListBean;

import java.util.List;

/*
 * 出入院评估
 */
public class PatientAssessAdapter extends BaseListAdapter<AssessListBean> {

    public PatientAssessAdapter(List<AssessListBean> itmes, Context context) {
        super(itmes, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AssessListBean bean = items.get(position);
        convertView = View.inflate(context, R.layout.list_item_patient_info_assess, null);

        TextView tvMoudleTypeName = (TextView) convertView.findViewById(R.id.tv_moudle_type_name);
        TextView tvAssessResult = (TextView) convertView.findViewById(R.id.tv_assess_result);

        tvMoudleTypeName.setText(bean.moudleTypeName);

        // With a null result list the result view keeps the layout's default text, while an empty
        // list sets it to an empty string.
        if(bean.assessResult!= null){
            // 以分号连接各项评估结果
            String num = "";
            for(int i = 0;i < bean.assessResult.size();i++){
                // The last entry gets no trailing separator, so results ["A", "B", "C"] become
                // "A;B;C", and a single result is shown without any semicolon.
                if(i == bean.assessResult.size() -1){
                    num += bean.assessResult.get(i);
                }else {
                    num += bean.assessResult.get(i) + ";";
                }
            }
            tvAssessResult.setText(num);
        }


        return convertView;
    }
}
