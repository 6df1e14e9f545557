/*
 * Single-choice list for one filter column or the sort menu that writes the chosen entry straight
 * into the shared FilterState. setItemsWithType sets the items and the filter type: 0, 1 and 2
 * fill firstFilter, secondFilter and thirdFilter, and 3 sets sortIndex and sortKey. For types 0 to
 * 2, position 0 means no filter. Rows are built in code with a label and a hidden check mark, and
 * the selected row shows blue text with the mark. A tap that changes the selection updates
 * FilterState and then calls the refresh listener.
 */
package com.lorletor.doctor.patient.filteView;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.patient.filteView.callback.FilterRefreshListener;
import com.lorletor.doctor.widget.ColorDividerDecoration;

import java.util.List;

public class VerticalListView extends RecyclerView {
	/**
	 * Fifteen dp in pixels, used as the list's left padding and as the check icon's right padding.
	 */
	private int padding;
	private FilterRefreshListener contentListener;
	/**
	 * Selected index in adapter numbering, which for sort lists is the row position plus one, so 0
	 * there checks no row.
	 */
	private int selectedPos = 0;
	private ItemAdapter adapter;
	/**
	 * Text of the last applied row, replayed by getLastSwithPos.
	 */
	private String currentText = "";
	private int filterType = 0;

	public VerticalListView(Context context) {
		super(context);
		init();
	}

