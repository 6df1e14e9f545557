/*
 * Shows a paged, pull-to-refresh list of appointments for the logged-in staff member, filtered by
 * status codes that the user's "YZ" permissions allow. initView builds the status filter, attaches
 * the list fragment and wires a radio group that switches between a permission-based filter with
 * userType "doctor" and an unfiltered view with userType null. requestAppoints sends staff id,
 * userType, filter, offset and page size; onAppointListLoaded parses the reply, replaces or
 * appends to appointList according to isRefresh, moves pageIndex to the list size and hands the
 * total to showAppointments. The adapter calls startVisit and confirmVisit by row position, which
 * index into the same appointList, and onResume reloads from offset 0 each time the screen
 * returns.
 */
package com.lorletor.doctor.appoint;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.JsonUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.appoint.adapter.AppointmentAdapter;
import com.lorletor.doctor.appoint.bean.Appoint;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.fragment.PullListFragment;
import com.lorletor.doctor.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentActivity extends BaseActivity {

    @ViewId(R.id.rg_visit_status)
    private RadioGroup rgStatus;
    @ViewId(R.id.rb_visiting)
    private RadioButton rbVisiting;

    /**
     * Number of items asked for per request; the offset sent with it comes from pageIndex.
     */
    private final int PAGE_SIZE = 10;//每页条数

    //请求页码
    private int pageIndex = 0;
    /**
     * Decides whether onAppointListLoaded replaces appointList (pull-down, tab change) or appends
     * to it (pull-up).
     */
    private boolean isRefresh = true;
    private AppointmentAdapter adapter;

    /**
     * Being static, this list is shared by every instance of the activity and outlives each one;
     * the adapter is built over this same object, so row positions index straight into it.
     */
    private static ArrayList<Appoint> appointList = new ArrayList<>();

    private PullListFragment listFragment;

    /**
     * Holds at most one status code after each rebuild: "1" when the user may process status 1,
     * otherwise "2" when they may confirm status 2; the all tab clears it.
     */
    private ArrayList<String> statusFilter = new ArrayList<>();

    private UserInfo userInfo2;
    /**
     * "doctor" for the pending tab and null for the all tab; onResume uses null to decide whether
     * an empty filter still warrants a request.
     */
    private String userType = "doctor";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_appointment;
    }

    @Override
    protected void initView() {

        userInfo2 = UserSession.getUserInfo();
        // The else-if gives PROCESS precedence; a user with neither permission keeps an empty
        // filter, and the doctor tab then sends no request at all.
        if (userInfo2.userPermission.getValueByName("YZ","1","PROCESS")){
            statusFilter.add("1");
        }else if (userInfo2.userPermission.getValueByName("YZ","2","CONFIRM")){
            statusFilter.add("2");
        }

        headBar.setTitle("我的约诊");
        listFragment = new PullListFragment();
        listFragment.setListener(new PullListFragment.PullListListener() {

            @Override
            public void onItemClick2(View view, int position) {
                ActionStats.reportFunctionUse("约诊任务_详情", DateUtils2.now());
                // The VIEW permission for the item's own status is checked first; status "1" items
                // then open the processing screen only with PROCESS permission, and every other
                // status opens the detail screen.
                if (userInfo2.userPermission.getValueByName("YZ", appointList.get(position).status, "VIEW")) {
                    if (appointList.get(position).status.equals("1")) {
                        if (userInfo2.userPermission.getValueByName("YZ", appointList.get(position).status, "PROCESS")) {
                            Navigator.startAppointDeal(currentActivity, appointList.get(position).appointId);
                        } else {
                            ToastUtil.show(getResources().getString(R.string.no_user_permission));
                        }
                    } else {
                        Navigator.startAppointDetail(currentActivity, appointList.get(position).appointId);
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.no_user_permission));
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshListView refreshView) {
                isRefresh = true;
                // Pull-down starts again from 0 and replaces the list.
                pageIndex = 0;
                requestAppoints(pageIndex, PAGE_SIZE, statusFilter, userType);
            }

            @Override
            public void onPullUpToLoad(PullToRefreshListView refreshView) {
                // Pull-up keeps the current items and appends a request that starts at
                // pageIndex.
                isRefresh = false;
                requestAppoints(pageIndex, PAGE_SIZE, statusFilter, userType);
            }
        });
        attachListFragment();

        // Each tab change resets to offset 0 in replace mode and clears the list before the new
        // request.
        rgStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                pageIndex = 0;
                isRefresh = true;

                // The pending tab rebuilds the filter the same way initView does and requests only
                // when a code was added; with no code the list stays cleared.
                switch (checkedId) {
                    case R.id.rb_visiting:
                        pageIndex = 0;
                        appointList.clear();
                        statusFilter.clear();
                        if (userInfo2.userPermission.getValueByName("YZ","1","PROCESS")){
                            statusFilter.add("1");
                        }else if (userInfo2.userPermission.getValueByName("YZ","2","CONFIRM")){
                            statusFilter.add("2");
                        }
                        userType = "doctor";
                        ActionStats.reportFunctionUse("约诊任务_待就诊", DateUtils2.now());
                        statusFilter.clear();
                        if (userInfo2.userPermission.getValueByName("YZ","1","PROCESS")){
                            statusFilter.add("1");
                        }else if (userInfo2.userPermission.getValueByName("YZ","2","CONFIRM")){
                            statusFilter.add("2");
                        }
                        if (statusFilter.size() > 0) {
                            requestAppoints(pageIndex, PAGE_SIZE, statusFilter, userType);
                        }
                        break;
                    // The all tab sends an empty filter and null userType and always requests.
                    case R.id.rb_visited:
                        pageIndex = 0;
                        appointList.clear();
                        statusFilter.clear();
                        userType = null;
                        ActionStats.reportFunctionUse("约诊任务_全部", DateUtils2.now());
                        requestAppoints(pageIndex, PAGE_SIZE, statusFilter, userType);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * More items are offered while fewer are held than the server total: 10 held of 23 passes
     * true, 23 of 23 passes false. The adapter is created once over appointList and only refreshed
     * afterwards.
     */
    private void showAppointments(int totalCount) {
        if (appointList.size() < totalCount) {
            listFragment.finishLoading(true);
        } else {
            listFragment.finishLoading(false);
        }
        if (adapter == null) {
            adapter = new AppointmentAdapter(appointList, this);
            listFragment.setAdapter(adapter);
        } else {
            adapter.setItems(appointList);
        }
    }

    /** 加载列表Fragment */
    private void attachListFragment() {
        // Allowing state loss lets the commit run even after the activity state was saved, at the
        // cost of the transaction possibly not surviving a restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_bottom, listFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen restarts from offset 0, so edits made on the deal or detail
        // screens show up.
        pageIndex = 0;
        appointList.clear();
        // The all tab (null userType) always reloads; the doctor tab reloads only when its filter
        // holds a code.
        if (userType != null) {
            if (statusFilter.size() > 0) {
                requestAppoints(pageIndex, PAGE_SIZE, statusFilter, userType);
            }
        }else{
            requestAppoints(pageIndex, PAGE_SIZE, statusFilter, userType);
        }
    }

    /**
     * The pageIndex parameter is an item offset rather than a page number, since it is set from
     * the list size after each load. Nothing is sent when no user session exists.
     */
    protected void requestAppoints(int pageIndex, int PAGESIZE, ArrayList<String> statusFilter, String userType) {
        if (userInfo2 != null) {
            DoctorServiceRequests.getStaffUserAppoint(new LoadingCallback(currentActivity) {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    // Passing true keeps pull-up available so the user can retry after a failure.
                    listFragment.finishLoading(true);
                }

                @Override
                public void onSuccess(String data, String status, String msg) {
                    if (!TextUtils.isEmpty(data)) {
                        onAppointListLoaded(data);
                    }
                }
            }, userInfo2.staff.staffId + "", userType, statusFilter, pageIndex, PAGESIZE);
        }
    }

    protected void onAppointListLoaded(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            // Total matching items on the server; optInt yields 0 when the key is missing.
            int totalCount = jsonObject.optInt("count");

            // The pending tab's label shows the total, worded to match the permission that chose
            // its filter.
            if (rgStatus.getCheckedRadioButtonId() == R.id.rb_visiting) {
                if (userInfo2.userPermission.getValueByName("YZ", "1", "PROCESS")) {
                    rbVisiting.setText("申请中（" + totalCount + "）");
                } else if (userInfo2.userPermission.getValueByName("YZ", "2", "CONFIRM")){
                    rbVisiting.setText("待就诊（" + totalCount + "）");
                }
            }

            // A missing list is treated as empty so a refresh still clears stale rows.
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            if (isRefresh) {
                appointList.clear(); // 先清空内存中的数据
                if (jsonArray.length() > 0) {
                    appointList.addAll(JsonUtil.parseList(jsonArray.toString(), Appoint.class));
                }
            } else {
                if (jsonArray.length() > 0) {
                    appointList.addAll(JsonUtil.parseList(jsonArray.toString(), Appoint.class));
                }
            }
            // The next pull-up asks from this offset: after two full pages of 10 it becomes 20.
            this.pageIndex = appointList.size();
            showAppointments(totalCount);
        } catch (JSONException e) {
            // Malformed JSON leaves the list unchanged and the fragment's loading state is not
            // finished here.
            e.printStackTrace();
        }
    }

    /**
     * 开始就诊
     *
     * @param position 要处理的约诊任务的位置
     */
    public void startVisit(int position) {
        // The PROCESS permission on status 1 is required whatever the tapped item's status.
        if (userInfo2.userPermission.getValueByName("YZ","1","PROCESS")){
            Navigator.startAppointDeal(currentActivity, appointList.get(position).appointId);
        }else {
            ToastUtil.show(getResources().getString(R.string.no_user_permission));
        }
    }

    /**
     * 确认就诊
     *
     * @param position 要确认就诊的请求位置
     */
    public void confirmVisit(int position) {
        // Posts the chosen appointment with the user id, an empty string and "Q"; only a "SUCCESS"
        // code reloads the list from offset 0, otherwise the server message or a default text is
        // shown.
        ActionStats.reportFunctionUse("约诊任务_确认就诊", DateUtils2.now());
        Appoint appoint = appointList.get(position);
        DoctorServiceRequests.doUserAppoint(new LoadingCallback(currentActivity) {
            @Override
            public void onError(String errorCode, String errorMsg) {
                if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.show("网络请求失败，请稍后重试！");
                } else {
                    ToastUtil.show(errorMsg);
                }
            }

            @Override
            public void onSuccess(String result, String code, String msg) {
                if (code.equals("SUCCESS")) {
                    // 成功刷新
                    pageIndex = 0;
                    appointList.clear();
                    requestAppoints(pageIndex, PAGE_SIZE, statusFilter, userType);
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.show("网络请求失败，请稍后重试！");
                    } else {
                        ToastUtil.show(msg);
                    }
                }
            }
        }, appoint, userInfo2.staff.userId + "", "", "Q");
    }
}
