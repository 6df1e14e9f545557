/*
 * Binds one sport item row: it shows the item's name and sets the right-hand icon and its click
 * action depending on whether the item is in the edit list the adapter shares with it. Items in
 * that list get a close icon that reports onItemAction, and others get an add icon that reports
 * onItemRemove, both with the row position. Membership is checked against the list's current
 * contents on each bind.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.ArrayList;

class AlertTimeViewHolder2 extends BaseViewHolder<PlanCriteria.SportItem> {

    @ViewId(R.id.itemAlertTimes_tvTime)
    private TextView tvTime;

    @ViewId(R.id.itemAlertTimes_ivDel)
    private ImageView ivDel;
    /**
     * May be null; each click checks it, so a holder built without a listener ignores taps.
     */
    private OnItemActionListener itemListener;
    // 编辑中的运动项
    private ArrayList<PlanCriteria.SportItem> sportItems;

    public AlertTimeViewHolder2(View itemView, OnItemActionListener listener, ArrayList<PlanCriteria.SportItem> items) {
        super(itemView);
        this.itemListener = listener;
        this.sportItems = items;
    }

    /**
     * Left empty; rendering is done in bindDataAt, which also gets the position passed on to the
     * listener.
     */
    @Override
    public void bindData(PlanCriteria.SportItem listBean) {
    }


    @Override
    public void bindDataAt(final PlanCriteria.SportItem data, final int position) {
        // 是否是在编辑里的数据
        if (sportItems.indexOf(data) != -1) {
            // indexOf compares with equals, so membership follows SportItem's own equality rather
            // than object identity.
            ivDel.setImageResource(R.drawable.icon_close2);
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != itemListener) {
                        itemListener.onItemAction(data, position);
                    }
                }
            });
        } else {
            // Both branches set a fresh click listener, which replaces the one from an earlier
            // bind of this view.
            ivDel.setImageResource(R.drawable.icon_set_add1);
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != itemListener) {
                        itemListener.onItemRemove(data, position);
                    }
                }
            });
        }

        // The name is set the same way in both branches, whatever the membership result.
        tvTime.setText((data.sportsName));
    }
}
