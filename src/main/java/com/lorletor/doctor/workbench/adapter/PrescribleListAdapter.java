/*
 * Backs a swipeable list of prescriptions. It keeps its own copy of the rows and inflates
 * item_prescriblelist once for each new row view. Each view is bound through a
 * PrescribleViewHolder kept as the view's tag. Stop and operate actions raised inside a row come
 * back to the subclass through the two abstract callbacks, with the row position and its
 * Prescrible.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.doctor.R;
import com.lorletor.doctor.workbench.bean.Prescrible;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************
 * Description: 处方列表适配器
 ***********************************************************************/
public abstract class PrescribleListAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {
    /**
     * Holds the adapter's own copy of the rows, so adding to or removing from the caller's list
     * has no effect until setItems is called.
     */
    private List<Prescrible> items = new ArrayList<>();
    private Context context;

    public PrescribleListAdapter(List<Prescrible> datas, Context context) {
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);
        }
        this.context = context;
    }

    /**
     * Replaces all rows with the given ones and then always calls notifyDataSetChanged. A null
     * list leaves the current rows in place but still triggers a redraw.
     */
    public void setItems(List<Prescrible> datas) {
        if (datas != null && items != null) {
            items.clear();
            items.addAll(datas);

        } else if (items == null) {
            items = new ArrayList<>();
            if (datas != null) {
                items.addAll(datas);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public Prescrible getPrescrible(int position) {
        return items.get(position);
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPrescrible(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an id does not stay with a prescription when
        // the rows are replaced.
        return position;
    }


    /**
     * The swipe adapter calls this only for a new row view. The holder created here stays on the
     * tag and is bound again in fillValues.
     */
    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = View.inflate(context, R.layout.item_prescriblelist, null);
        v.setTag(new PrescribleViewHolder(v, position, this));
        return v;
    }

    /**
     * Runs for every row shown, new or recycled, and passes the current position so the holder's
     * click callbacks report the right row.
     */
    @Override
    public void fillValues(int position, View v) {
        if (v != null) {
            PrescribleViewHolder holder = (PrescribleViewHolder) v.getTag();
            holder.bindDataAt(getPrescrible(position), position);
        }
    }

    public abstract void onStop(int position, Prescrible prescrible);

    public abstract void onOperate(int position, Prescrible prescrible);
}
