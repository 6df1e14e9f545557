/*
 * RecyclerView locked to a LinearLayoutManager that reports the first and last visible positions
 * to a ScrollStopListener. It reports whenever scrolling settles, and 500 ms after the adapter
 * reports a full change or inserted items. It also hides the soft keyboard as soon as the user
 * starts dragging the list.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

public class ChatRecyclerView extends RecyclerView {

    /**
     * Created in initLayout; setLayoutManager rejects any manager that is not a
     * LinearLayoutManager.
     */
    private LinearLayoutManager layoutManager;

    private ScrollStopListener scrollStopListener;


    public ChatRecyclerView(Context context) {
        super(context);
        initLayout(context);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {

        layoutManager = new LinearLayoutManager(context) {
            @Override
            public void onLayoutChildren(Recycler recycler, State state) {
                // An IndexOutOfBoundsException during layout is printed and swallowed, so that
                // layout pass ends early instead of propagating.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        // This call passes the type check in setLayoutManager; the cast on the next line relies on
        // the default item animator present at construction being a SimpleItemAnimator.
        setLayoutManager(layoutManager);
        ((android.support.v7.widget.SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false); // 去除变化动画
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Positions may be RecyclerView.NO_POSITION (-1) when nothing is visible.
                if (newState == SCROLL_STATE_IDLE && layoutManager != null && scrollStopListener != null) {
                    scrollStopListener.onScrollStop(
                            layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition()
                    );
                }
                if (newState == SCROLL_STATE_DRAGGING) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard for the whole window is hidden as soon as a drag begins.
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public int findLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    public void scheduleScrollStopCallback() {
        if (layoutManager != null && scrollStopListener != null) {
            // Each call posts its own runnable and none are cancelled, so several quick data
            // changes produce several callbacks. The listener is checked again when the runnable
            // runs because it may have been cleared in the meantime.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollStopListener != null) {
                        scrollStopListener.onScrollStop(
                                layoutManager.findFirstVisibleItemPosition(),
                                layoutManager.findLastVisibleItemPosition()
                        );
                    }
                }
            }, 500);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (!(layout instanceof LinearLayoutManager)) {
            throw new RuntimeException("ChatRecyclerView LayoutManager is not LinearLayoutManager");
        }
        super.setLayoutManager(layout);
    }


    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Registers a new observer on every adapter passed in. Only full changes and inserts
        // schedule the callback, not removals, moves or item range changes.
        getAdapter().registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                scheduleScrollStopCallback();
                super.onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                scheduleScrollStopCallback();
                super.onItemRangeInserted(positionStart, itemCount);
            }
        });

    }

    /**
     * Passing null stops both the idle callbacks and the delayed ones.
     */
    public void setOnScrollStopListener(ScrollStopListener scrollStopListener) {
        this.scrollStopListener = scrollStopListener;
    }

    public interface ScrollStopListener {
        /**
         * firstVisible and lastVisible are positions from LinearLayoutManager's visible-item
         * lookups.
         */
        void onScrollStop(int firstVisible, int lastVisible);
    }
}
