/*
 * Generic list adapter that owns its item list and copies whatever callers pass into it;
 * subclasses supply getView, while count, item lookup and ids come from this list.
 */
package com.lorletor.doctor.synergy.base;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    public BaseListAdapter() {
        items = new ArrayList<>();
    }
    public List<T> getItems() {return items;}

    /**
     * Notifies once on the emptied list, again after the copy, and a third time on the main looper
     * 200 ms later; null or empty input leaves the list empty.
     */
    public void replaceItems(List<T> items) {
        this.items.clear();
        notifyDataSetChanged();

        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
        final Handler x  = new Handler(Looper.getMainLooper());
        x.postDelayed(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        }, 200l);
    }
    public void setItems(List<T> items) {
        this.items.clear();

        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are the positions themselves, so an item's id changes whenever items before it are added
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The cast is unchecked: asking for the wrong view type fails with ClassCastException
         * where the result is assigned.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V findViewById(int id) {
            return (V)itemView.findViewById(id);
        }
    }
}
