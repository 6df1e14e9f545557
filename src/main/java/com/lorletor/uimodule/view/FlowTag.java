/*
 * FlowTagLayout creates one child view per adapter item and rebuilds all of them whenever the
 * adapter reports a change. It places them left to right with an 8 dp gap, starting a new row when
 * the next tag would pass the available width. One flow routine does both jobs: during measure it
 * only adds up sizes, during layout it positions children. Selection is kept in each tag view's
 * selected flag. A click toggles that flag according to the checked mode and reports the index of
 * every selected child.
 */
package com.lorletor.uimodule.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签: FlowTagLayout按行排列适配器的标签, 放不下时换行; 点击标签按选中模式选中或取消.
 * 布局中写作 &lt;view class="com.lorletor.uimodule.view.FlowTag$FlowTagLayout" .../&gt;
 */
public class FlowTag {

    /**
     * 适配器实现它以给出标签初始是否选中
     */
    public interface CheckableAdapter {
        boolean isChecked(int position);
    }

    public interface OnTagSelectListener {
        void onTagSelect(FlowTagLayout parent, List<Integer> selectedList);
    }

    public static class FlowTagLayout extends ViewGroup {
        public static final int FLOW_TAG_CHECKED_NONE = 0;
        public static final int FLOW_TAG_CHECKED_SINGLE = 1;
        public static final int FLOW_TAG_CHECKED_MULTI = 2;

        /**
         * Spacing in pixels, used both between tags in a row and between rows.
         */
        private final int gap;
        private int tagCheckedMode = FLOW_TAG_CHECKED_NONE;
        private ListAdapter adapter;
        private OnTagSelectListener onTagSelectListener;
        /**
         * Every dataset change rebuilds all tags, so selections made by clicks are replaced by the
         * adapter's initial state.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                reloadTags();
            }
        };

        public FlowTagLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            gap = (int) (8 * getResources().getDisplayMetrics().density);
        }

        public void setTagCheckedMode(int tagCheckedMode) {
            this.tagCheckedMode = tagCheckedMode;
        }

        public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
            this.onTagSelectListener = onTagSelectListener;
        }

        public ListAdapter getAdapter() {
            return adapter;
        }

        public void setAdapter(ListAdapter adapter) {
            // The previous adapter is detached so its changes no longer rebuild this layout.
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(observer);
            }
            this.adapter = adapter;
            // adapter must be non-null, since it is registered and read straight away.
            adapter.registerDataSetObserver(observer);
            reloadTags();
        }

        private void reloadTags() {
            removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                // convertView is always null, so every rebuild creates fresh views and none are
                // reused.
                final View tag = adapter.getView(i, null, this);
                // Initial selection is taken only when a checked mode is set and the adapter
                // implements CheckableAdapter; otherwise every tag starts unselected.
                tag.setSelected(tagCheckedMode != FLOW_TAG_CHECKED_NONE && adapter instanceof CheckableAdapter
                        && ((CheckableAdapter) adapter).isChecked(i));
                tag.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTagClick(tag);
                    }
                });
                addView(tag);
            }
        }

        private void onTagClick(View tag) {
            if (tagCheckedMode == FLOW_TAG_CHECKED_NONE) {
                return;
            }
            // The new state is read before the single-mode reset, so clicking the selected tag in
            // single mode leaves no tag selected.
            boolean selected = !tag.isSelected();
            if (tagCheckedMode == FLOW_TAG_CHECKED_SINGLE) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setSelected(false);
                }
            }
            tag.setSelected(selected);
            if (onTagSelectListener != null) {
                // Indices are child positions; because children are added one per item in order,
                // they equal adapter positions.
                List<Integer> selectedList = new ArrayList<Integer>();
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i).isSelected()) {
                        selectedList.add(i);
                    }
                }
                onTagSelectListener.onTagSelect(this, selectedList);
            }
        }

        /**
         * 逐行排列标签, place为true时摆放; 返回所需的宽和高(不含内边距)
         */
        private int[] flow(int maxWidth, boolean place) {
            // x is where the next tag starts in the row, y is the current row's top, and width is
            // the widest row so far.
            int x = 0, y = 0, lineHeight = 0, width = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // A row wraps only when it already holds a tag, so a tag wider than maxWidth gets
                // a row of its own. Example: maxWidth 200, gap 16, tags 120 and 100 wide. The
                // second would start at 136, and 136 + 100 > 200, so it moves down to y = first
                // row height + 16.
                if (x > 0 && x + childWidth > maxWidth) {
                    x = 0;
                    y += lineHeight + gap;
                    lineHeight = 0;
                }
                if (place) {
                    child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                            getPaddingLeft() + x + childWidth, getPaddingTop() + y + childHeight);
                }
                x += childWidth + gap;
                // x - gap drops the gap left after the row's last tag.
                width = Math.max(width, x - gap);
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // Height is the last row's top plus its tallest tag; it is 0 when no tag is visible.
            return new int[]{width, y + lineHeight};
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            // An unbounded width puts every tag in one row.
            int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                    : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int[] size = flow(maxWidth, false);
            // resolveSize caps the wanted size at an AT_MOST limit and takes the spec size for
            // EXACTLY.
            setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            flow(r - l - getPaddingLeft() - getPaddingRight(), true);
        }
    }
}
