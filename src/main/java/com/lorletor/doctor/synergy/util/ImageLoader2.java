package com.lorletor.doctor.synergy.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.g;
import com.bumptech.glide.i;

public class ImageLoader2 {

    /**
     * Shows the image at url in imageView.
     */
    public static void load(Context context, ImageView imageView, String url) {
        i glide = g.b(context);
        new RoundedCornerTransformation(context, 2);
        glide.a(url).a(imageView);
    }
}
