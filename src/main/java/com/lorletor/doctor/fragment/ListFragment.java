/*
 * Hosts a RecyclerView and hands its caller a LoadingCallback whose results are routed back to
 * that caller along with the list. setListener builds the callback and immediately passes it out
 * through onLoaderReady, so the caller can start its request. A "SUCCESS" code sends the raw data
 * string and the RecyclerView to onDataLoaded, and any other code or error is shown as a toast.
 */
package com.lorletor.doctor.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;

public class ListFragment extends BaseFragment {

    public interface ListCallback {
        void onLoaderReady(LoadingCallback loader);

        void onDataLoaded(String data, RecyclerView listView);
    }

    @ViewId(R.id.rv_list)
    private RecyclerView listView;
    private ListCallback listener;
    private LoadingCallback loader;

    @Override
    protected void initView() {
        listView = (RecyclerView) rootView.findViewById(R.id.rv_list);
    }

    @Override
    protected void initData() {

    }

    @Override protected int getContentLayoutId() {
        return R.layout.list;
    }

    /**
     * The listener must not be null, because onLoaderReady is called on it at once.
     */
    public void setListener(ListCallback listener) {
        this.listener = listener;
        loader = new LoadingCallback(getActivity()) {
            @Override
            public void onError(String url, String errorMsg) {
                if ( TextUtils.isEmpty(errorMsg) ) {
                    ToastUtil.show("系统忙碌，请稍后再试");
                } else {
                    ToastUtil.show(errorMsg);
                }
            }

            @Override
            public void onResult(String data, String code, String errMsg) {
                if("SUCCESS".equals(code)) {
                    if ( ListFragment.this.listener != null ) {
                        // Results can arrive before initView has run, so the list is looked up
                        // from rootView then; if neither is available, the data is dropped.
                        if ( listView == null && rootView != null ) {
                            listView = (RecyclerView) rootView.findViewById(R.id.rv_list);
                        }
                        if ( listView != null )
                            ListFragment.this.listener.onDataLoaded(data, listView);
                    }
                } else {
                    ToastUtil.show(""+errMsg);
                }
            }
        };
        this.listener.onLoaderReady(loader);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

}
