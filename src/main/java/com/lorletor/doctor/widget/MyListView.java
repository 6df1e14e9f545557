package com.lorletor.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView that shows every row inside a ScrollView; the work is ScrollViewListView's.
 */
public class MyListView extends ScrollViewListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
