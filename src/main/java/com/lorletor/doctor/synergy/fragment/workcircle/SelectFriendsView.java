/*
 * Relative layout container meant to be inflated from XML, adding no behaviour of its own.
 */
package com.lorletor.doctor.synergy.fragment.workcircle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SelectFriendsView extends RelativeLayout {

	/**
	 * 构造方法必须带两个参数，否则系统从布局反射构造时找不到
	 */
	public SelectFriendsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
