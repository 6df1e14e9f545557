/*
 * Searches health plan tasks by keyword and shows them in a pull-to-refresh list that loads more
 * when scrolled to the bottom. A search starts on every resume, on the keyboard's search action
 * and on pull-down; each of these resets pageIndex to 0 and marks the next result as a
 * replacement. Scrolling to the bottom keeps pageIndex and marks the result as an append. Every
 * request shares searchCallback, which hands successful data to handleSearchResult to merge the
 * list, set the has-more flag and refresh the adapter.
 */
package com.lorletor.doctor.workbench;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.healthcenter.adapter.HealthPlanTaskAdapter;
import com.lorletor.doctor.healthcenter.model.HealthPlanTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthPlanSearchActivity extends BaseActivity {
    @ViewId(R.id.plv_list)
    private PullToRefreshListView plvList;
    @ViewId(R.id.et_search)
    private EditText etSearch;
    @ViewId(R.id.btn_cancel)
    private Button btnCancel;
    @ViewId(R.id.rl_searchNo)
    private RelativeLayout rlSearchNo;
    //搜索结果回调
    private LoadingCallback searchCallback;
    private ListView listView;
    private PullToRefreshBase.OnRefreshListener refreshListener;
    /**
     * True means the next response replaces planTasks, false means it is appended; it is set just
     * before each request.
     */
    private boolean isRefreshing = true;
    private ArrayList<HealthPlanTask> planTasks = new ArrayList<>();
    private HealthPlanTaskAdapter planAdapter;
    /**
     * Holds the number of tasks already loaded, because handleSearchResult sets it to
     * planTasks.size(), and it is sent as the paging value.
     */
    private int pageIndex = 0;
    /**
     * Changed only by the keyboard search action, so resume and pull requests repeat the last
     * submitted keyword, which is empty at first.
     */
    private String keyword = "";//搜索关键字

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_health_plan_search;
    }

    @Override
    protected void initView() {
        listView = plvList.getRefreshableView();

        plvList.setPullRefreshEnabled(true);//下拉刷新可用
        plvList.setScrollLoadEnabled(true);//设置滚动到底部可自动加载
        plvList.setPullLoadEnabled(false);//设置上拉加载不可以用
        btnCancel.setOnClickListener(this);
        // Both refresh indicators are stopped on every outcome, so whichever gesture started the
        // request ends its spinner.
        searchCallback = new LoadingCallback(currentActivity) {
            @Override
            public void onError(String code, String message) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                // An error shows the no-result view but leaves the current list in place.
                rlSearchNo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(String data, String code, String message) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                if (!"SUCCESS".equals(code)) {
                    rlSearchNo.setVisibility(View.VISIBLE);
                    ToastUtil.show("" + message);
                } else {
                    // A successful reply with null data leaves the list and the no-result view as
                    // they were.
                    if (data != null) {
                        handleSearchResult(data);
                    }
                }
            }
        };
        refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isRefreshing = true;
                pageIndex = 0;
                requestSearch();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                isRefreshing = false;
                requestSearch();
            }
        };
        plvList.setOnRefreshListener(refreshListener);
    }

    @Override
    protected void initData() {
        // 软键盘搜索键触发搜索
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search; returning false for other actions
                // leaves them to default handling.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager) etSearch.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentActivity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The keyword is trimmed, so typing only spaces searches with an empty
                    // keyword.
                    keyword = etSearch.getText().toString().trim();
                    pageIndex = 0;
                    isRefreshing = true;
                    requestSearch();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from the start on every resume refreshes the list after returning from another
        // screen.
        pageIndex = 0;
        isRefreshing = true;
        requestSearch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
        }
    }
    private void requestSearch() {
        // staffId and userInfo come from the base activity; pageIndex is passed as the count of
        // tasks already loaded.
        HealthPlanApi.getUserHealthPlan(searchCallback, staffId, userInfo.staffRole, keyword, pageIndex);
    }

    /**
     * 处理返回结果
     *
     * @param data
     */
    private void handleSearchResult(String data) {
        if (planTasks == null) {
            planTasks = new ArrayList<>();
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // count is the server's total number of matches, 0 when absent, and it alone decides
            // the no-result view.
            int count = jsonObject.optInt("count");
            if (count <= 0) {
                rlSearchNo.setVisibility(View.VISIBLE);
            } else {
                rlSearchNo.setVisibility(View.GONE);
            }
            // getJSONArray throws JSONException when "list" is missing, which lands in the catch
            // and shows the no-result view.
            String list = jsonObject.getJSONArray("list").toString();
            ArrayList<HealthPlanTask> patientWithFilteList = JsonUtils.fromJson(list, new TypeReference<ArrayList<HealthPlanTask>>() {
            });
            if (patientWithFilteList != null && patientWithFilteList.size() > 0) {
                if (isRefreshing) {
                    planTasks = patientWithFilteList;
                } else {
                    planTasks.addAll(patientWithFilteList);
                }
            } else {
                // An empty page clears the list only on refresh; when loading more, the tasks
                // already shown stay.
                if (isRefreshing) {
                    planTasks = new ArrayList<>();
                }
            }
            pageIndex = planTasks.size();

            // E.g. count 25 with 10 tasks loaded sets pageIndex 10 and has-more true; after
            // further pages of 10 and 5, pageIndex is 25 and loading stops.
            if (count > pageIndex) {
                plvList.setHasMoreData(true);
            } else {
                plvList.setHasMoreData(false);
            }
            updateAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
            rlSearchNo.setVisibility(View.VISIBLE);
        }

    }

    private void updateAdapter() {
        // Refresh can replace planTasks with a new list object, so the existing adapter is handed
        // the current list through setItems.
        if (planAdapter == null) {
            planAdapter = new HealthPlanTaskAdapter(planTasks, currentActivity);
            listView.setAdapter(planAdapter);
        } else {
            planAdapter.setItems(planTasks);
        }
    }
}
