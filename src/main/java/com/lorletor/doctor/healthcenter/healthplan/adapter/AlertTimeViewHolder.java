/*
 * Shows one alert time per row and turns a tap on the row's delete icon into a listener call that
 * carries the row position and the item.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnIndexedItemListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.AlertTime;
import com.lorletor.doctor.helper.BaseViewHolder;

/**
 * 管理提醒时间
 */
class AlertTimeViewHolder extends BaseViewHolder<AlertTime> {

    @ViewId(R.id.itemAlertTimes_ivDel)
    private ImageView                ivDel;
    @ViewId(R.id.itemAlertTimes_tvTime)
    private TextView                 tvTime;
    /**
     * Fixed at construction and may be null, in which case delete taps do nothing.
     */
    private OnIndexedItemListener listener;

    public AlertTimeViewHolder(View view, OnIndexedItemListener listener) {
        super(view);
        this.listener = listener;
    }

    @Override
    public void bindData(AlertTime data) {

    }

    @Override
    public void bindDataAt(final AlertTime data, final int position) {
        tvTime.setText(data.alertTime);
        ivDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndexedItem(position, data);
                }
            }
        });
    }
}
