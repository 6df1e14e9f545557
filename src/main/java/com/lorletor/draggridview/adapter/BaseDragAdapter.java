package com.lorletor.draggridview.adapter;

import android.widget.BaseAdapter;

/**
 * Call order from DragGridView: beginDrag on a long press, reorder after each finished move
 * animation, then commitDrag followed by endDrag on release or cancel.
 */
public abstract class BaseDragAdapter<T> extends BaseAdapter{

    /**
     * 重新排序
     * @param oldPosition
     * @param newPosition
     */
    public abstract void reorder(int oldPosition , int newPosition);

    /**
     * 开始拖动
     * @param dragPosition
     */
    public abstract void beginDrag(int dragPosition);

    /**
     * 完成拖动
     */
    public abstract void endDrag();

    /**
     * 提交拖动
     */
    public abstract void commitDrag();

}
