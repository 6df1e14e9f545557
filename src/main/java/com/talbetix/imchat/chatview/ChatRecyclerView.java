/*
 * A RecyclerView that only accepts a LinearLayoutManager and reports the first and last visible
 * positions to one listener. Every constructor installs that manager and a scroll listener that
 * reports whenever scrolling goes idle. The adapter observer adds delayed reports 500 ms after
 * data changes or inserts, and notifyScrollStopDelayed schedules one on demand. Rejecting other
 * managers in setLayoutManager keeps the cached layoutManager field valid for the position
 * queries.
 */
package com.talbetix.imchat.chatview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * recyclerView中必须使用linearLayoutManger
 */
public class ChatRecyclerView extends RecyclerView {

    private LinearLayoutManager layoutManager;
    private OnScrollStopListener scrollStopListener;

    public ChatRecyclerView(Context context) {
        super(context);
        setup(context);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        // The field is assigned here and again inside setLayoutManager, so both always point to
        // the same manager.
        setLayoutManager(layoutManager = new LinearLayoutManager(context));
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging and settling are ignored, so a fling reports once, when it comes to
                // rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (layoutManager != null && scrollStopListener != null) {
                            // Both positions can be -1 when no row is visible.
                            scrollStopListener.onScrollStop(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                        }
                        break;
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void notifyScrollStopDelayed() {
        // The listener is checked only when scheduling; positions are read when the Runnable runs
        // 500 ms later, not at call time.
        if (layoutManager != null && scrollStopListener != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollStopListener.onScrollStop(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                }
            }, 500);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Data changes schedule a delayed scroll-stop report, so receipts also cover rows that
        // appear without scrolling. Each setAdapter call with an adapter registers another observer.
        if (adapter != null) adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyScrollStopDelayed();
                super.onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyScrollStopDelayed();
                super.onItemRangeInserted(positionStart, itemCount);
            }
        });
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // A null manager also fails this check and throws, so the cached manager is never null
        // after construction.
        if (!(layout instanceof LinearLayoutManager)) {
            throw new RuntimeException("ChatRecyclerView LayoutManager is not LinearLayoutManager");
        }
        super.setLayoutManager(layout);
        layoutManager = (LinearLayoutManager) layout;
    }

    public void setOnScrollStopListener(OnScrollStopListener onScrollStopListener) {
        // Holds one listener; a new call replaces the previous one and null stops all reports.
        scrollStopListener = onScrollStopListener;
    }

    public interface OnScrollStopListener {
        void onScrollStop(int firstVisibleItem, int LastVisibleItem);
    }
}
