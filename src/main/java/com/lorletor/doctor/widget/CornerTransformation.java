package com.lorletor.doctor.widget;

import android.content.Context;

import com.lorletor.doctor.synergy.util.RoundedCornerTransformation;

/**
 * Glide transformation rounding the image's corners: the same as RoundedCornerTransformation.
 */
public class CornerTransformation extends RoundedCornerTransformation {

    /**
     * @param radius corner radius in dp
     */
    public CornerTransformation(Context context, int radius) {
        super(context, radius);
    }
}
