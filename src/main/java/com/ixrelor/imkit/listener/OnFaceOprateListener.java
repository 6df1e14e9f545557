package com.ixrelor.imkit.listener;

import android.text.SpannableString;

/**
 * 表情面板的选择与删除
 */
public interface OnFaceOprateListener {

    /** The chosen emoji, as its code with the emoji shown over it. */
    void onFaceSelected(SpannableString face);

    void onFaceDeleted();
}
