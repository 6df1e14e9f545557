/*
 * Loads the image at a URL into an ImageView with Glide, through a request manager tied to the
 * given context.
 */
package com.lorletor.doctor.synergy.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageLoader2 {

    public static void load(Context context, ImageView imageView, String url) {
        RequestManager glide = Glide.with(context);
        new RoundedCornerTransformation(context, 2);
        glide.load(url).into(imageView);
    }
}
