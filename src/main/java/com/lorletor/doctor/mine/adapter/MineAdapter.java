/*
 * List adapter for the rows of the mine screen: it inflates item_mine for each row and binds it
 * through a MineViewHolder, which reads the row's name, icon and divider flag from a map.
 */
package com.lorletor.doctor.mine.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.List;

public class MineAdapter extends BaseListAdapter {

    public MineAdapter(Context content, List listData) {
        super(content, listData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_mine;
    }

    /**
     * Delegates to createHolder, which returns the concrete holder type.
     */
    protected BaseViewHolder createViewHolder(View convertView) {
        return createHolder(convertView);
    }

    protected MineViewHolder createHolder(View convertView) {
        return new MineViewHolder(convertView);
    }
}
