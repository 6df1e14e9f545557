/*
 * Image view that adds nothing to BaseIMImageView; the two-argument constructor passes
 * defStyleAttr 0 to the three-argument one.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RoundImageView extends BaseIMImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
