package com.lorletor.doctor.patient.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row taps and a swipe menu for the patient lists: the IM kit's RecyclerTouchListener, with the
 * listener names these lists use. Swiping a row's foreground view left uncovers its menu
 * (background) view; a tap on one of its menu views reports it and closes the row.
 */
public class RecyclerTouchListener extends com.ixrelor.imkit.ui.RecyclerTouchListener {

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onChildViewClick(int viewId, int position);
    }

    public interface MenuClickListener {
        void onMenuClick(int viewId, int position);
    }

    public interface OnSwipeListener {
        void onOpen();

        void onClose();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface AdapterListenerHolder {
        void setAdapterListener(AdapterListener adapterListener);
    }

    private final RecyclerView recyclerView;
    private int foregroundId;
    private boolean clickable = true;

    public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        this.recyclerView = recyclerView;
    }

    public RecyclerTouchListener setOnItemClickListener(final OnItemClickListener listener) {
        setClickable(new OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                if (clickable) {
                    listener.onItemClick(position);
                }
            }

            @Override
            public void onIndependentViewClicked(int viewId, int position) {
                listener.onChildViewClick(viewId, position);
            }
        });
        return this;
    }

    /** Row taps reach OnItemClickListener.onItemClick only while clickable (the default). */
    public RecyclerTouchListener setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public RecyclerTouchListener setMenuViewIds(Integer... ids) {
        setSwipeOptionViews(ids);
        return this;
    }

    public RecyclerTouchListener setSwipeMenu(int foregroundId, int backgroundId, final MenuClickListener listener) {
        this.foregroundId = foregroundId;
        setSwipeable(foregroundId, backgroundId, new OnSwipeOptionsClickListener() {
            @Override
            public void onSwipeOptionClicked(int viewId, int position) {
                listener.onMenuClick(viewId, position);
            }
        });
        return this;
    }

    /** listener.onLoadMore() runs on every scroll down. */
    public RecyclerTouchListener setLoadMoreListener(final LoadMoreListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0) {
                    listener.onLoadMore();
                }
            }
        });
        return this;
    }

    /** Slides the rows on screen back closed, then tells listener. */
    public void closeSwipedRow(OnSwipeListener listener) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View foreground = recyclerView.getChildAt(i).findViewById(foregroundId);
            if (foreground != null) {
                foreground.animate().translationX(0);
            }
        }
        listener.onClose();
    }
}
