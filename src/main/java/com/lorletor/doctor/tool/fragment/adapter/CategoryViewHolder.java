/*
 * Binds one category row from a string-keyed map: a name text, an image resource id and an
 * optional isOpen value that hides or shows a marker image.
 */
package com.lorletor.doctor.tool.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

class CategoryViewHolder extends BaseViewHolder<Map<String, Object>> {
    private Context context;

    public CategoryViewHolder(View view, Context context) {
        super(view);
        this.context = context;
    }

    @Override
    public void bindData(Map<String, Object> data) {
        try {
            HashMap<String, Object> map = (HashMap<String, Object>) data;
            ImageView itemPicture = (ImageView)itemView.findViewById(R.id.item_pic);
            TextView itemName = (TextView)itemView.findViewById(R.id.item_name);

            ImageView IsOpen = (ImageView) itemView.findViewById(R.id.iv_isOpen);

            itemName.setText((String) map.get("name"));
            // The pic value must be an Integer drawable resource id; a null value fails on
            // unboxing and the exception is caught below.
            itemPicture.setImageResource((Integer) map.get("pic"));
            // The marker is hidden only when isOpen is exactly 1; a missing key or any other
            // number, e.g. 0, shows it.
            if(map.get("isOpen") != null && 1 == (Integer) map.get("isOpen")) {
               IsOpen.setVisibility(View.GONE);
            } else {
                IsOpen.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
