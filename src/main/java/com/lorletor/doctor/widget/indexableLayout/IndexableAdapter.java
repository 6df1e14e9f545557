package com.lorletor.doctor.widget.indexableLayout;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of an IndexableLayout. The items are sorted by the pinyin of their index field, and an
 * index title (A to Z, then # for the rest) is put before the first item of each letter.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_INDEX = 0;
    private static final int TYPE_CONTENT = 1;

    public interface DataLoadCallback<T> {
        void onLoaded(List<T> items);
    }

    public interface ItemClickListener<T> {
        /**
         * @param originalPosition the item's position in the list that was set
         * @param currentPosition  its row in the list view, index titles included
         */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    protected List<T> items = new ArrayList<>();
    protected ItemClickListener<T> onItemClickListener;
    private DataLoadCallback<T> dataLoadCallback;
    /** The rows shown: a String is an index title, anything else an item. */
    private List<Object> rows = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 创建索引title的holder */
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void bindIndexTitle(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setOnItemClickListener(ItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows a copy of datas (null shows nothing); callback gets the items once the rows are built.
     */
    public void setDatas(List<T> datas, DataLoadCallback<T> callback) {
        items = datas == null ? new ArrayList<T>() : new ArrayList<>(datas);
        dataLoadCallback = callback;
        refreshItems();
    }

    /**
     * Only keeps the callback: a subclass changes items and then calls refreshItems.
     */
    public void updatePatient(T item, DataLoadCallback<T> callback) {
        dataLoadCallback = callback;
    }

    /**
     * Sorts the items again and rebuilds the rows on the main thread.
     */
    public void refreshItems() {
        Runnable rebuild = new Runnable() {
            @Override
            public void run() {
                List<T> sorted = new ArrayList<>(items);
                final Map<T, String> keys = new IdentityHashMap<>();
                for (T item : sorted) {
                    String pinyin = PinyinUtil.getPinyin(item.getFieldIndexBy());
                    item.setFieldPinyinIndexBy(pinyin);
                    // "#" sorts after Z
                    keys.put(item, indexTitle(pinyin).equals("#") ? "~" + pinyin : pinyin);
                }
                Collections.sort(sorted, new Comparator<T>() {
                    @Override
                    public int compare(T a, T b) {
                        return keys.get(a).compareTo(keys.get(b));
                    }
                });
                List<Object> newRows = new ArrayList<>();
                String lastTitle = null;
                for (T item : sorted) {
                    String title = indexTitle(keys.get(item));
                    if (!title.equals(lastTitle)) {
                        newRows.add(title);
                        lastTitle = title;
                    }
                    newRows.add(item);
                }
                rows = newRows;
                notifyDataSetChanged();
                if (dataLoadCallback != null) {
                    dataLoadCallback.onLoaded(items);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rebuild.run();
        } else {
            handler.post(rebuild);
        }
    }

    private static String indexTitle(String pinyin) {
        char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /** The index title at position, or null when an item is there. */
    String getIndexTitle(int position) {
        Object row = rows.get(position);
        return row instanceof String ? (String) row : null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_INDEX : TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_INDEX ? onCreateViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            bindIndexTitle(holder, (String) row);
            return;
        }
        final T entity = (T) row;
        onBindViewHolder(holder, entity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, items.indexOf(entity), holder.getAdapterPosition(), entity);
                }
            }
        });
    }
}
