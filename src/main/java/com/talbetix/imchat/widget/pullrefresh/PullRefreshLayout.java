package com.talbetix.imchat.widget.pullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-down refresh around one list; OnRefreshListener, setRefreshing and isRefreshing come
 * from SwipeRefreshLayout.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pulling from the start is the only mode; null turns pulling off.
     */
    public void setMode(RefreshMode mode) {
        setEnabled(mode == RefreshMode.PULL_FROM_START);
    }
}
