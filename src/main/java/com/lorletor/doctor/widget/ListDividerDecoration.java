package com.lorletor.doctor.widget;

import android.content.Context;

/**
 * The list divider: a ColorDividerDecoration with the default line.
 */
public class ListDividerDecoration extends ColorDividerDecoration {

    public ListDividerDecoration(Context context, int insetLeft) {
        super(context, insetLeft);
    }
}
