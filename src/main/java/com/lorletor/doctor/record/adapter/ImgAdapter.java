/*
 * Shows the samllImg URL of each ImgBean as an image in an item_assist_grid cell. Images load
 * through the Universal Image Loader singleton, with display options built once per adapter around
 * a default drawable.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.record.bean.ImgBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImgAdapter extends BaseListAdapter<ImgBean> {

    /**
     * One loader and one options object are shared by every cell this adapter creates.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptionsFactory.createOptions(R.drawable.icon_default_order_big);

    public ImgAdapter(List<ImgBean> items, Context context) {
        super(items, context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImgBean imgBean = this.items.get(position);

        convertView = View.inflate(context, R.layout.item_assist_grid, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        // A null URL skips loading and leaves the ImageView as the layout defines it. Each call
        // inflates a new cell, so no earlier image can carry over into it.
        if (imgBean.samllImg != null) {
            imageLoader.displayImage(imgBean.samllImg, imageView, displayOptions);
        }
        return convertView;
    }


}
