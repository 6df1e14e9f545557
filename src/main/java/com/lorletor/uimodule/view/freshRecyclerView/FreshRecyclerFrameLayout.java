/*
 * Inflates one layout holding a SwipeRefreshLayout, a RecyclerView and a DefaultPageView, and
 * places it inside this FrameLayout. This view registers itself as the SwipeRefreshLayout's
 * listener, so pull-to-refresh gestures arrive in onRefresh. It then forwards them to the
 * RefreshListener the caller supplied through setmRefreshListener, if any.
 */
package com.lorletor.uimodule.view.freshRecyclerView;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorletor.uimodule.R;
import com.lorletor.uimodule.view.defaultPage.DefaultPageView;

/**
 * 可以下拉刷新的列表，带有默认页面
 */
public class FreshRecyclerFrameLayout extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    DefaultPageView defaultPageView;
    RefreshListener refreshListener;

    public FreshRecyclerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FreshRecyclerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // The layout is inflated with a null parent, so the root's XML layout params are not
        // applied. The children are looked up before the root is added to this frame.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_recycler_with_fresh, null);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        defaultPageView = (DefaultPageView) root.findViewById(R.id.view_defaultpage);
        addView(root);
    }


    /**
     * Nothing happens until a listener has been set, so a refresh triggered before
     * setmRefreshListener is ignored.
     */
    @Override
    public void onRefresh() {
        if (refreshListener!=null){
            refreshListener.onRefresh();
        }
    }

    public void setAdapter(@NonNull RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }



    /**
     * Disabling the SwipeRefreshLayout turns off the pull gesture, so onRefresh is no longer
     * reached from the UI.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public void setmRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
