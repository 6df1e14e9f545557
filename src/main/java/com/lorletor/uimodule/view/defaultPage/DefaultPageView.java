/*
 * A LinearLayout subclass that adds no behaviour; it has just the constructor used for inflation.
 */
package com.lorletor.uimodule.view.defaultPage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 默认页面(无数据等)的容器
 */
public class DefaultPageView extends LinearLayout {

    public DefaultPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
