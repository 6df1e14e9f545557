/*
 * Shows a doctor's bills month by month. initData builds a request array holding staffId and asks
 * for the selected month's summary. A successful summary shows the total, sets the confirm button
 * from its status and then calls requestBills, which clears the list and loads the first page.
 * Pull-down reloads from the start, scrolling to the bottom loads the next page using billCount as
 * the offset, and picking a date re-runs the summary so the total and the list follow the chosen
 * month. The callbacks share bills, billCount, selectedDate and requestParams.
 */
package com.lorletor.doctor.mine.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.mine.BillsActivity;
import com.lorletor.doctor.mine.adapter.BillAdapter;
import com.lorletor.doctor.mine.model.BillItem;
import com.lorletor.doctor.record.dialog.DatePickerDialog;
import com.lorletor.doctor.record.dialog.OnDateSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsFragment extends BaseFragment {

	@ViewId(R.id.tv_month)
	private TextView tvMonth;

	@ViewId(R.id.tv_pay_date)
	private TextView tvDate;

	@ViewId(R.id.iv_date)
	private ImageView ivDate;

	@ViewId(R.id.tv_payall)
	private TextView tvPayAll;

	@ViewId(R.id.btn_bills)
	private Button btnBills;

	@ViewId(R.id.plv_pulllist)
	private PullToRefreshListView plvBills;

	private ListView listView;

	/**
	 * Month strings in this pattern key every summary and page request. dayFormat only seeds the
	 * date picker.
	 */
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

	private LoadingCallback summaryCallback;
	private LoadingCallback billListCallback;

	private ArrayList<BillItem> bills = new ArrayList<BillItem>();
	private BillAdapter billsAdapter;
	private Date selectedDate;
	/**
	 * Static, so the value set in initData is shared by every instance of this fragment.
	 */
	private static int pageSize = 5;
	/**
	 * Number of bills held, used as the offset of the next page request.
	 */
	private int billCount = 0;
	private double totalPrice;

	private JSONArray requestParams;

	/**
	 * Calendar.MONTH is zero-based, so month index 2 shows as "3", and the second label shows "月/"
	 * followed by the year.
	 */
	private void updateDateLabels() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);
		tvMonth.setText("" + (calendar.get(Calendar.MONTH) + 1));
		tvDate.setText("月/" + calendar.get(Calendar.YEAR));
	}

	private void refreshBillList() {
		// Does nothing until initView has taken the list view. The adapter is created once and
		// later only handed the list.
		if (listView != null) {
			if (billsAdapter == null) {
				billsAdapter = new BillAdapter(bills, context);
				listView.setAdapter(billsAdapter);
			} else {
				billsAdapter.setItems(bills);
			}
		}
	}

	private void parseBills(String billsStr) {
		try {
			JSONObject mresult = new JSONObject(billsStr);
			// A missing "list" key throws and leaves the held bills unchanged, while a missing
			// "count" reads as 0.
			JSONArray jsonArray = mresult.getJSONArray("list");
			int totalCount = mresult.optInt("count");
			ArrayList<BillItem> newItems = JsonUtils.fromJson(
					jsonArray.toString(),
					new TypeReference<ArrayList<BillItem>>() {
					});
			if (newItems != null) {
				if (bills == null) {
					bills = newItems;
				} else {
					bills.addAll(newItems);
				}
			}
			billCount = bills.size();
			// More pages remain while the server total exceeds what is held, e.g. count 10 with 8
			// held keeps loading on.
			if (totalCount > billCount) {
				plvBills.setHasMoreData(true);
			} else {
				// 已滑动到底部
				plvBills.setHasMoreData(false);
			}
			refreshBillList();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initView() {
		ivDate.setOnClickListener(this);
		selectedDate = new Date();
		updateDateLabels();
		listView = plvBills.getRefreshableView();
		plvBills.setScrollLoadEnabled(true);
		plvBills.setPullLoadEnabled(false);
		plvBills.setPullRefreshEnabled(true);
		if (getActivity() instanceof BillsActivity) {
			final BillsActivity activity = (BillsActivity) getActivity();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes bills directly, matching the adapter's rows.
					if (bills != null)
						activity.showBillDetail(bills.get(position));
				}
			});
		}
		summaryCallback = new LoadingCallback(context) {

			@Override
			public void onError(String errCode, String errMsg) {

			}

			@Override
			public void onResult(String response, String errCode, String errMsg) {
				JSONObject mresult;
				try {
					// The list is only requested after a successful summary, so the total and the
					// rows come from the same month.
					if ("SUCCESS".equals(errCode)) {
						mresult = new JSONObject(response);
						// optDouble gives NaN when "price" is absent, and that value is then shown
						// after the currency sign.
						totalPrice = mresult.optDouble("price");
						tvPayAll.setText("￥" + totalPrice);
						//发起获取账单列表请求
						requestBills(monthFormat.format(selectedDate));
						try {
							// If "status" is missing, the exception skips every button change
							// below and leaves the button as it was.
							int status = mresult.getInt("status");
							btnBills.setVisibility(View.VISIBLE);
							switch (status) {
							case 0:
								// 未确认..
								btnBills.setBackgroundResource(R.drawable.radius_gray_c_5);
								btnBills.setText("确认账单");
								btnBills.setOnClickListener(BillsFragment.this);
								break;
							case 1:
								// 已确认
								btnBills.setBackgroundResource(R.drawable.radius_grayb1_5);
								btnBills.setText("账单已确认");
								break;
							case 2:
								// 未通过
								btnBills.setBackgroundResource(R.drawable.radius_grayb1_5);
								btnBills.setText("账单确认未通过");
								break;
							default:
								//不显示
								btnBills.setVisibility(View.GONE);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Unlike the summary callback, this one is built without a context.
		billListCallback = new LoadingCallback() {

			@Override
			public void onError(String errCode, String errMsg) {
				// On failure both refresh indicators stop, and more-data stays on so that
				// scrolling can retry.
				plvBills.onPullDownRefreshComplete();
				plvBills.onPullUpRefreshComplete();
				plvBills.setHasMoreData(true);
			}

			@Override
			public void onResult(String response, String errCode, String errMsg) {
				plvBills.onPullDownRefreshComplete();
				plvBills.onPullUpRefreshComplete();
				if ("SUCCESS".equals(errCode))
					parseBills(response);
				else {
					plvBills.setHasMoreData(true);
				}
			}
		};
		PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载最新..
				requestBills(monthFormat.format(selectedDate));
			}

			// The next page starts at billCount, the number of bills already held.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// 向后翻页..
				DoctorServiceRequests.getMyBillByPage(billListCallback,
						pageSize, requestParams, billCount,
						monthFormat.format(selectedDate));
			}
		};
		plvBills.setOnRefreshListener(refreshListener);
	}

	@Override
	protected void initData() {
		// The array carries only staffId and is reused by every later request.
		requestParams = new JSONArray();
		requestParams.put(staffId);
		pageSize = 4;
		DoctorServiceRequests.getMyBillSumPrice(summaryCallback, pageSize,
				requestParams, monthFormat.format(selectedDate));
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_bills;
	}

	/**
	 * 根据日期重新发起账单列表请求
	 */
	public void requestBills(String month) {
		// The offset and the held bills reset before the first page. The adapter gets the empty
		// list so old rows vanish at once.
		billCount = 0;
		bills.clear();
		try {
			if (billsAdapter != null) {
				billsAdapter.setItems(bills);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 请求列表..
		DoctorServiceRequests.getMyBillByPage(billListCallback, pageSize,
				requestParams, billCount, month);
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_date:
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
					dayFormat.format(selectedDate), true);
			datePickerDialog.setOnDateSelectListener(new OnDateSelectListener() {
				@Override
				public void onDateSelect(String dateStr) {
					// The finally block always re-requests the summary with the raw picked string,
					// and its success then reloads the list for selectedDate.
					try {
						// The picked string is read with the month pattern. If that fails,
						// selectedDate keeps its old value.
						selectedDate = monthFormat.parse(dateStr);
						updateDateLabels();
					} catch (ParseException e) {
						e.printStackTrace();
					} finally {
						//新的月份发起总额请求
						DoctorServiceRequests.getMyBillSumPrice(summaryCallback, pageSize, requestParams, dateStr);
					}
				}
			});
			datePickerDialog.show();
			break;
		}
	}

}
