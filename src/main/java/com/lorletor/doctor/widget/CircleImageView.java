package com.lorletor.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar image: all behaviour comes from RoundImageView.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
