/*
 * Supplies a ListView as the pull-to-refresh content and tells the base class when the list sits
 * at its top or bottom. An optional list footer shows text that follows the loading and
 * hasMoreData state. When scroll loading is on, a load starts once scrolling stops with the last
 * row visible. finishRefresh ends both refreshing and loading and sets hasMoreData in one call.
 */
package com.lorletor.core.ui.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的ListView; 开启滚动加载时, 列表滚到底部(还有更多数据)即开始加载更多
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	private TextView loadingFooter;
	private boolean scrollLoadEnabled;
	private boolean hasMoreData = true;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// The view listens to its own list's scrolling, which drives the scroll-triggered load in
		// onScrollStateChanged.
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		// The list counts as at its top when it is empty, or when row 0 is shown with its top not
		// above the top padding. For example, a first child at top 0 with padding 0 counts, but
		// one scrolled to -5 does not.
		return listView.getChildCount() == 0
				|| listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		int childCount = listView.getChildCount();
		// This mirrors the top check: the last adapter position must be visible, with its bottom
		// within the height minus the bottom padding.
		return childCount == 0 || listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(childCount - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
		// The footer is created once and kept, so enabling twice adds no second footer.
		if (enabled && loadingFooter == null) {
			loadingFooter = new TextView(getContext());
			loadingFooter.setGravity(Gravity.CENTER);
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			loadingFooter.setPadding(0, padding, 0, padding);
			// Added with null data and isSelectable false, so the list does not treat the footer
			// as a selectable row.
			getRefreshableView().addFooterView(loadingFooter, null, false);
			updateFooter();
		} else if (!enabled && loadingFooter != null) {
			getRefreshableView().removeFooterView(loadingFooter);
			loadingFooter = null;
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		updateFooter();
	}

	/**
	 * 结束下拉刷新和加载更多, 并设置是否还有更多数据
	 */
	public void finishRefresh(boolean hasMoreData) {
		onPullDownRefreshComplete();
		onPullUpRefreshComplete();
		setHasMoreData(hasMoreData);
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		// After loading is cleared, the footer goes back to 上拉加载更多 or 没有更多数据了.
		updateFooter();
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		// Runs after super sets loading, so the footer reads 正在加载... by the time the listener has
		// been called.
		updateFooter();
	}

	private void updateFooter() {
		if (loadingFooter != null) {
			loadingFooter.setText(loading ? "正在加载..." : hasMoreData ? "上拉加载更多" : "没有更多数据了");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts when scrolling goes idle or flings, not while a finger still drags, and
		// never while busy. getCount and getLastVisiblePosition both include the added footer, so
		// the condition holds once the footer row is in view.
		if (scrollLoadEnabled && hasMoreData && !refreshing && !loading && scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
