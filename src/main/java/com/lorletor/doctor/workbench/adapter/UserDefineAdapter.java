/*
 * Lists the user-customisable function modules, inflating item_userdefine for each row and binding
 * it with a UserDefineViewHolder.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.List;

/**
 * 自定义功能模块列表Adapter
 */
public class UserDefineAdapter extends BaseListAdapter {

    public UserDefineAdapter(Context context, List listData) {
        super(context, listData);
    }

    @Override protected int getLayoutId() {
        return R.layout.item_userdefine;
    }

    /**
     * Both holder factories return a new UserDefineViewHolder for the given row view;
     * createViewHolder just forwards to createHolder.
     */
    protected BaseViewHolder createViewHolder(View view) {
        return createHolder(view);
    }

    protected UserDefineViewHolder createHolder(View view) {
        return new UserDefineViewHolder(view);
    }

}
