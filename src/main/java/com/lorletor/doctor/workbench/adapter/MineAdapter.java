/*
 * Connects BaseListAdapter to the item_mine row layout and to MineViewHolder. createHolder goes
 * through the protected newHolder, so a subclass can override newHolder to return a different
 * holder.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.List;

public class MineAdapter extends BaseListAdapter {

    /**
     * data is a raw List; MineViewHolder expects each entry to be a HashMap<String, Object>.
     */
    public MineAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_mine;
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return newHolder(view);
    }

    protected MineViewHolder newHolder(View view) {
        return new MineViewHolder(view);
    }

}
