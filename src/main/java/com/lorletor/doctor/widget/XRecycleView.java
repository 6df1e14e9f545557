/*
 * Extends RecyclerView so that Glide loading for the view's context pauses while the list is
 * dragged or settling and resumes once scrolling stops. Both constructors register one
 * ScrollListener on the view itself.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

public class XRecycleView extends RecyclerView {

    public XRecycleView(Context context) {
        super(context);
        initScrollListener();
    }

    public XRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    private void initScrollListener() {
        ScrollListener scrollListener = new ScrollListener();
        this.addOnScrollListener(scrollListener);
    }



    /**
     * An inner, non-static class, so getContext() resolves to the enclosing view's context.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Only the three scroll states are handled; any other value leaves the switch with no
            // effect. Each Glide call is guarded by a null check on the context and wrapped so
            // that an exception is printed instead of propagating out of the scroll callback.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).resumeRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

        /**
         * Only forwards to the base implementation; scroll offsets play no part in pausing or
         * resuming.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
