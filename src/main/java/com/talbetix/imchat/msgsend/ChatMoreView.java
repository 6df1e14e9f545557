/*
 * Builds a paged grid of chat action buttons. setData splits the item list into pages of eight,
 * each shown as a four-column RecyclerView, and places them in a ViewPager between two transparent
 * blank pages. When there is more than one page, it adds one indicator dot per page, and the
 * selected dot index is the pager position minus one. updateItem finds an item by id, changes its
 * title and icon, and refreshes only the adapter of the page that holds it, using the page-index
 * map that setData fills. A click on a cell posts the cell view, tagged with its item, to RxBus.
 */
package com.talbetix.imchat.msgsend;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.imkit.emoji.ViewPagerAdapter;
import com.ixrelor.imkit.util.TTDensityUtil;
import com.talbetix.imchat.R;
import com.talbetix.imchat.rxBus.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatMoreView extends LinearLayout {
	private ViewPager viewPager;

	private LinearLayout indicatorLayout;


	private List<ChatItem> items;

	/**
	 * Maps each page index to the adapter showing that page; setData fills it and updateItem reads
	 * it to refresh a single page.
	 */
	private HashMap<Integer, ItemAdapter> adapters = new HashMap<Integer, ItemAdapter>();


	public ChatMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	/**
	 * Stacks the pager and the indicator row inside a 170dp RelativeLayout. The indicator is added
	 * after the pager, so it draws over it, bottom-centred.
	 */
	private void initLayout(Context context){
		RelativeLayout relativeLayout = new RelativeLayout(context);
		LayoutParams relativeParams = new LayoutParams(LayoutParams.MATCH_PARENT, TTDensityUtil.dip2px(context, 170));
		relativeLayout.setLayoutParams(relativeParams);


		viewPager = new ViewPager(context);
		LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(viewPagerParams);
		relativeLayout.addView(viewPager);


		indicatorLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, TTDensityUtil.dip2px(context,10));
		indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(indicatorParams);
		relativeLayout.addView(indicatorLayout);
		addView(relativeLayout);

	}

	/**
	 * Scans items in order and stops at the first one with a matching id; if none matches, nothing
	 * changes. Needs a prior setData call with a non-null list. Example: with 10 items, a match at
	 * position 9 gives page 9 / 8 = 1, so that page's adapter gets subList(8, 10) and is redrawn.
	 */
	public void updateItem(int id, String title, int iconRes) {
		for (int i = 0; i < items.size(); i++) {
			ChatItem item = items.get(i);
			if (item.id != id) {
				continue;
			}
			item.title = title;
			item.iconRes = iconRes;
			// each page holds 8 items
			int index = i / 8;
			ItemAdapter adapter = adapters.get(index);
			int startIndex = index * 8 + 0;
			int endIndex = Math.min(index * 8 + 8, items.size());
			adapter.setItems(items.subList(startIndex, endIndex));
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Keeps the list reference and returns early for null or empty input, building no pages. The
	 * page count is the ceiling of size / 8: 10 items give 1 + 1 = 2 pages, and 16 give 2 + 0 = 2.
	 */
	public void setData(List<ChatItem> items) {
		this.items = items;
		if(items == null || items.size() <= 0){
			return;
		}
        int groupSize = items.size() / 8 + (items.size() % 8 == 0 ? 0 : 1);

        // a blank page is placed before and after the real pages
        final List<View> viewList = new ArrayList<>();
        View view = new View(getContext());
        view.setBackgroundColor(Color.TRANSPARENT);
        viewList.add(view);

		int margin = TTDensityUtil.dip2px(getContext(), 5);
		for (int i = 0; i < groupSize; i++) {
			int startIndex = i * 8 + 0;
			int endIndex = Math.min(i * 8 + 8, items.size());
			List<ChatItem> groupItem = items.subList(startIndex, endIndex);
			RecyclerView recyclerView = new RecyclerView(getContext()) {
				// move events are left to the pager so it can swipe
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return false;
					}
					return super.onTouchEvent(event);
				}
			};


			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			recyclerView.setLayoutParams(layoutParams);
			ItemAdapter adapter = new ItemAdapter(groupItem);
			adapters.put(i, adapter);
			// Four columns, so a full page of eight shows as two rows.
			recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
			recyclerView.setAdapter(adapter);
            viewList.add(recyclerView);
            // Dots are made only when there are at least two pages. With one page the indicator
            // row stays empty, and the child-count checks in the page listener skip it.
            if(groupSize > 1) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(R.drawable.bg_viewpager_selector);
                LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dotLayoutParams.width = margin;
                dotLayoutParams.height = margin;
                dotLayoutParams.leftMargin = margin;
                dotLayoutParams.rightMargin = margin;
                dot.setLayoutParams(dotLayoutParams);
                indicatorLayout.addView(dot);

                // The pager opens on the first real page, so its dot starts selected.
                if (i == 0) {
                    dot.setSelected(true);
                }


            }
		}

        View trailingView = new View(getContext());
        trailingView.setBackgroundColor(Color.TRANSPARENT);
        viewList.add(trailingView);
		PageAdapter pageAdapter = new PageAdapter(viewList);
        viewPager.setAdapter(pageAdapter);
		// Position 1 is the first real page; position 0 is the leading blank.
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Clears every dot before marking one, so at most one stays selected.
				for(int i = 0; i < indicatorLayout.getChildCount(); i++){
					indicatorLayout.getChildAt(i).setSelected(false);
				}
				// the blank end pages bounce back to the nearest real page
				if(position != viewList.size() - 1 && position != 0){
                    // A real page at pager position p maps to dot p - 1; with two real pages,
                    // positions 1 and 2 select dots 0 and 1.
                    if(indicatorLayout.getChildCount() > 0)
				        indicatorLayout.getChildAt(position - 1).setSelected(true);
                } else if (position == 0){
                    // Leading blank: jump to position 1 and mark the first dot.
                    viewPager.setCurrentItem(position + 1);
                    if(indicatorLayout.getChildCount() > 0)
                        indicatorLayout.getChildAt(0).setSelected(true);
                } else {
                    // Trailing blank at size - 1: step back to the last real page and mark the
                    // last dot. For example, with four views, position 3 goes back to 2.
                    viewPager.setCurrentItem(position - 1);
                    if(indicatorLayout.getChildCount() > 0)
                        indicatorLayout.getChildAt(indicatorLayout.getChildCount() - 1).setSelected(true);
                }
            }

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	class PageAdapter extends ViewPagerAdapter {
		public PageAdapter(List<View> list) {
			super(list);
		}
	}


	/**
	 * Binds one page's slice of items to grid cells. setItems replaces the slice, and the caller
	 * must then notify the adapter, as updateItem does.
	 */
	class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

		List<ChatItem> items;

		public ItemAdapter(List<ChatItem> items){
			this.items = items;
		}

		@Override
		public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LinearLayout linearLayout = new LinearLayout(parent.getContext());
			LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearLayoutParams.topMargin = TTDensityUtil.dip2px(getContext(), 10);
			linearLayout.setLayoutParams(linearLayoutParams);
			linearLayout.setOrientation(VERTICAL);
			return new ItemHolder(linearLayout);
		}

		@Override
		public void onBindViewHolder(ItemHolder holder, int position) {
			final ChatItem item = items.get(position);
			holder.icon.setImageResource(item.iconRes);
			holder.label.setText(item.title);
			// The listener is set again on every bind, so a recycled cell reports the item it
			// currently shows.
			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item rides along as the view's tag, so bus receivers can tell which
					// entry was clicked; the two numbers are passed to post as they stand.
					v.setTag(item);
					RxBus.getInstance().post(2, 213, v);
				}
			});
		}

		public void setItems(List<ChatItem> items) {
			this.items = items;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		class ItemHolder extends RecyclerView.ViewHolder {
			private ImageView icon;
			private TextView label;

			public ItemHolder(View itemView) {
				super(itemView);
				// The cast relies on onCreateViewHolder handing over a LinearLayout.
				LinearLayout layout = (LinearLayout) itemView;
				icon = new ImageView(itemView.getContext());
				label = new TextView(itemView.getContext());
				label.setTextSize(12);
				// The label stays on one line, is cut with an ellipsis at the end, and is centred
				// under the icon.
				label.setSingleLine();
				label.setEllipsize(TextUtils.TruncateAt.END);
				label.setGravity(Gravity.CENTER_HORIZONTAL);
				layout.addView(icon);
				layout.addView(label);
			}
		}

	}


	/**
	 * Plain mutable entry: id is what updateItem matches on, and title and iconRes are changed in
	 * place.
	 */
	public static class ChatItem {
		public int id;
		public int iconRes;
		public String title;

	}
}
