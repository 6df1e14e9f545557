package com.lorletor.doctor.base;

import android.content.Context;

import java.util.List;

/**
 * RecyclerView adapter over a list of rows of any type; the work is BaseListAdapter's.
 */
public abstract class BaseRecyclerAdapter extends BaseListAdapter {

    public BaseRecyclerAdapter(Context context, List items) {
        super(context, items);
    }
}
