/*
 * Stacks a header bar, the content view that a subclass creates, and a footer bar in a vertical
 * LinearLayout, and turns drags at the content's top or bottom into pulls. onInterceptTouchEvent
 * decides the pull direction from the first move past the touch slop and then takes the gesture.
 * onTouchEvent sizes the header or footer to half the finger travel. On release it either starts
 * refreshing or loading through the OnRefreshListener, or collapses the bar. The refreshing and
 * loading flags block new pulls until the matching complete method clears them.
 */
package com.lorletor.core.ui.pullToRefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新, 上拉加载更多: 头部提示条, 可刷新的内容控件, 底部提示条, 竖直排列.
 * 拉出的距离超过提示条高度后松手即开始刷新(加载), 完成后调用onPullDownRefreshComplete(onPullUpRefreshComplete)收起
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Both callbacks receive this view. The listener must later call the matching complete method;
	 * until then the bar stays open and no new pull starts.
	 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView headerView;
	private final TextView footerView;
	private final T refreshableView;
	/**
	 * This is 50 dp in pixels, e.g. 150 px at density 3. It is both the pull distance needed to
	 * trigger and the bar height held while busy.
	 */
	private final int barHeight;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	/**
	 * Off by default, so only pulling down works until setPullLoadEnabled(true).
	 */
	private boolean pullLoadEnabled = false;
	private CharSequence lastUpdatedLabel;
	/**
	 * Both flags are protected so the list subclass can read them; while either is true,
	 * decidePull starts no new pull.
	 */
	protected boolean refreshing;
	protected boolean loading;
	/**
	 * This is the Y of the last ACTION_DOWN. Every move measures its distance from here, not from
	 * the previous move.
	 */
	private float lastY;
	/** 1: 正在下拉, -1: 正在上拉, 0: 没有拉动 */
	private int pullDirection;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headerView = createBar(context);
		footerView = createBar(context);
		// This runs inside the super constructor's caller before any subclass field initializer,
		// so createRefreshableView must not rely on subclass fields.
		refreshableView = createRefreshableView(context, attrs);
		// Both bars start 0 high, and the content gets the remaining space through weight 1.
		// setBar later changes only the bar heights.
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶部, 可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 内容已在底部, 可以上拉 */
	protected abstract boolean isReadyForPullUp();

	private static TextView createBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		return bar;
	}

	private void setBar(TextView bar, int height, String text) {
		// The existing LayoutParams are edited in place, so the bar must already have been added,
		// as the constructor does.
		bar.getLayoutParams().height = height;
		// Only the header appends the last-updated label, and only when a label was set. Even the
		// empty collapse text gets it, but the bar is then 0 high.
		bar.setText(bar == headerView && !TextUtils.isEmpty(lastUpdatedLabel) ? text + "\n最后更新: " + lastUpdatedLabel : text);
		bar.requestLayout();
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
	}

	public void onPullDownRefreshComplete() {
		// Clears the flag and collapses the header. PullToRefreshListView.finishRefresh calls this
		// together with onPullUpRefreshComplete.
		refreshing = false;
		setBar(headerView, 0, "");
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		setBar(footerView, 0, "");
	}

	/**
	 * This method does not size the footer. onTouchEvent does that first, and a scroll-triggered
	 * load in the subclass leaves it collapsed.
	 */
	protected void startLoading() {
		loading = true;
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	private void startRefreshing() {
		refreshing = true;
		// The header is held at barHeight while refreshing, so its text stays visible until
		// onPullDownRefreshComplete.
		setBar(headerView, barHeight, "正在刷新...");
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	/** 按移动的方向决定是否开始拉动 */
	private void decidePull(float dy) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// While refreshing or loading, no direction is taken, so the content keeps the touches.
		if (refreshing || loading) {
			pullDirection = 0;
		} else if (dy > slop && pullRefreshEnabled && isReadyForPullDown()) {
			pullDirection = 1;
		} else if (dy < -slop && pullLoadEnabled && isReadyForPullUp()) {
			pullDirection = -1;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true once a direction is set takes the rest of the gesture from the content,
		// which then gets ACTION_CANCEL.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			pullDirection = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pullDirection == 0) {
			decidePull(ev.getY() - lastY);
		}
		return pullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// This is reached when no child took the down, for example on an empty list. Returning
		// true keeps the gesture coming here.
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pullDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == 0) {
				decidePull(ev.getY() - lastY);
			}
			if (pullDirection != 0) {
				// 拉出的距离为手指移动距离的一半
				int distance = (int) Math.max(0, (ev.getY() - lastY) * pullDirection / 2);
				// With barHeight 150 px, a 320 px drag down gives distance 160 and the hint 松开刷新,
				// while a 200 px drag gives 100 and 下拉刷新. Dragging back past the start clamps the
				// distance to 0.
				String hint = distance >= barHeight ? "松开刷新" : pullDirection > 0 ? "下拉刷新" : "上拉加载更多";
				setBar(pullDirection > 0 ? headerView : footerView, distance, hint);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the choice uses the bar's current height, which is the last distance set
			// during the moves, not the finger's final position.
			if (pullDirection > 0 && headerView.getLayoutParams().height >= barHeight) {
				startRefreshing();
			} else if (pullDirection < 0 && footerView.getLayoutParams().height >= barHeight) {
				// The footer is held at barHeight while loading, because startLoading itself
				// leaves its height alone.
				setBar(footerView, barHeight, "正在加载...");
				startLoading();
			} else if (pullDirection > 0) {
				setBar(headerView, 0, "");
			} else if (pullDirection < 0) {
				setBar(footerView, 0, "");
			}
			// Reset so the next gesture is judged afresh.
			pullDirection = 0;
			return true;
		}
		// Other actions, such as a second pointer going down or up, are not consumed.
		return false;
	}
}
