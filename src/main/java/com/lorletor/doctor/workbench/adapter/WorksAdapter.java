/*
 * Lists workbench function modules, inflating item_works for each row and binding it with a
 * WorksViewHolder.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.List;

/**
 * 工作台功能模块列表Adapter
 */
public class WorksAdapter extends BaseListAdapter {

    public WorksAdapter(Context context, List listData) {
        super(context, listData);
    }

    @Override protected int getLayoutId() {
        return R.layout.item_works;
    }

    /**
     * Both holder factories return a new WorksViewHolder; createViewHolder forwards to
     * createHolder.
     */
    protected BaseViewHolder createViewHolder(View view) {
        return createHolder(view);
    }

    protected WorksViewHolder createHolder(View view) {
        return new WorksViewHolder(view);
    }

}
