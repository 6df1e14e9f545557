/*
 * A single callback with no arguments; the listener gets no detail of how the refresh started.
 */
package com.lorletor.uimodule.view.freshRecyclerView;

/**
 * 下拉刷新回调
 */
public interface RefreshListener {
    void onRefresh();
}
