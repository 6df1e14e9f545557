/*
 * Adapts a list of category rows: BaseListAdapter inflates item_jujk for each row and hands the
 * view to a CategoryViewHolder that binds it.
 */
package com.lorletor.doctor.tool.fragment.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.List;

public class CategoryAdapter extends BaseListAdapter {

    public CategoryAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_jujk;
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return createCategoryHolder(view);
    }

    /**
     * Overridable hook: createHolder always delegates here, so a subclass can swap in its own
     * holder type.
     */
    protected CategoryViewHolder createCategoryHolder(View view) {
        return new CategoryViewHolder(view, context);
    }
}
