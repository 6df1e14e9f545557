/*
 * Binds a row described by a map: "name" gives the label, "pic" a drawable resource id, and
 * "showHigherLine" whether the taller divider shows, where 0 hides it and any other value shows
 * it.
 */
package com.lorletor.doctor.mine.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.HashMap;

class MineViewHolder extends BaseViewHolder<HashMap<String,Object>> {

    /** 功能名称 */
    @ViewId(R.id.tv_mineItemName)
    private TextView tvName;
    /** 功能图标 */
    @ViewId(R.id.iv_mineItemIcon)
    private ImageView ivIcon;

    @ViewId(R.id.line_higher)
    private View lineHigher;

    public MineViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(HashMap<String,Object> map) {
        // A missing key or wrong type, such as an absent showHigherLine unboxed to int, throws; it
        // is caught and printed, and the steps not yet reached leave the row's views unchanged.
        try {
            tvName.setText((CharSequence)map.get("name"));
            ivIcon.setImageResource((Integer)map.get("pic"));
            int line = (Integer)map.get("showHigherLine");
            if(line == 0){
                lineHigher.setVisibility(View.GONE);
            }else{
                lineHigher.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
