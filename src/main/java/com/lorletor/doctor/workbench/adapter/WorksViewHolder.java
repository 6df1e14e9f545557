/*
 * Draws one workbench function tile: its name, an icon loaded with Glide, and a marker that is
 * visible only when the function is not open.
 */
package com.lorletor.doctor.workbench.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.workbench.bean.FunctionMoudel;

/*********************************************************************** 
 * Module:  WorksViewHolder.java
 * Description: 显示界面UI展示
 ***********************************************************************/

class WorksViewHolder extends BaseViewHolder<FunctionMoudel> {

    public WorksViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(FunctionMoudel data) {
        try {
            // The views are looked up on every bind instead of being cached in fields.
            ImageView item_pic = (ImageView) itemView.findViewById(R.id.item_pic);
            TextView item_name = (TextView) itemView.findViewById(R.id.item_name);
            ImageView iv_isOpen = (ImageView) itemView.findViewById(R.id.iv_isOpen);
            item_name.setText(data.funName);
            // An empty imgUrl falls back to the local funIcon. A remote image shows the default
            // order icon while loading and if the load fails.
            if (TextUtils.isEmpty(data.imgUrl)) {
                // Requests go through the application context, so they are not tied to an
                // activity's lifecycle.
                Glide.with(AppUtils.getAppContext()).load(data.funIcon).into(item_pic);
            } else {
                Glide.with(AppUtils.getAppContext()).load(data.imgUrl).placeholder(R.drawable.icon_default_order_big).error(R.drawable.icon_default_order_big).into(item_pic);
            }

            // An open function hides the marker; a closed one shows it.
            if (data.isOpen) {
                iv_isOpen.setVisibility(View.GONE);
            } else {
                iv_isOpen.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while binding is printed and leaves the tile partly filled.
            e.printStackTrace();
        }
    }
}
