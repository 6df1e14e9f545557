/*
 * Shows one patient's prescriptions in a pull-to-refresh list that loads page by page. From the
 * list the user can stop a prescription, open it for editing or for a room check, view its detail
 * page, or start a new one. Every load goes through loadPage, which sends
 * HealthPlanApi.getUserRecipeList with the shared recipeCallback. On success parseList appends the
 * page to the shared prescribles list, updates loadedCount, the pager and the has-more flag, then
 * calls showList to create or refresh the adapter. onResume and onHiddenChanged clear the list and
 * reload from offset 0. loadPage and parseList depend on recipeCallback, pager and listView, which
 * initData and initView create.
 */
package com.lorletor.doctor.workbench.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.workbench.adapter.PrescribleListAdapter;
import com.lorletor.doctor.workbench.bean.Prescrible;
import com.lorletor.doctor.workbench.listener.PagedRefreshListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class PrescribleListFragment extends BaseFragment {

    @ViewId(R.id.btn_makePrescrible)
    private Button btnMakePrescrible;
    @ViewId(R.id.plv_list)
    private PullToRefreshListView plvList;

    /**
     * The inner ListView taken from plvList in initView; showList attaches the adapter and the
     * item click listener to it.
     */
    private ListView listView;
    /**
     * Created once in initData and reused for every page request, so every response goes to
     * parseList.
     */
    private ApiCallback recipeCallback;
    private PrescribleListAdapter prescribleAdapter;

    private String patientUserId;
    private String testResultId;
    /**
     * The scroll and refresh listener installed on plvList; after each page parseList passes it
     * the number of items now held.
     */
    private PagedRefreshListener<Prescrible> pager;

    /**
     * Set to the requested offset by loadPage, then overwritten by parseList with the real number
     * of items held.
     */
    private int loadedCount = 0;
    /**
     * The one list shared by the adapter, the pager and parseList. It is cleared before each
     * reload from offset 0 and appended to by every page, so skipping the clear would duplicate
     * rows.
     */
    private ArrayList<Prescrible> prescribles = new ArrayList<Prescrible>();

    private void showList(
    ) {
        // The adapter and its listeners are built on the first call only; later calls hand the
        // same list back through setItems.
        if (prescribleAdapter == null) {
            prescribleAdapter = new PrescribleListAdapter(prescribles, context) {
                @Override
                public void onStop(
                        final int position, final Prescrible prescrible
                ) {
                    // 根据权限,点击操作
                    if (userInfo.userPermission != null && userInfo.userPermission.getValueByName(
                            "CF", "FF", "PROCESS"
                    )) {

                        // The row is marked "R" and redrawn before the stop request goes out, so
                        // it changes at once; the request's success only shows a toast.
                        prescribles.get(position).status = "R";
                        prescribleAdapter.setItems(prescribles);
                        HealthPlanApi.stopRecipe(new ApiCallback() {
                            @Override
                            protected void onSuccess(
                                    String response, String code, String codeInfo
                            ) {
                                ToastUtil.show("停止建议成功");
                            }
                        }, prescrible.userRecipeId);
                    } else {
                        ToastUtil.show(getString(R.string.no_user_permission));
                    }

                }

                @Override
                public void onOperate(int position, Prescrible prescrible) {
                    // Only items with status "R" react to the operate action; every other status
                    // does nothing.
                    switch (prescrible.status) {
                        case "R":
                            // Without a test result id this opens the short prescription screen;
                            // with one it opens the room check screen, passing that id and the
                            // prescription's userRecipeId.
                            if (TextUtils.isEmpty(testResultId)) {
                                // 根据权限,点击操作
                                if (userInfo.userPermission != null && userInfo.userPermission
                                        .getValueByName("CF", "FF", "PROCESS")) {
                                    Navigator.startMakePrescribeShort(
                                            context, patientUserId, prescrible.userRecipeId
                                    );

                                } else {
                                    ToastUtil.show(getString(R.string.no_user_permission));
                                }
                            } else {

                                // 根据权限,点击操作
                                if (userInfo.userPermission != null && userInfo.userPermission
                                        .getValueByName("CF", "FF", "PROCESS")) {
                                    Navigator.startRoomCheck(
                                            context, patientUserId, prescrible.userRecipeId,
                                            testResultId, ""
                                    );
                                } else {
                                    ToastUtil.show(getString(R.string.no_user_permission));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            listView.setAdapter(prescribleAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long id
                ) {
                    // The detail page address is RECIPE_DETAIL_URL with the clicked item's
                    // userRecipeId appended.
                    String url =
                            ApiConfig.RECIPE_DETAIL_URL +prescribleAdapter.getPrescrible(
                                    position
                            ).userRecipeId;

                    Navigator.startWebViewWithTitle(
                            getContext(), url, "用药建议详情"
                    );
                }
            });
        } else {
            prescribleAdapter.setItems(prescribles);
        }
    }

    private void parseList(
            String response
    ) {
        try {
            if (response != null) {
                JSONObject obj = new JSONObject(response);
                // optInt returns 0 when "count" is missing, so any loaded size then counts as
                // complete and further loading is turned off.
                int totalCount = obj.optInt("count");

                // If "list" is missing, optJSONArray returns null and toString throws; the catch
                // below still shows the current list and a data error toast.
                ArrayList<Prescrible> recipes = JsonUtils.fromJson(
                        obj.optJSONArray("list")
                           .toString(), new TypeReference<ArrayList<Prescrible>>() {
                        }
                );
                if (recipes != null && recipes.size() > 0) {
                    prescribles.addAll(recipes);
                }
                // Example: with 20 items held and count 45, more data stays on and the next load
                // starts at 20; once 45 are held, it turns off.
                loadedCount = prescribles.size();
                pager.setPage(loadedCount);
                if (loadedCount >= totalCount) {
                    plvList.setHasMoreData(false);
                } else {
                    plvList.setHasMoreData(true);
                }
                showList();
            }
        } catch (Exception e) {
            // On a parse failure the rows already held stay on screen.
            e.printStackTrace();
            showList();
            ToastUtil.show(getString(R.string.data_err));
        }
    }

    //分页加载
    private void loadPage(
            int offset
    ) {
        // The request uses the shared callback, so its response is appended to prescribles in
        // parseList.
        loadedCount = offset;
        HealthPlanApi.getUserRecipeList(recipeCallback, patientUserId, loadedCount);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_prescriblelist;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        // The fragment itself handles the button through onClick below.
        btnMakePrescrible.setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            patientUserId = args.getString("patientUserId");
            // The argument key is read exactly as "testResulId". When it is absent, the id is null
            // and every flow takes the branch that has no test result.
            testResultId = args.getString("testResulId");
        } else {
            // Without arguments the patient id becomes an empty string and testResultId stays
            // null.
            patientUserId = "";
        }

        listView = plvList.getRefreshableView();
        // Pull-down refresh and load on scroll to the bottom are on; the pull-up gesture is off.
        plvList.setPullRefreshEnabled(true);
        plvList.setScrollLoadEnabled(true);
        plvList.setPullLoadEnabled(false);
        // The pager starts from the current loadedCount, which is 0 here, and holds the same list
        // this fragment fills.
        pager = new PagedRefreshListener<Prescrible>(loadedCount, prescribles) {

            @Override
            protected void loadPage(
                    int offset
            ) {
                try {
                    // On a refresh from offset 0 the adapter is re-bound to the shared list before
                    // the request. Errors here are only logged, so the request is still sent.
                    if (offset == 0 && prescribleAdapter != null) {
                        prescribleAdapter.setItems(prescribles);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PrescribleListFragment.this.loadPage(offset);
            }
        };
        plvList.setOnRefreshListener(pager);
    }

    @Override
    protected void initData() {
        // Both onResult and onError end the pull-down and pull-up indicators before the base
        // handling runs, so the spinner stops whatever the outcome.
        recipeCallback = new ApiCallback(getActivity()) {
            @Override
            public void onResult(String taskId, String error_code, String errMsg) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                super.onResult(taskId, error_code, errMsg);
            }

            @Override
            public void onError(String taskId, String errMsg) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                super.onError(taskId, errMsg);
            }

            @Override
            protected void onSuccess(
                    String response, String code, String codeInfo
            ) {
                parseList(response);
            }
        };
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // Fragment passes false here when the fragment is shown again; the list is then cleared
        // and reloaded from the first page.
        if (!isVisibleToUser) {
            prescribles.clear();
            loadPage(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing comes before loading because parseList appends; without it, each resume would
        // add the first page again.
        prescribles.clear();
        loadPage(0);
    }

    @Override
    public void onClick(
            View v
    ) {
        switch (v.getId()) {
            case R.id.btn_makePrescrible:
                //开处方
                try {
                    // The permission object is not null-checked here; a null throws and ends in
                    // the data error toast from the catch.
                    if (userInfo.userPermission.getValueByName("CF", "FF", "PROCESS")) {
                        if (TextUtils.isEmpty(testResultId)) {
                            Navigator.startMakePrescribeByUser(context, patientUserId);
                        } else {
                            // A new prescription for a test result opens the room check screen
                            // with no prescription id.
                            Navigator.startRoomCheck(
                                    context, patientUserId, null, testResultId, ""
                            );
                        }
                    } else {
                        ToastUtil.show(getString(R.string.no_user_permission));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getString(R.string.data_err));
                }
            default:
                break;
        }
    }
}
