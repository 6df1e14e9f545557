/*
 * Fills one measurement-result row: the value, the handling method, the date, and the upload time
 * cut to minutes. A line naming the staff member and the processing time appears only when a staff
 * name is present.
 */
package com.lorletor.doctor.workbench.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.workbench.bean.WarnBeanSimpleData;

class WarnTestResultViewHolder extends BaseViewHolder<WarnBeanSimpleData> {

    @ViewId(R.id.ListItem_tv_data) private TextView tvData;
    @ViewId(R.id.ListItem_tv_handStaff) private TextView tvHandStaff;
    @ViewId(R.id.ListItem_tv_handWay) private TextView tvHandWay;
    @ViewId(R.id.ListItem_tv_dataUpTime) private TextView tvDataUpTime;
    @ViewId(R.id.ListItem_tv_date) private TextView tvDate;

    public WarnTestResultViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(WarnBeanSimpleData wbsd) {
        tvData.setText(wbsd.testValue);//测量结果
        tvHandWay.setText("处理方式：" + wbsd.doWay);//处理方式
        tvDate.setText(wbsd.doDate);//日期
        tvDataUpTime.setText("数据上传时间：" + DateUtils2.toMinuteText(wbsd.uploadTime));//数据上传时间
        // A null or empty staffName hides the staff line. Otherwise staff name "A" gives "(A "
        // followed by the processing time to the minute and ")".
        if (!TextUtils.isEmpty(wbsd.staffName)) {
            tvHandStaff.setText( "(" + wbsd.staffName + " " + DateUtils2.toMinuteText(wbsd.processTime) + ")");
            tvHandStaff.setVisibility(View.VISIBLE);
        } else {
            tvHandStaff.setVisibility(View.GONE);
        }
    }
}
