/*
 * Lists purchased service records for staffId page by page. initData builds the shared callback
 * and requests offset 0. Pull-down clears the held records and requests offset 0 again, while
 * scrolling to the bottom requests from the current offset. Each successful response is appended
 * to services, offset becomes the held count, and the more-data flag compares that count with the
 * server total. Errors, non-success codes and cancels stop the indicators and keep more-data on.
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
import com.lorletor.doctor.mine.adapter.BuyServiceAdapter;
import com.lorletor.doctor.mine.model.BuyService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyServicesFragment extends BaseFragment {
	@ViewId(R.id.plv_pulllist)
	private PullToRefreshListView plvList;
	/**
	 * Replaced in initView by plvList's refreshable view, which is the list the adapter attaches
	 * to.
	 */
	@ViewId(R.id.lv_list)
	private ListView lvList;
	private BuyServiceAdapter adapter;

	/**
	 * Number of records held, used as the offset of the next request.
	 */
	private int offset = 0;
	private LoadingCallback serviceCallback;
	private ArrayList<BuyService> services;

	private void refreshServiceList(ArrayList<BuyService> items) {
		if (adapter == null) {
			adapter = new BuyServiceAdapter(items, getActivity());
			lvList.setAdapter(adapter);
		} else {
			adapter.setItems(items);
		}
	}

	private void finishRefresh() {
		plvList.onPullDownRefreshComplete();
		plvList.onPullUpRefreshComplete();
	}

	private void parseServices(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int totalCount = jsonObject.optInt("count");
			JSONArray valueArray = jsonObject.getJSONArray("list");
			ArrayList<BuyService> items = JsonUtils.fromJson(
					valueArray.toString(),
					new TypeReference<ArrayList<BuyService>>() {
					});
			// An empty page adds nothing, so the offset and the held list stay the same.
			if (items != null && items.size() > 0) {
				if (services == null) {
					services = items;
				} else {
					services.addAll(items);
				}
			}
			offset = services == null ? 0 : services.size();
			// For example, count 12 with 10 held leaves more data on, and 12 held turns it off.
			if (totalCount > offset) {
				plvList.setHasMoreData(true);
			} else {
				plvList.setHasMoreData(false);
			}
			refreshServiceList(services);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initView() {
		plvList.setPullLoadEnabled(false);
		plvList.setScrollLoadEnabled(true);
		plvList.setPullRefreshEnabled(true);
		lvList = plvList.getRefreshableView();
		// The listener relies on serviceCallback, which initData creates.
		plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 重新开始..
				offset = 0;
				// Clearing first stops the reloaded first page from being appended after the old
				// records.
				if(services != null)
					services.clear();
				DoctorServiceRequests.getOrderServiceRecord(serviceCallback,
						staffId, offset);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载更多..
				DoctorServiceRequests.getOrderServiceRecord(serviceCallback,
						staffId, offset);
			}
		});
	}

	@Override
	protected void initData() {
		serviceCallback = new LoadingCallback(context) {

			@Override
			public void onError(String errCode, String errMsg) {
				finishRefresh();
				plvList.setHasMoreData(true);
			}

			@Override
			public void onResult(String response, String errCode, String errMsg) {
				finishRefresh();
				if ("SUCCESS".equals(errCode))
					parseServices(response);
				else
					plvList.setHasMoreData(true);
			}

			// A cancelled request is handled like an error, so the indicators do not keep
			// spinning.
			@Override
			public void onCancel() {
				finishRefresh();
				plvList.setHasMoreData(true);
			}

		};
		DoctorServiceRequests.getOrderServiceRecord(serviceCallback, staffId,
				offset);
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
