/*
 * Shows the staff member's service packages as one full list from
 * DoctorServiceRequests.getStaffProviderService. The list is loaded once in initData and again on
 * each pull-down refresh, through the same LoadingCallback. Each reply ends the refresh indicator.
 * Only a "SUCCESS" reply replaces what the list shows.
 */
package com.lorletor.doctor.mine.fragment;

import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.mine.adapter.ServiceItemAdapter;
import com.lorletor.doctor.mine.model.ServiceItem;

import java.util.ArrayList;

/**
 * 我提供的服务套餐列表（不分页），下拉刷新重新获取
 */
public class ServiceListFragment extends BaseFragment {
	@ViewId(R.id.plv_pulllist)
	private PullToRefreshListView plvList;
	/**
	 * Created on the first successful reply and reused afterwards.
	 */
	private ServiceItemAdapter adapter;
	/**
	 * Built in initData and shared by the first load and every refresh.
	 */
	private LoadingCallback serviceCallback;

	@Override
	protected void initView() {
		// Pull-up and scroll loading are off because the list is fetched whole, never in pages.
		plvList.setPullLoadEnabled(false);
		plvList.setScrollLoadEnabled(false);
		plvList.setPullRefreshEnabled(true);
		plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passes the field as it stands when the user pulls, so a pull before initData has
				// run would pass null.
				DoctorServiceRequests.getStaffProviderService(serviceCallback, staffId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	@Override
	protected void initData() {
		serviceCallback = new LoadingCallback(context) {
			@Override
			public void onError(String errCode, String errMsg) {
				// Only stops the refresh indicator; the list keeps its previous items.
				plvList.onPullDownRefreshComplete();
			}

			@Override
			public void onResult(String response, String errCode, String errMsg) {
				// Ends the refresh indicator on every reply, successful or not, so it cannot stay
				// spinning.
				plvList.onPullDownRefreshComplete();
				// Any other code leaves the displayed list unchanged.
				if ("SUCCESS".equals(errCode)) {
					ArrayList<ServiceItem> items = JsonUtils.fromJson(response, new TypeReference<ArrayList<ServiceItem>>() {
					});
					// The first success sets the adapter on the ListView; later replies only swap
					// its items, so the list is not rebuilt.
					if (adapter == null) {
						adapter = new ServiceItemAdapter(items, getActivity());
						plvList.getRefreshableView().setAdapter(adapter);
					} else {
						adapter.setItems(items);
					}
				}
			}
		};
		// Initial load; later loads come only from pull-down refresh.
		DoctorServiceRequests.getStaffProviderService(serviceCallback, staffId);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.layout_pulllist;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
	}
}
