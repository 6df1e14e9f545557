/*
 * Supplies the alert-time list rows. It names the row layout for its base adapter and builds each
 * row holder with whatever delete listener is set at that moment.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnIndexedItemListener;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.List;

public class AlertTimeAdapter extends BaseListAdapter {

    /**
     * Each holder captures this reference when it is built, so setListener must run before rows
     * are created or those rows will not report deletes.
     */
    private OnIndexedItemListener listener;

    public AlertTimeAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_alerttimes;
    }

    /**
     * Hands off to createHolder so the typed holder is built in one place.
     */
    protected BaseViewHolder onCreateHolder(View view) {
        return createHolder(view);
    }

    public void setListener(OnIndexedItemListener listener) {
        this.listener = listener;
    }

    protected AlertTimeViewHolder createHolder(View view) {
        return new AlertTimeViewHolder(view, listener);
    }
}
