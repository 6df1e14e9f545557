/*
 * RecyclerView holder base that injects annotated views from the item view in its constructor.
 * Binding goes through bindDataAt, which by default ignores the index and calls bindData.
 */
package com.lorletor.doctor.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.ViewInjector;

public  abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder  {

    public BaseViewHolder(View itemView) {
        super(itemView);
        // Injection is skipped when the item view is null.
        if (itemView != null) {
            ViewInjector.inject(this, itemView);
        }
    }

    /***
     * 如果绑定内容需要用到位置，建议重写这个方法
     * @param bean
     * @param index
     */
    public void bindDataAt(T bean, int index){
        bindData(bean);
    }

    /***
     * 在具体item中实现.
     * 一般来说这种方法已经不赞成
     * 建议重写带位置参数的bindDataAt
     * @param bean
     */
    @Deprecated
    public abstract void bindData(T bean);
}