	public VerticalListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
		setPadding(padding, 0, 0, 0);
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		adapter = new ItemAdapter();
		setAdapter(adapter);
		setLayoutManager(new LinearLayoutManager(getContext()));
		addItemDecoration(new ColorDividerDecoration(getContext(), 0, 2, 0xffdfdfdf));
	}

	class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
		private List<String> items;

		public void setItems(List<String> items) {
			this.items = items;
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		/**
		 * Builds each row in code: a weighted label that takes the remaining width and a check
		 * icon at the end, hidden by default; ItemHolder relies on this child order.
		 */
		private LinearLayout createItemView(ViewGroup parent) {
			int pd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
			LinearLayout content = new LinearLayout(getContext());
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			content.setLayoutParams(contentParams);
			content.setOrientation(LinearLayout.HORIZONTAL);
			content.setGravity(Gravity.CENTER_VERTICAL);

			TextView label = new TextView(parent.getContext());
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			label.setPadding(0, pd, 0, pd);
			label.setTextColor(0xff333333);
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			label.setLayoutParams(labelParams);

			ImageView checkIcon = new ImageView(getContext());
			checkIcon.setPadding(0, 0, padding, 0);
			checkIcon.setImageResource(R.drawable.im_gou);
			LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkIcon.setLayoutParams(checkParams);
			checkIcon.setVisibility(View.GONE);

			content.addView(label);
			content.addView(checkIcon);
			return content;
		}

		@Override
		public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ItemHolder(createItemView(parent));
		}

		@Override
		public void onBindViewHolder(ItemHolder holder, final int position) {
			final String text = items.get(position);
			// For sort lists row n stands for selection n + 1, so row 0 is checked when
			// selectedPos is 1.
			int realPosition = position;
			if (filterType == 3) {
				realPosition = position + 1;
			}
			holder.label.setText(text);
			if (selectedPos == realPosition) {
				holder.label.setTextColor(0xff0099ff);
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.label.setTextColor(0xff333333);
				holder.checkIcon.setVisibility(View.GONE);
			}
			// Copied to a final local so the listener created on each bind sees this row's value.
			final int finalPosition = realPosition;
			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new selection is stored, written to FilterState, and redrawn so only that
					// row is checked; the listener then refreshes whatever uses the filter.
					if (selectedPos != finalPosition) {
						selectedPos = finalPosition;
						applyFilter(text, finalPosition);
						notifyDataSetChanged();
						if (contentListener != null) {
							contentListener.refresh();
						}
					} else {
						// Tapping the checked row again only acts on sort lists. The selection
						// drops to 0, which unchecks every row, and applyFilter gets position 0
						// as well.
						if (filterType == 3) {
							// 排序
							selectedPos = 0;
							notifyDataSetChanged();
							applyFilter(text, selectedPos);
							notifyDataSetChanged();
							if (contentListener != null) {
								contentListener.refresh();
							}
						}
					}
				}
			});
		}

		/**
		 * Reads the label and icon by child index, matching the order in which createItemView adds
		 * them.
		 */
		class ItemHolder extends RecyclerView.ViewHolder {
			TextView label;
			ImageView checkIcon;

			public ItemHolder(View itemView) {
				super(itemView);
				LinearLayout view = (LinearLayout) itemView;
				label = (TextView) view.getChildAt(0);
				checkIcon = (ImageView) view.getChildAt(1);
			}
		}

	}

	/**
	 * Clears the selection and FilterState.selectedPos; the text filters, sortIndex and sortKey in
	 * FilterState keep their values.
	 */
	public void resetSelection() {
		selectedPos = 0;
		FilterState.getInstance().selectedPos = selectedPos;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the selection from a saved index and applies it with empty text; for types 0 to 2 this
	 * leaves the text filter empty at any index.
	 */
	public void selectPosition(int position) {
		int adjustedPosition = position;
		// Without a default item, indexes from 1 upward move down by one, so 3 becomes 2; 0 stays
		// 0.
		if (!FilterState.getInstance().hasDefaultItem && position >= 1) {
			adjustedPosition = position - 1;
		}
		selectedPos = adjustedPosition;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		applyFilter("", selectedPos);
	}

	public void setItemsWithType(List<String> items, int type) {
		this.filterType = type;
		if (adapter != null) {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Records the text and maps the selection onto the FilterState field for this list's type; any
	 * other type changes only currentText.
	 */
	private void applyFilter(String text, int pos) {
		currentText = text;
		switch (filterType) {
		case 0:
			if (pos == 0) {
				FilterState.getInstance().firstFilter = "";
			} else {
				FilterState.getInstance().firstFilter = text;
			}
			break;
		case 1:
			if (pos == 0) {
				FilterState.getInstance().secondFilter = "";
			} else {
				FilterState.getInstance().secondFilter = text;
			}
			break;
		case 2:
			if (pos == 0) {
				FilterState.getInstance().thirdFilter = "";
			} else {
				FilterState.getInstance().thirdFilter = text;
			}
			break;
		case 3:
			// With the default item, pos 2 gives sortIndex 2 and key orderMoney; without it, pos 2
			// gives sortIndex 3 and key aletCount. A sortIndex above 4 is stored but leaves
			// sortKey unchanged.
			int sortIndex = pos;
			// without the default item every position after the first is shifted by one
			if (!FilterState.getInstance().hasDefaultItem && pos >= 1) {
				sortIndex = pos + 1;
			}
			FilterState.getInstance().sortIndex = sortIndex;
			switch (sortIndex) {
			case 0:
				FilterState.getInstance().sortKey = "defulat";
				break;
			case 1:
				FilterState.getInstance().sortKey = "joinDate";
				break;
			case 2:
				FilterState.getInstance().sortKey = "orderMoney";
				break;
			case 3:
				FilterState.getInstance().sortKey = "aletCount";
				break;
			case 4:
				FilterState.getInstance().sortKey = "age";
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Re-applies the current selection to FilterState and stores it as FilterState.selectedPos.
	 * For sort lists without a default item it adds one, reversing the shift made in
	 * selectPosition.
	 */
	public void getLastSwithPos() {
		applyFilter(currentText, selectedPos);
		int poss = selectedPos;
		if (!FilterState.getInstance().hasDefaultItem && selectedPos >= 1 && filterType == 3) {
			poss = selectedPos + 1;
		}
		FilterState.getInstance().selectedPos = poss;
	}

	public void setContentOnClickListener(FilterRefreshListener listener) {
		this.contentListener = listener;
	}

	/**
	 * Replaces the items without changing filterType or the current selection.
	 */
	public void setData(List<String> mFirstFilterItems) {
		if (adapter != null) {
			adapter.setItems(mFirstFilterItems);
			adapter.notifyDataSetChanged();
		}
	}
}
