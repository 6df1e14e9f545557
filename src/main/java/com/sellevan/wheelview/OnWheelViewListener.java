/*
 * WheelView calls this when its alignment animation ends without being canceled.
 */
package com.sellevan.wheelview;

/**
 * 用户滚动停下后, 滚轮报告选中的位置和项
 */
public interface OnWheelViewListener {
    void onItemSelected(int position, KeyValue item);
}
