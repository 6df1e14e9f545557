/*
 * Searches health classes by keyword and shows paged results with a result count in a
 * pull-to-refresh list. The search button and the Enter key clear the shown results, reset the
 * offset and call search. Pull-down also resets the offset, while scrolling to the end asks for
 * the next page. Every request answers through searchCallback. It shows a toast on failure, or
 * calls showResult on success. showResult uses isRefreshing to choose between replacing and
 * appending results, then sets loadedCount from the result size and tells the list whether more
 * pages exist.
 */
package com.lorletor.doctor.healthclass.activity;

import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.healthclass.adapter.HealthClassAdapter;
import com.lorletor.doctor.healthclass.bean.HealthClassBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康课堂搜索页
 */

public class HealthClassSearchActivity extends BaseActivity {
	
	@ViewId(R.id.ActivityHealthClassSearch_bt_search)
	private Button btSearch;
	@ViewId(R.id.ActivityHealthClassSearch_iv_back)
	private ImageView ivBack;
	@ViewId(R.id.ActivityHealthClassSearch_tv_resultNum)
	private TextView tvResultNum;
	@ViewId(R.id.ActivityHealthClassSearch_et_searchText)
	private EditText etSearchText;
	@ViewId(R.id.ActivityHealthClassSearch_plv_result)
	private PullToRefreshListView plvResult;

	/**
	 * Rows currently shown. Item clicks index into it by position.
	 */
	private ArrayList<HealthClassBean> results;
	private ListView resultListView;
	private HealthClassAdapter adapter;
	/**
	 * Created in initView and shared by every search request, so any response path ends in
	 * finishRefresh or showResult.
	 */
	private LoadingCallback searchCallback;
	/**
	 * Offset for the next request. showResult sets it to the number of results held, and a new
	 * search resets it to 0.
	 */
	private int loadedCount = 0;
	private final int pageSize = 20;
	/**
	 * Starts true so the first response builds a fresh adapter. Pull-down sets it true and pull-up
	 * sets it false.
	 */
	private boolean isRefreshing = true;

    private void showResult(String json) {
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                // The total match count from the server, shown in the header and compared with
                // loadedCount to decide whether more pages remain.
                int count = object.optInt("count");
                tvResultNum.setText(Html.fromHtml("共搜索到" + "<font color='#ff6666'>" + count + "</font>" + "个结果"));
                ArrayList<HealthClassBean> healthClassBeans = JsonUtils.fromJson(object.optString("list"), new TypeReference<ArrayList<HealthClassBean>>() {
                });
                if (healthClassBeans != null && !healthClassBeans.isEmpty()) {
                    // A refresh replaces results and builds a new adapter around the new list.
                    if (isRefreshing) {
                        results = healthClassBeans;
                        adapter = new HealthClassAdapter(healthClassBeans, currentActivity);
                        resultListView.setAdapter(adapter);
                    } else {
                        // In append mode the page is added to results, so a scroll load grows the
                        // list instead of replacing it.
                        if (results == null) {
                            results = new ArrayList<HealthClassBean>();
                        }
                        results.addAll(healthClassBeans);
                        if (adapter == null) {
                            adapter = new HealthClassAdapter(healthClassBeans, currentActivity);
                            resultListView.setAdapter(adapter);
                        } else {
                            adapter.setItems(results);
                        }
                    }
                    // loadedCount follows the size of results, e.g. 20 after the first page and 40
                    // after the second, and serves as the next request's offset.
                    loadedCount = results.size();
                } else {
                    tvResultNum.setText(Html.fromHtml("共搜索到" + "<font color='#ff6666'>0</font>" + "个结果"));
                    // An empty refresh clears any earlier rows. An empty append leaves the
                    // existing rows in place.
                    if (isRefreshing && results != null && adapter != null) {
                        results.clear();
                        adapter.setItems(results);
                    }
                }

                // finishRefresh gets false once every counted match is loaded, and true while
                // fewer than count are loaded.
                if (loadedCount >= count) {
                    plvResult.finishRefresh(false);
                } else {
                    plvResult.finishRefresh(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // A null body shows zero results and still ends the refresh indicator.
            tvResultNum.setText(Html.fromHtml("共搜索到" + "<font color='#ff6666'>0</font>" + "个结果"));
            plvResult.finishRefresh(true);
        }

    }

    /**
     * Empty trimmed text only shows a toast, ends the refresh and sends no request. Otherwise one page of pageSize
     * is requested at offset loadedCount, and the answer goes to searchCallback.
     */
    private void search() {
        String content = TextHelper.getTrimmedText(etSearchText);
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("搜索内容不能为空");
            plvResult.finishRefresh(true);
        } else {
            DoctorServiceRequests.findClassListByKeyword(searchCallback,
                    content, loadedCount, pageSize);
        }
    }


	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_health_class_search;
	}

	@Override
	protected void initView() {
		btSearch.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		
		etSearchText.setOnKeyListener (new View.OnKeyListener() {
			
			//调用查询方法  
            @Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                switch (keyCode) {  
                case KeyEvent.KEYCODE_ENTER:  
                	// Only the key-down of Enter searches, so the matching key-up does not start a
                	// second request.
                	if (event.getAction() != KeyEvent.ACTION_DOWN) {
                		break;
                	}
                	// Old rows are cleared before a new keyword search so results from the
                	// previous query are not shown.
                	if (results != null && adapter != null) {
						results.clear();
						adapter.setItems(results);
					}
                	loadedCount = 0;
                    search();
                    AppUtils.hideKeyboard(HealthClassSearchActivity.this);
                    break;  
                default:  
                    break;  
                }  
                // Returning false leaves the key event unconsumed, so the field's own Enter
                // handling still runs.
                return false;  
            }  
		});
		
		searchCallback = new LoadingCallback(currentActivity){
			@Override
			public void onError(String json, String msg) {
				plvResult.finishRefresh(true);
			}
			@Override
			public void onResponse(String json, String code, String msg) {
				// Any code other than SUCCESS shows the server message, or a generic failure text
				// when it is empty, and ends the refresh.
				if (! "SUCCESS".equals(code)) {
					if (TextUtils.isEmpty(msg)) {
                        ToastUtil.show("网络请求失败，请稍后重试。");
					}else {
                        ToastUtil.show(msg);
					}
					plvResult.finishRefresh(true);
				}else {
					showResult(json);
				}
			}
		};

		plvResult.setPullLoadEnabled(false);
		plvResult.setScrollLoadEnabled(true);
		plvResult.setPullRefreshEnabled(true);
		resultListView = plvResult.getRefreshableView();
		// Click handling is set once on the list view, so it still works after showResult replaces
		// the adapter.
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Navigator.startHealthClassDetail(currentActivity,results.get(position).classId);
			}
		});

		plvResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts the current query from offset 0 and replaces the rows with
				// the response.
				isRefreshing = true;
				loadedCount = 0;
				search();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps the current offset and appends the next page.
				isRefreshing = false;
				search();
			}
		});
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActivityHealthClassSearch_iv_back:
			finish();
			break;

		case R.id.ActivityHealthClassSearch_bt_search:
			// The search button does the same as Enter: clear rows, reset the offset, search and
			// hide the keyboard.
			if (results != null && adapter != null) {
				results.clear();
				adapter.setItems(results);
			}
			loadedCount = 0;
			search();
			AppUtils.hideKeyboard(HealthClassSearchActivity.this);
			break;
		}
	}
}
