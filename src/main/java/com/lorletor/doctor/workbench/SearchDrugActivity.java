/*
 * Searches drugs by keyword and shows the results in a pull-to-refresh list that also loads more
 * on scroll. Submitting from the keyboard or pulling down restarts from offset 0 and replaces the
 * list. Scrolling to the end sends the current offset and appends the results. The refreshing and
 * offset fields carry that choice from the request to handleSearchResult, which merges the page
 * and decides whether more data remains. bindDrugList then pushes the list to the adapter, and
 * tapping a drug hands its id to Navigator.noOp.
 */
package com.lorletor.doctor.workbench;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.workbench.adapter.DrugAdapter;
import com.lorletor.doctor.workbench.bean.Drug;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDrugActivity extends BaseActivity {
    @ViewId(R.id.btn_cancel)
    private Button btnCancel;
    @ViewId(R.id.et_search)
    private EditText etSearch;
    @ViewId(R.id.rl_searchNo)
    private RelativeLayout rlSearchNo;
    @ViewId(R.id.plv_list)
    private PullToRefreshListView plvList;
    private PullToRefreshBase.OnRefreshListener refreshListener;
    private ListView drugListView;
    private LoadingCallback searchCallback;
    private DrugAdapter drugAdapter;
    /**
     * Number of drugs loaded so far, sent as the start position of the next page.
     */
    private int offset = 0;
    /**
     * True means the next response replaces the list; false means it is appended.
     */
    private boolean refreshing = true;
    private ArrayList<Drug> drugs = new ArrayList<>();
    /**
     * The last submitted search text. Refresh and load-more reuse it, so a pull-down before any
     * search sends an empty keyword.
     */
    private String keyword = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_drug_search;
    }

    @Override
    protected void initView() {
        drugListView = plvList.getRefreshableView();

        // Pull-down refresh and scroll-to-end loading are on; pull-up loading is off.
        plvList.setPullRefreshEnabled(true);
        plvList.setScrollLoadEnabled(true);
        plvList.setPullLoadEnabled(false);

        btnCancel.setOnClickListener(this);

        // Shared by every search request. Both paths first stop the refresh spinners, and failures
        // show the no-result view.
        searchCallback = new LoadingCallback(currentActivity) {
            @Override
            public void onError(String errCode, String errMsg) {
                completeRefresh();
                rlSearchNo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(String json, String code, String msg) {
                completeRefresh();
                if (!"SUCCESS".equals(code)) {
                    rlSearchNo.setVisibility(View.VISIBLE);
                    ToastUtil.show("" + msg);
                } else if (null != json) {
                    handleSearchResult(json);
                }
            }
        };

        refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down restarts from offset 0 with the current keyword and replaces the list.
                refreshing = true;
                offset = 0;
                requestSearch();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Load-more keeps the current offset so the next page is appended.
                refreshing = false;
                requestSearch();
            }
        };
        plvList.setOnRefreshListener(refreshListener);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; other editor actions are passed on by
                // returning false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) etSearch.getContext()
                            .getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentActivity
                                    .getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The keyword is trimmed before the search is restarted from the first page.
                    keyword = etSearch.getText().toString().trim();
                    offset = 0;
                    refreshing = true;
                    requestSearch();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the default back handling.
        super.onBackPressed();
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) etSearch.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentActivity
                        .getCurrentFocus()
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    private void handleSearchResult(String json) {
        if (drugs == null) {
            drugs = new ArrayList<Drug>();
        }

        JSONObject object = null;
        try {
            object = new JSONObject(json);

            // A missing "count" reads as 0, which shows the no-result view.
            int count = object.optInt("count");

            if (count <= 0) {
                rlSearchNo.setVisibility(View.VISIBLE);
            } else {
                rlSearchNo.setVisibility(View.GONE);
            }

            TypeReference<ArrayList<Drug>> typeRef = new TypeReference<ArrayList<Drug>>() {
            };

            // A missing "list" array throws JSONException, which is handled below.
            ArrayList<Drug> list = JsonUtils.fromJson(object.getJSONArray("list").toString(), typeRef);

            // A non-empty page either replaces the list on refresh or extends it on load-more.
            if (null != list && list.size() > 0) {
                if (refreshing) {
                    drugs = list;
                } else {
                    drugs.addAll(list);
                }
            } else {
                // An empty page clears the list only on refresh; an empty load-more keeps what is
                // shown.
                if (refreshing) {
                    drugs = new ArrayList<Drug>();
                }
            }

            // The next offset is the total loaded. For example, with count 45, a first page of 20
            // gives offset 20 and more data; after 20 more and then 5, offset is 45 and loading
            // stops.
            offset = drugs.size();

            if (count > offset) {
                plvList.setHasMoreData(true);
            } else {
                plvList.setHasMoreData(false);
            }

            bindDrugList();
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable JSON shows the no-result view and leaves the list and offset unchanged.
            rlSearchNo.setVisibility(View.VISIBLE);
            return;
        }
    }

    private void requestSearch() {
        HealthPlanApi.searchDrugs(searchCallback, keyword, offset);
    }

    private void completeRefresh() {
        plvList.onPullDownRefreshComplete();
        plvList.onPullUpRefreshComplete();
    }

    /**
     * Creates the adapter on first use and afterwards hands it the current list.
     */
    private void bindDrugList() {
        if (drugAdapter == null) {
            drugAdapter = new DrugAdapter(drugs, currentActivity);
            drugListView.setAdapter(drugAdapter);
        } else {
            drugAdapter.setItems(drugs);
        }

        // The click listener reads drugs at click time, so it sees whichever list was bound last.
        drugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Navigator.noOp(currentActivity, drugs.get(position).drugId);
            }
        });
    }
}
