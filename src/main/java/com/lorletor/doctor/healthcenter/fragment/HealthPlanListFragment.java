/*
 * Lists the current staff member's health plans, refreshing on pull-down and paging on scroll. On
 * the to-do page ("type" argument 1), radio tabs filter by status and show per-status counts.
 * initData fills statusCodes with those of "1", "2" and "3" the user holds JKJH permission for,
 * hiding each missing tab. onResume then asks for tab counts and reloads the checked tab through
 * filterByStatus, which turns the tab into selectedStatuses for loadPlans. loadPlans sends these
 * with loadedCount as the offset to HealthPlanApi. requestCallback passes the reply to
 * parseResponse, which replaces or extends tasks according to isRefresh.
 */
package com.lorletor.doctor.healthcenter.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.adapter.HealthPlanTaskAdapter;
import com.lorletor.doctor.healthcenter.model.HealthPlanTask;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.listener.StringSelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthPlanListFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{
    private ArrayList<HealthPlanTask> tasks;
    private HealthPlanTaskAdapter adapter;
    private ListView listView;

    private int pageType;
    /**
     * Filled in initData in the order "1", "2", "3", keeping only permitted codes; it stays empty
     * unless pageType is 1.
     */
    private JSONArray statusCodes;//当前用户对应当前角色的权限拥有的所有的服务计划的状态

    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;
    @ViewId(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewId(R.id.radioButton1)
    private RadioButton radioButton1;//全部
    @ViewId(R.id.radioButton2)
    private RadioButton radioButton2;//待制定
    @ViewId(R.id.radioButton3)
    private RadioButton radioButton3;//待确认
    @ViewId(R.id.radioButton4)
    private RadioButton radioButton4;//待调整

    /**
     * Rebuilt by filterByStatus on each tab change; pull-down and scroll load reuse it, so paging
     * stays on the selected tab.
     */
    private JSONArray selectedStatuses = new JSONArray();

    /**
     * Offset for the next page: 0 on refresh, otherwise the number of rows already held.
     */
    private int loadedCount = 0;

    private boolean isRefresh = true;

    private LoadingCallback requestCallback;

    /**
     * Maps the status names returned by the count request to codes; only "1", "2", "3" and "-1"
     * change a tab label in updateTabCounts.
     */
    HashMap<String,String> statusCodeMap = new HashMap<String, String>();

    @Override
    protected void initView() {
        // With no user, staff or permission data, the fragment redirects to login and returns
        // before the list or requestCallback is set up.
        if (userInfo == null || userInfo.staff == null || userInfo.userPermission == null) {//判空
            ToastUtil.show(context.getString(R.string.login_exception));
            Navigator.redirectToLogin(getActivity());
            return;
        }

        if (getActivity() instanceof TaskActivity) {
            setWorkbenchCallback((StringSelectionListener) (TaskActivity) getActivity());
        }

        Bundle bundle = getArguments();
        if (bundle != null)
            pageType = bundle.getInt("type");//1.待办页面

        // Keys must match the statusName text in the count response exactly, or that entry is
        // skipped.
        statusCodeMap.put("待制定", "1");
        statusCodeMap.put("待确认", "2");
        statusCodeMap.put("待调整", "3");
        statusCodeMap.put("已终止", "5");
        statusCodeMap.put("已过期", "6");
        statusCodeMap.put("执行中", "7");
        statusCodeMap.put("草稿", "8");
        statusCodeMap.put("全部", "-1");

        plvList.setPullRefreshEnabled(true);
        plvList.setPullLoadEnabled(false);
        plvList.setScrollLoadEnabled(true);
        plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                // Reset so a pull-down refresh always starts again from the first page of the
                // current tab.
                loadedCount = 0;
                loadPlans(selectedStatuses);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                // loadedCount is kept, so the request continues after the rows already shown.
                loadPlans(selectedStatuses);
            }
        });
        listView = plvList.getRefreshableView();


        requestCallback = new LoadingCallback(context) {
            @Override
            public void onError(String msg, String exception) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                if (TextUtils.isEmpty(exception)) {
                    ToastUtil.show("系统忙碌，请稍后再试");
                } else {
                    ToastUtil.show(exception);
                }
                plvList.setHasMoreData(true);
            }

            @Override
            public void onResponse(String response, String code, String message) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                // The raw response is forwarded only when the request covered as many statuses as
                // the user is permitted. For example, with permissions for "1" and "3", the 全部 tab
                // sends two codes and is forwarded, but the 待制定 tab sends one and is not. With
                // only one permitted status, that single tab also matches and is forwarded.
                if ("SUCCESS".equals(code)) {
                    /*判断获取数据的类型是否是根据全部类型的状态获取所有类型的数据*/
                    if (selectedStatuses != null && selectedStatuses.length() == statusCodes.length() && workbenchCallback != null) {
                        //获取数据-更新tab button
                        workbenchCallback.onSelected(response);
                    }
                    parseResponse(response);
                } else {
                    ToastUtil.show(getString(R.string.loading_fail));
                    plvList.setHasMoreData(true);
                }
            }
        };
    }

    @Override
    protected void initData() {

        // Recreated on each initData; when pageType is not 1 it stays empty, so onResume skips the
        // count request.
        statusCodes = new JSONArray();
        //只有待办进来，才初始化总数
        if (pageType == 1) {
            // Only the to-do page listens for tab changes, so elsewhere filterByStatus runs only
            // from onResume.
            radioGroup.setOnCheckedChangeListener(this);

            if (userInfo.userPermission.getValueByName("JKJH", "1", "EDIT")) {
                statusCodes.put("1");
            } else {
                radioButton2.setVisibility(View.GONE);
            }

            // Status "2" needs CONFIRM permission, while "1" and "3" need EDIT.
            if (userInfo.userPermission.getValueByName("JKJH", "2", "CONFIRM")) {
                statusCodes.put("2");
            } else {
                radioButton3.setVisibility(View.GONE);
            }

            if (userInfo.userPermission.getValueByName("JKJH", "3", "EDIT")) {
                statusCodes.put("3");
            } else {
                radioButton4.setVisibility(View.GONE);
            }

            // The tab group is made visible only when at least one status is permitted; otherwise
            // its visibility is left as the layout sets it.
            if (statusCodes.length() > 0) {
                radioGroup.setVisibility(View.VISIBLE);
            }
        }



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

    @Override
    public void onResume() {
        super.onResume();
        //请求总数
        if (statusCodes != null && statusCodes.length() > 0) {
            // Counts are requested only for the permitted statuses, and only a successful reply
            // reaches updateTabCounts.
            HealthPlanApi.getUserHealthyPlanStatusCount(new ApiCallback() {
                @Override
                protected void onSuccess(String response, String code, String message) {
                    updateTabCounts(response);
                }
            }, staffId, statusCodes);
        }
        //获取页面数据
        filterByStatus(radioGroup.getCheckedRadioButtonId());
    }

    private void loadPlans(JSONArray array) {

        // On the to-do page an empty array sends no request; for example, 全部 with no permitted
        // statuses only shows a toast. Other pages send the array as given, even when it is empty.
        if (pageType == 1) {//待办页面需判断权限
            if (array != null && array.length() > 0) {
                HealthPlanApi.getUserHealthPlanByStatus(requestCallback, staffId,userInfo.staffRole , array, loadedCount);
            } else {
                ToastUtil.show(getString(R.string.no_user_permission));
                plvList.setHasMoreData(true);
            }
        } else {
            HealthPlanApi.getUserHealthPlanByStatus(requestCallback, staffId, userInfo.staffRole, array, loadedCount);
        }

    }

    /**
     * 初始化列表信息
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new HealthPlanTaskAdapter(tasks, context);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(tasks);
        }
    }



    private void parseResponse(String json) {

        if(tasks==null)
            tasks=new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt and getJSONArray throw when "count" or "list" is missing; the catch below
            // then leaves tasks and loadedCount unchanged.
            int count =jsonObject.getInt("count");
            ArrayList<HealthPlanTask> list = JsonUtils.fromJson(jsonObject.getJSONArray("list").toString(),
                    new TypeReference<ArrayList<HealthPlanTask>>() {});

            // An empty page on scroll load keeps the current rows, while an empty refresh clears
            // them.
            if (list != null && !list.isEmpty()) {
                if (isRefresh) {
                    tasks = list;
                } else {
                    tasks.addAll(list);
                }
            } else {
                if (isRefresh) {
                    tasks = new ArrayList<HealthPlanTask>();
                }
            }

            // With a count of 30, a first page of 20 sets loadedCount to 20 and keeps more data
            // on. A second page of 10 reaches 30 and turns it off.
            loadedCount = tasks.size();

            if (count > tasks.size()) {
                plvList.setHasMoreData(true);
            } else {
                plvList.setHasMoreData(false);
            }

            refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Expects a JSON array of objects with "statusName" and "count". For example,
     * {"statusName":"待确认","count":"4"} maps to code "2" and sets radioButton3 to "待确认(4)". Unknown
     * names, and codes "5" to "8", change no tab.
     */
    private void updateTabCounts(String json){
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray!=null&&jsonArray.length()>0){
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String count =jsonObject.optString("count");
                    String statusName =jsonObject.optString("statusName");
                    String statusCode =statusCodeMap.get(statusName);
                    statusName = statusName+"("+count+")";
                    if (!TextUtils.isEmpty(statusCode)){
                        switch (statusCode){
                            case "1"://待制定
                                radioButton2.setText(statusName);
                                break;
                            case "2"://待确认
                                radioButton3.setText(statusName);
                                break;
                            case "3"://待调整
                                radioButton4.setText(statusName);
                                break;
                            case "-1"://全部
                                radioButton1.setText(statusName);
                                break;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据状态进行过滤显示
     *
     * @param checkedId
     */
    private void filterByStatus(@IdRes int checkedId) {
        // Every tab change restarts from the first page and replaces the list rather than
        // appending.
        isRefresh = true;
        loadedCount = 0;
        selectedStatuses = new JSONArray();
        switch (checkedId) {
            case R.id.radioButton1:
                // 全部 copies every permitted code, so its length equals statusCodes and its
                // responses are forwarded to the host.
                for(int i=0;i<statusCodes.length();i++){
                    selectedStatuses.put(statusCodes.optString(i));
                }
                loadPlans(selectedStatuses);
                break;
            case R.id.radioButton2:
                selectedStatuses.put("1");
                loadPlans(selectedStatuses);
                break;
            case R.id.radioButton3:
                selectedStatuses.put("2");
                loadPlans(selectedStatuses);
                break;
            case R.id.radioButton4:
                selectedStatuses.put("3");
                loadPlans(selectedStatuses);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        filterByStatus(checkedId);

    }
}
