/*
 * Pull-to-refresh listener that keeps the current page number and the shown item collection.
 * Pulling down clears the collection and loads page 0; pulling up loads whatever page was last
 * stored.
 */
package com.lorletor.doctor.workbench.listener;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;

import java.util.Collection;
import java.util.Iterator;

/**
 * 下拉刷新，上拉加载更多监听器
 */
public abstract class PagedRefreshListener<T> implements PullToRefreshBase.OnRefreshListener {
    private int page;
    private Collection<T> items;
    private final Iterator<T> iterator;

    public PagedRefreshListener(int initialPage, Collection<T> items) {
        this.page = initialPage;
        this.items = items;
        this.iterator = this.items.iterator();
    }

    /**
     * Subclasses fetch the given page. onPullUpToRefresh asks for the page last set by the constructor or
     * setPage.
     */
    protected abstract void loadPage(int page);

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The reset comes before loadPage so that the subclass refills the emptied collection
        // starting from the first page.
        page = 0;
        items.clear();
        loadPage(page);
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pulling up never advances the page itself; unless the subclass calls setPage after each
        // load, the same page is fetched again.
        loadPage(page);
    }
}
