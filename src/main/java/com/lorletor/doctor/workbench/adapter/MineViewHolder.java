/*
 * Fills one item_mine row from a map entry: the name text in the main color, the icon always
 * hidden, and a divider shown or hidden according to a flag.
 */
package com.lorletor.doctor.workbench.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.HashMap;

class MineViewHolder extends BaseViewHolder<HashMap<String, Object>> {
    @ViewId(R.id.iv_mineItemIcon)
    private ImageView ivIcon;

    @ViewId(R.id.tv_mineItemName)
    private TextView tvName;

    @ViewId(R.id.line_higher)
    private View lineHigher;

    public MineViewHolder(View view) {
        super(view);
    }

    @Override
    public void bindData(HashMap<String, Object> data) {
        // The name key must hold a CharSequence and showHigherLine an Integer, where 0 hides the
        // divider and any other value shows it. A missing or mistyped value throws inside the try.
        // For example, a missing showHigherLine fails on unboxing after the name is already set.
        // The exception is only printed, which leaves the row partly bound.
        try {
            tvName.setText((CharSequence) data.get("name"));
            tvName.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.main_color));
            ivIcon.setVisibility(View.GONE);
            int isChangeToGoneLine = (int) data.get("showHigherLine");
            if (isChangeToGoneLine == 0) {
                lineHigher.setVisibility(View.GONE);
            } else {
                lineHigher.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
