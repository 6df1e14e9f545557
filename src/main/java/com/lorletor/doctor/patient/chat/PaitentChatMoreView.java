/*
 * Action panel for the chat input. Parallel arrays of labels and icon resources are cut into pages
 * of 8, and each page is shown as a 4-column RecyclerView grid inside a ViewPager. A row of dots
 * appears under the pager when there is more than one page. Clicking an item calls onMoreItemClick
 * on the listener handed over by MsgSenderView. setHuiZhi switches the label of item 6 between its
 * two texts and redraws that page.
 */
package com.lorletor.doctor.patient.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.synergy.fragment.group.ViewPagerAdapter2;

import java.util.ArrayList;
import java.util.List;

public class PaitentChatMoreView extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * pager holds the pages. dotContainer is created only when there are two or more pages, so it
     * stays null otherwise.
     */
    ViewPager pager;
    Drawable selectedDot;
    Drawable normalDot;
    MsgSenderView.OnMsgSendListener listener;
    LinearLayout dotContainer;
    private boolean huiZhi;

    public PaitentChatMoreView(Context context) {
        super(context);
        init();
    }

    public PaitentChatMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaitentChatMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * titles and icons are paired by index and must keep the same length; index 6 is the item
     * setHuiZhi relabels.
     */
    String[] titles = new String[]{
            "图片", "拍照", "健康计划", "随访", "问诊", "用药建议", "回执消息", "评估", "常用语"
    };
    int[] icons = new int[]{
            R.drawable.icon_customer_service_pic,
            R.drawable.icon_customer_service_photo,
            R.drawable.icon_customer_service_plan,
            R.drawable.icon_customer_service_follow_up,
            R.drawable.icon_customer_service_interview,
            R.drawable.icon_customer_service_report,
            R.drawable.icon_customer_service_huizhi,
            R.drawable.icon_customer_service_pinggu,
            R.drawable.icon_customer_service_changyongyu
    };
    /**
     * dotViews stays empty for a single page, which makes onPageSelected do nothing.
     */
    List<View> pageViews = new ArrayList();
    List<ImageView> dotViews = new ArrayList();

    private void init() {

        selectedDot = ContextCompat.getDrawable(getContext(), R.drawable.bg_circle_gray);
        normalDot = ContextCompat.getDrawable(getContext(), R.drawable.bg_circle_lgray);

        setOrientation(LinearLayout.VERTICAL);

        // Ceiling division: the 9 titles give 9 / 8 = 1, plus 1 for the remainder, so 2 pages
        // holding 8 and 1 items.
        int pageCount = titles.length / 8 + ((titles.length % 8 == 0) ? 0 : 1);
        for (int i = 0; i < pageCount; i++) {
            // size is 8 except on the last page: for page 1, min(8, 9 - 8) = 1.
            int size = Math.min(8, titles.length - i * 8);
            // Each page copies its slice into new arrays, so a page adapter edits only its own
            // copy and not the titles field.
            int[] pageIcon = new int[size];
            String[] pageTitle = new String[size];
            int index = 0;
            // Page i takes items i*8 onward; the last page holds only the remaining titles.
            for (int j = i * 8; j < titles.length && index < size; j++, index++) {
                pageIcon[index] = icons[j];
                pageTitle[index] = titles[j];
            }

            RecyclerView pageView = new RecyclerView(getContext());
            LinearLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            pageView.setLayoutParams(params);
            MoreItemAdapter adapter = new MoreItemAdapter(pageIcon, pageTitle);
            // Four columns, so a full page of 8 items fills two rows.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
            pageView.setLayoutManager(layoutManager);
            pageView.setAdapter(adapter);
            pageViews.add(pageView);
        }

        MorePagerAdapter pagerAdapter = new MorePagerAdapter(pageViews);

        pager = new ViewPager(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the pager take the remaining height, leaving the dot row its fixed 10 dp.
        params.weight = 1;
        pager.setLayoutParams(params);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        addView(pager);

        // With one page no indicator is built.
        if (pageCount == 1) return;

        dotContainer = new LinearLayout(getContext());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(10));
        params.weight = 0;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        dotContainer.setLayoutParams(params);
        dotContainer.setOrientation(HORIZONTAL);
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            params = new LayoutParams(AppUtils.dpToPx(5), AppUtils.dpToPx(5));
            params.gravity = Gravity.CENTER;
            params.leftMargin = AppUtils.dpToPx(5);
            params.rightMargin = AppUtils.dpToPx(5);
            params.width = AppUtils.dpToPx(5);
            params.height = AppUtils.dpToPx(5);
            imageView.setLayoutParams(params);

            // The first dot starts selected, matching the pager's initial page 0.
            if (i == 0) {
                imageView.setImageDrawable(selectedDot);
            } else {
                imageView.setImageDrawable(normalDot);
            }
            dotViews.add(imageView);
            dotContainer.addView(imageView);
        }
        addView(dotContainer);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Marks the dot at the new page position and clears the rest; i counts in step with the
        // list, which is in page order.
        int i = 0;
        for (ImageView view : dotViews) {
            if (i == position) {
                view.setImageDrawable(selectedDot);
            } else {
                view.setImageDrawable(normalDot);
            }
            i++;
        }
    }

    /**
     * The flag is stored and pushed to the pager's first child, cast to the grid. Item 6 lies on
     * the first page because that page holds items 0 to 7. The retry below reuses the same value
     * every 100 ms.
     */
    public void setHuiZhi(final boolean huiZhi) {
        this.huiZhi = huiZhi;
        if (pager != null) {
            RecyclerView view = (RecyclerView) pager.getChildAt(0);
            if (view == null) {
                // the first page is not attached yet, try again shortly
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setHuiZhi(huiZhi);
                    }
                }, 100);
            } else {
                ((MoreItemAdapter) view.getAdapter()).setHuiZhiLabel(huiZhi);
            }
        }
    }

    public void setListener(MsgSenderView.OnMsgSendListener listener) {
        this.listener = listener;
    }

    class MorePagerAdapter extends ViewPagerAdapter2 {
        public MorePagerAdapter(List<View> views) {
            super(views);
        }
    }

    class MoreItemAdapter extends RecyclerView.Adapter {
        /**
         * Per-page slices built in init. Each holder's pre-draw listener writes itemHeight, so it
         * ends up as the height of the last item measured.
         */
        int[] icons;
        String[] titles;
        int itemHeight;

        MoreItemAdapter(int[] icons, String[] titles) {
            this.icons = icons;
            this.titles = titles;
        }

        /**
         * Items are built in code: a vertical container with a 10 dp top margin, which the view
         * holder fills with an icon above a label.
         */
        public MoreItemViewHolder createItemView(ViewGroup parent, int viewType) {
            LinearLayout container = new LinearLayout(parent.getContext());
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = AppUtils.dpToPx(10);
            container.setLayoutParams(params);
            container.setOrientation(LinearLayout.VERTICAL);
            return new MoreItemViewHolder(container);
        }

        public void bindItem(MoreItemViewHolder viewHolder, final int itemIndex) {
            viewHolder.iconView.setImageResource(icons[itemIndex]);
            viewHolder.labelView.setText(titles[itemIndex]);
            final int icon = icons[itemIndex];
            // the listener receives the item's icon resource id
            viewHolder.container.setOnClickListener(new MoreItemClickListener(icon));
        }

        /**
         * Writes index 6 of this page's own titles slice, then rebinds all items so the new label
         * shows. It needs a slice of at least 7 entries, as the first page has.
         */
        public void setHuiZhiLabel(boolean huiZhi) {
            if (huiZhi) {
                titles[6] = "取消回执";
            } else {
                titles[6] = "回执消息";
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null icons array counts as an empty page.
            return icons == null ? 0 : icons.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int itemIndex) {
            bindItem((MoreItemViewHolder) viewHolder, itemIndex);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        class MoreItemViewHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            ImageView iconView;
            TextView labelView;

            /**
             * The icon and label are added here rather than in createItemView, so every holder has
             * both children before it is bound.
             */
            public MoreItemViewHolder(View v) {
                super(v);
                container = (LinearLayout) v;
                iconView = new ImageView(v.getContext());
                labelView = new TextView(v.getContext());
                labelView.setGravity(Gravity.CENTER_HORIZONTAL);
                container.addView(iconView);
                container.addView(labelView);
                ViewTreeObserver vto = v.getViewTreeObserver();
                // itemHeight is taken on the first pre-draw pass, then the listener removes
                // itself. Returning true lets the draw proceed.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        itemHeight = container.getMeasuredHeight();
                        container.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Reads the panel's listener field at click time, so a listener set after the items were bound
     * is still the one called.
     */
    class MoreItemClickListener implements OnClickListener {

        int position;

        MoreItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.onMoreItemClick(position);
        }
    }
}
