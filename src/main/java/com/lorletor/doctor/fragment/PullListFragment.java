/*
 * Wraps a pull-to-refresh ListView and forwards its events to one PullListListener: item taps go
 * to onItemClick2, pull-down to onPullDownToRefresh and scroll-to-end loading to onPullUpToLoad.
 * The adapter may be set before or after the views exist. initData attaches one stored earlier,
 * and setAdapter attaches directly once the ListView is known. After each load the host calls
 * finishLoading, which ends both refresh indicators, records whether more data exists and stamps
 * the last-updated label.
 */
package com.lorletor.doctor.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullListFragment extends BaseFragment {

    public static interface PullListListener {
        /**
         * item点击是家，若需给item某个子控件加事件，记得排除.
         * view. 先取该view的根, 再取根的tag.
         * @param view
         * @param position
         * @see com.lorletor.core.base.BaseListAdapter
         */
        public void onItemClick2(View view, int position);

        /**
         * 上拉刷新回调
         * @param listView
         */
        public void onPullUpToLoad(PullToRefreshListView listView);

        /**
         * 下拉刷新回调
         * @param listView
         */
        public void onPullDownToRefresh(PullToRefreshListView listView);
    }

    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;
    private ListView         listView;
    private BaseAdapter      adapter;
    private PullListListener listener;

    /**
     * Month-day and 24-hour time; for example, 7 March at 14:05 formats as "03-07 14:05".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private String formatTime(long timeMill) {
        // Zero is treated as no time and yields an empty label.
        return 0L == timeMill ? "" : dateFormat.format(new Date(timeMill));
    }

    private void updateLastUpdatedLabel(PullToRefreshListView listView) {
        listView.setLastUpdatedLabel(formatTime(System.currentTimeMillis()));
    }

    @Override
    protected void initView() {
        listView = plvList.getRefreshableView();
        // Loading more is triggered by scrolling to the end rather than by a pull-up gesture,
        // while pull-down refresh stays on.
        plvList.setPullLoadEnabled(false);
        plvList.setScrollLoadEnabled(true);
        plvList.setPullRefreshEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                notifyItemClick(view, position);
            }
        });
    }

    @Override
    public void initData() {
        // Covers setAdapter having been called before initView, when listView was still null and
        // the adapter was only stored.
        if ( null != adapter && null != listView ) { listView.setAdapter(adapter); }
        plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                dispatchPullDown(plvList);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                dispatchPullUp(plvList);
            }
        });
    }


    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_pulllist;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reached for each tap on a list row; does nothing while no listener is set.
     */
    protected void notifyItemClick(View view, int position) {
        if ( listener != null ) {
            listener.onItemClick2(view, position);
        }
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
        if ( listView != null ) {
            listView.setAdapter(adapter);
        }
    }

    public void setListener(PullListListener listener) {
        this.listener = listener;
    }

    public void dispatchPullDown(PullToRefreshListView listView) {
        if ( listener != null ) {
            listener.onPullDownToRefresh(listView);
        }
    }


    /**
     * A hasMoreData of false tells the list there is nothing further to load. The label shows the
     * current time when this is called, not the time the data was fetched.
     */
    public void finishLoading(boolean hasMoreData) {
        if ( plvList != null ) {
            plvList.onPullDownRefreshComplete();
            plvList.onPullUpRefreshComplete();
            plvList.setHasMoreData(hasMoreData);
            updateLastUpdatedLabel(plvList);
        }
    }

    public void dispatchPullUp(PullToRefreshListView listView) {
        if ( listener != null ) {
            listener.onPullUpToLoad(listView);
        }
    }
}
