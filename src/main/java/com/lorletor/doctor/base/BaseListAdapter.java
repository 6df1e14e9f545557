/*
 * Base RecyclerView adapter that keeps its own list of items, inflates one layout per row through
 * the subclass's getLayoutId and createHolder(View), and binds each row by passing the item and
 * its index to the holder's bindDataAt. A row click goes to the optional OnIndexSelectedListener
 * as the row index.
 */
package com.lorletor.doctor.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.helper.OnIndexSelectedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseListAdapter<T, E extends BaseViewHolder<T>> extends RecyclerView.Adapter{
    protected List<T> items;
    protected OnIndexSelectedListener itemClickListener;
    private Iterator<T> iterator;
    protected Context context;

    public BaseListAdapter(Context context,List<T> items){
        // The field has no initializer, so this check always passes here. A new list is made and
        // the caller's elements are copied into it, so later changes to the caller's list are not
        // seen.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (null != items) {
            this.items.addAll(items);
        }
        this.iterator = this.items.iterator();
        this.context = context;
    }

    protected abstract int getLayoutId();

    protected abstract E createHolder(View view);

    public E createHolder(ViewGroup parent, int viewType) {
        return createHolder(View.inflate(parent.getContext(), getLayoutId(), null));
    }

    public void setItemClickListener(OnIndexSelectedListener l) {
        this.itemClickListener = l;
    }

    /**
     * The click listener keeps the position given at bind time, so the reported index is the one
     * the row had when it was last bound.
     */
    public void bindHolder(E holder, final int position) {
        holder.bindDataAt(items.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onIndexSelected(position);
            }
        });
    }

    public void setItems(List<T> items) {
        // A null list is ignored and the view is not refreshed; otherwise the contents are
        // replaced and the whole list is redrawn.
        if (items != null) {
            if (this.items != null) {
                this.items.clear();
                this.items.addAll(items);
            } else {
                this.items = items;
            }
            this.iterator = items.iterator();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateViewHolder, which returns the
        // subclass's E.
        bindHolder((E) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
