/*
 * Binds each string item of the grid to a single-image cell. Glide loads the string into the
 * cell's ImageView asynchronously and shows the default image both while loading and when loading
 * fails.
 */
package com.lorletor.doctor.synergy.task.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.base.BaseListAdapter;

public class ImageGridAdapter extends BaseListAdapter<String>{

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new cell is inflated on every call and convertView is not reused, so Glide always
        // targets a fresh ImageView.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_single_image, parent, false);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.GridViewSingleImage_imageView);

        Glide.with(parent.getContext())
                .load(items.get(position))
                .placeholder(R.drawable.im_default_image)
                .error(R.drawable.im_default_image)
                .into(imageView);

        return convertView;
    }
}
