/*
 * Lists a staff member's past patients fetched from PatientApi, with optional tabs that switch the
 * category. initData maps the intent's type extra to listType and starts the first load, and
 * onTabSelect resets paging and reloads. The loadPatients callback replaces the list and adapter
 * on page 1, appends on later pages, or shows the empty view. A touch listener, attached between
 * onResume and onPause, opens a tapped patient's session history.
 */
package com.lorletor.doctor.patient.patient;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.patient.adapter.PatientFilterAdapter;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.CommonTabLayout;
import com.ixrelor.imkit.ui.RecyclerTouchListener;
import com.ixrelor.imkit.util.TTDensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryPatientActivity extends BaseActivity implements CommonTabLayout.OnTabSelectListener{
    @ViewId(R.id.recyclerview)
    RecyclerView recyclerView;
    @ViewId(R.id.defaultPageView)
    View defaultPageView;
    @ViewId(R.id.tablayout)
    CommonTabLayout tabLayout;

    /**
     * Shared by the load callback, which replaces or extends it, and the row click handler, which
     * indexes into it; null until a first non-empty page arrives.
     */
    private List<PatientWithFilte> patients;
    private PatientFilterAdapter adapter;
    private RecyclerTouchListener touchListener;
    /**
     * 1-based page index sent with each request; whether it equals 1 decides if a result replaces
     * or extends the list.
     */
    private int pageNum = 1;
    private boolean loading = false;
    private boolean noMoreData = false;
    /**
     * Category code sent to the server and forwarded on row click: 1, 2 or 4 from the intent, 2 or
     * 3 from the tabs, and 0 if the intent type is none of 1 to 3.
     */
    private int listType;

    private void initTabs(){
        String[] titles = new String[]{"套餐", "单项"};
        int textLight = getResources().getColor(R.color.white);
        int textFocus = getResources().getColor(R.color.white);
        ArrayList<CommonTabLayout.TabEntity> tabEntityList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            final int pos = i;
            tabEntityList.add(new CommonTabLayout.TabEntity() {
                @Override
                public String getTabTitle() {
                    return titles[pos];
                }
            });
        }
        tabLayout.setIndicatorColor(textLight);
        tabLayout.setIndicatorHeight(TTDensityUtil.dip2px(this, 3f));
        tabLayout.setTextSelectColor(textLight);
        tabLayout.setTextUnselectColor(textFocus);
        tabLayout.setUnderlineColor(getResources().getColor(R.color.white));
        tabLayout.setUnderlineHeight(1f);
        tabLayout.setTabData(tabEntityList);
        tabLayout.setOnTabSelectListener(this);
    }

    private void loadPatients(){
        ProgressDialogHelper.getInstance().show(currentActivity);
        PatientApi.findStaffHistoryPatients(new LoadingCallback() {
            @Override
            public void onError(String tag, String code) {

            }

            @Override
            public void onError(String tag, String code, String message) {
                // Dismissed before the code check, so the dialog closes whatever code comes back.
                ProgressDialogHelper.getInstance().dismiss();
                // Only this three-argument callback handles the response; the list field is taken
                // from tag and parsed with fastjson.
                if ("SUCCESS".equals(code)){
                    String json = JsonUtils.getJsonString(tag, "list");
                    List<PatientWithFilte> list = com.alibaba.fastjson.JSON.parseArray(json, PatientWithFilte.class);
                    if (list != null && list.size() > 0) {
                        // On page 1 a new adapter is built around the new list, since patients
                        // itself is replaced rather than changed.
                        if (pageNum == 1) {
                            defaultPageView.setVisibility(View.GONE);
                            patients = list;
                            adapter = new PatientFilterAdapter(currentActivity, patients);
                            recyclerView.setAdapter(adapter);
                        } else {
                            patients.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        loading = false;
                    } else if (list == null || list.size() == 0) {
                        // An empty first page means no patients at all, so the empty view is shown
                        // and rows left from an earlier tab are cleared; on later pages only a
                        // toast appears.
                        noMoreData = true;
                        if (pageNum == 1) {
                            defaultPageView.setVisibility(View.VISIBLE);
                            if (patients != null) {
                                patients.clear();
                                adapter.notifyDataSetChanged();
                            }
                        } else if (pageNum > 1){
                            ToastUtil.show("没有更多数据");
                        }
                    }
            	}
            }
        }, staffId, listType, pageNum);
    }

    @Override
    public void onTabSelect(int position) {
        // Resetting paging makes the callback take its page-1 branch and replace the previous
        // category's rows.
        pageNum = 1;
        noMoreData = false;
        if (position == 0){
            //套餐
            listType = 2;
        } else if ( position ==1){
            //单项
            listType = 3;
        }
        loadPatients();
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_history_patient;
    }

    @Override
    protected void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));
        initTabs();
        touchListener = new RecyclerTouchListener(currentActivity, recyclerView);
        touchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                PatientWithFilte patent = patients.get(position);
                // listType passes the current category on to the session screen, and userId is
                // converted to a string.
                Navigator.startHistorySession(currentActivity, patent.userName, patent.userId+"",listType);
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {
            }
        });
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        // Defaults to 0, which matches no branch, leaving listType at its current value and the
        // tabs visible.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 3){
            listType = 4;
            headBar.setTitle("集团历史用户");
            tabLayout.setVisibility(View.GONE);
        } else if (type == 2){
            listType = 2;
            headBar.setTitle("收费历史用户");
        } else if (type == 1){
            listType = 1;
            headBar.setTitle("免费历史用户");
            tabLayout.setVisibility(View.GONE);
        }
        loadPatients();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here and re-added in onResume, so the listener is attached once per visible
        // period instead of stacking on every resume.
        recyclerView.removeOnItemTouchListener(touchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerView.addOnItemTouchListener(touchListener);
    }
}
