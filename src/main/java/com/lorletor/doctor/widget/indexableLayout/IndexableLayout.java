/*
 * FrameLayout holding a RecyclerView with a vertical LinearLayoutManager and, over its right edge
 * and centred vertically, an IndexBar. setAdapter registers an observer so that each
 * notifyDataSetChanged rebuilds the bar's letters from the adapter rows, using getIndexTitle.
 * Touching a letter on the bar scrolls the list so that letter's title row is at the top. The
 * remaining methods expose the RecyclerView and attach or detach RecyclerTouchListeners on it.
 */
package com.lorletor.doctor.widget.indexableLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorletor.doctor.patient.adapter.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with index titles and, on its right, a bar of the index letters: touching a letter
 * scrolls the list to that letter's title.
 */
public class IndexableLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final IndexBar indexBar;
    /**
     * Null until setAdapter. IndexBar.update reads it, and update runs only from setAdapter and
     * the observer registered there.
     */
    private IndexableAdapter<?> adapter;

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setAdapter(IndexableAdapter<?> adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        // Only onChanged is handled, so range notifications such as notifyItemInserted leave the
        // bar as it was. IndexableAdapter rebuilds its rows with notifyDataSetChanged, which does
        // reach onChanged.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                indexBar.update();
            }
        });
        // Covers rows the adapter already holds when it is set; the observer covers later changes.
        indexBar.update();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerTouchListener createTouchListener(Activity activity) {
        return new RecyclerTouchListener(activity, recyclerView);
    }

    public void addTouchListener(RecyclerTouchListener listener) {
        recyclerView.addOnItemTouchListener(listener);
    }

    public void removeTouchListener(RecyclerTouchListener listener) {
        recyclerView.removeOnItemTouchListener(listener);
    }

    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Height of one letter row, 1.5 times the text size; the bar is two rows wide.
         */
        private final int rowHeight;
        private final List<String> titles = new ArrayList<>();
        /**
         * positions.get(i) is the adapter position of titles.get(i); the two lists always grow
         * together.
         */
        private final List<Integer> positions = new ArrayList<>();

        IndexBar(Context context) {
            super(context);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            paint.setColor(0xff666666);
            paint.setTextAlign(Paint.Align.CENTER);
            rowHeight = (int) (paint.getTextSize() * 1.5f);
        }

        void update() {
            titles.clear();
            positions.clear();
            // Walks every adapter row on each data change, keeping only the index title rows.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                String title = adapter.getIndexTitle(i);
                if (title != null) {
                    titles.add(title);
                    positions.add(i);
                }
            }
            requestLayout();
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: 12 sp at density 2 gives 24 px text, a row height of 36, a bar 72 px wide
            // and, with 5 letters, 180 px tall. The measure specs are ignored, so many letters can
            // make the bar taller than the layout.
            setMeasuredDimension(rowHeight * 2, rowHeight * titles.size());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < titles.size(); i++) {
                // The baseline is the bottom of row i minus the descent, so each letter sits
                // inside its own row.
                canvas.drawText(titles.get(i), getWidth() / 2f, rowHeight * (i + 1) - paint.descent(), paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Integer division maps Y to a row: with rowHeight 36, y = 80 falls in row 2. A cast
            // truncates toward zero, so a Y just above the top also maps to row 0.
            int row = (int) (event.getY() / rowHeight);
            if (row >= 0 && row < positions.size()) {
                // Offset 0 puts the title row at the top of the list. Every action, moves
                // included, is handled here, so dragging along the bar keeps scrolling the list.
                layoutManager.scrollToPositionWithOffset(positions.get(row), 0);
            }
            // Consuming each event keeps the move events coming while the finger drags along the
            // bar.
            return true;
        }
    }
}
