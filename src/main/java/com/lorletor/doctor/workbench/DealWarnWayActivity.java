/*
 * Shows one warning's patient details and lets the doctor choose one of five handling ways, where
 * wayNames and wayCodes line up by index. initView sets a default RESULT_CANCELED result and
 * builds the ways list. initData runs loadWarnDetail, and only after the detail has been parsed
 * does that method fill the text fields, load the history and attach the ways adapter with its
 * click listener. A tap first calls checkAlertAppearIn24Hours, and a "Y" reply shows the server
 * message for confirmation. The "QTFS" way opens the ll_pop note panel, which tv_sure submits;
 * every other way calls submitDealWay with a null note. submitDealWay opens a web page for index 0
 * or the prescription flow for index 1, and for other indexes posts doWarning, setting RESULT_OK
 * on each success path.
 */
package com.lorletor.doctor.workbench;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.helper.NoticePopup;
import com.lorletor.doctor.helper.OnIndexSelectedListener;
import com.lorletor.doctor.workbench.adapter.MineAdapter;
import com.lorletor.doctor.workbench.adapter.WarnTestResultAdapter;
import com.lorletor.doctor.workbench.bean.WarnBeanSimpleData;
import com.lorletor.doctor.workbench.bean.WarnUserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预警处理方式Activity
 */
public class DealWarnWayActivity extends BaseActivity {

    /**
     * A click clears et_text and hides ll_pop without submitting.
     */
    @ViewId(R.id.iv_close)
    private ImageView iv_close;//退出处理意见编辑弹框

    @ViewId(R.id.DealWarnWayActivity_tv_userName)
    private TextView tvUserName;


    @ViewId(R.id.tv_user_name)
    private TextView tv_user_name;//病人名称
    @ViewId(R.id.tv_user_info)
    private TextView tv_user_info;//病人信息
    @ViewId(R.id.tv_warn_info)
    private TextView tv_warn_info;//预警信息


    /**
     * Checks the note typed in et_text and submits it with selectedWayIndex.
     */
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;

    /**
     * Note-entry panel, hidden until the "QTFS" way is chosen; its own clicks match no case in
     * onClick.
     */
    @ViewId(R.id.ll_pop)
    private LinearLayout ll_pop;

    //    处理方式列表
    @ViewId(R.id.DealWarnWayActivity_rv_ways)
    private RecyclerView rvWays;


    private MineAdapter waysAdapter;

    //历史记录ll
    @ViewId(R.id.DealWarnWayActivity_ll_history)
    private LinearLayout llHistory;
    //历史记录
    @ViewId(R.id.DealWarnWayActivity_rv_history)
    private RecyclerView rvHistory;
    /**
     * Filled by loadWarnHistory; it stays null when the reply is null.
     */
    private ArrayList<WarnBeanSimpleData> historyList;
    //处理意见
    @ViewId(R.id.et_text)
    private EditText et_text;


    /**
     * Position matters: submitDealWay treats index 0 as adjusting the warning value, index 1 as
     * adjusting medication, and indexes 2–4 as a doWarning post.
     */
    String[] wayNames = new String[]{"调整预警值", "调整用药", "继续监测", "通知复诊", "其他方式"};

    /**
     * The code at the tapped index is sent to checkAlertAppearIn24Hours; "QTFS" (index 4) is the
     * only one that opens the note panel.
     */
    String[] wayCodes = new String[]{"TZYJZ", "TZYY", "JXJC", "TZFZ", "QTFS"};

    //测量记录id
    private String testResultId;

    /**
     * Set only in loadWarnDetail; submitDealWay and loadWarnHistory read its fields, and both run
     * only after a non-null parse, because the listener is attached and the history requested only
     * then.
     */
    private WarnUserInfoBean warnUserInfo;

    /**
     * Written only on the "QTFS" path and read when tv_sure is tapped.
     */
    private int selectedWayIndex;

    /**
     * The same Intent is passed to every setResult call, so only the result code changes.
     */
    private Intent resultIntent;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_deal_warn_way;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        resultIntent = new Intent();
        // Leaving before any submission reports RESULT_CANCELED; RESULT_OK is set only on the
        // submission paths.
        setResult(Activity.RESULT_CANCELED, resultIntent);
        headBar.setTitle("预警处理");
        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        testResultId = getIntent().getExtras().getString("testResulId");
        ll_pop.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        // One map per way name, in wayNames order, so adapter positions match the wayNames and
        // wayCodes indexes.
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (String wayName : wayNames) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", wayName);
            map.put("showHigherLine", 0);
            list.add(map);
        }
        LinearLayoutManager layoutMger = new LinearLayoutManager(currentActivity);
        layoutMger.setOrientation(LinearLayoutManager.VERTICAL);
        rvWays.setLayoutManager(layoutMger);
        // The adapter is built here but attached to rvWays only after the warning detail loads, so
        // no way can be tapped before warnUserInfo exists.
        waysAdapter = new MineAdapter(currentActivity, list);

        LinearLayoutManager layoutMger1 = new LinearLayoutManager(currentActivity);
        layoutMger1.setOrientation(LinearLayoutManager.VERTICAL);
        rvHistory.setLayoutManager(layoutMger1);
        // Puts a 2dp white divider between history rows.
        rvHistory.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(currentActivity).size(AppUtils.dpToPx(2)).color(getResources().getColor(R.color.white)).build());
    }

    @Override
    protected void initData() {
        loadWarnDetail();
    }

    private void loadWarnDetail() {

        // On failure only a toast is shown; the ways list stays without an adapter.
        DoctorServiceRequests.getWarningDetail(new LoadingCallback(currentActivity) {
            @Override
            public void onFailure(String str, String errorMsg) {
                ToastUtil.show("获取预警相关信息失败，请稍后重试");
            }

            @Override
            public void onResponse(String str, String errorMsg, String errorCode) {

                // A null reply or a null parse leaves the screen empty and no way selectable.
                if (str != null) {
                    warnUserInfo = JsonUtils.fromJson(str, new TypeReference<WarnUserInfoBean>() {
                    });
                    if (warnUserInfo != null) {
                        tvUserName.setText("用户【" + warnUserInfo.userName + "】最近的预警记录");
                        tv_user_name.setText(warnUserInfo.userName);
                        // Produces text of the form "(sex|age   ill)", with three spaces before
                        // the illness.
                        tv_user_info.setText("(" + warnUserInfo.sex + "|" + warnUserInfo.age + "   " + warnUserInfo.ill + ")");
                        tv_warn_info.setText(warnUserInfo.kpiName + "  " + warnUserInfo.testValue + "      " + warnUserInfo.warmingTime);
                        //获取历史记录
                        loadWarnHistory();
                        waysAdapter.setItemClickListener(new OnIndexSelectedListener() {
                            @Override
                            public void onIndexSelected(final int index) {
                                // The other-way path skips the plain confirmation: it runs the
                                // 24-hour check and then opens the note panel, either after the
                                // server message is confirmed or at once; nothing is submitted
                                // yet.
                                if ("QTFS".equals(wayCodes[index])) {
                                    DoctorServiceRequests.checkAlertAppearIn24Hours(new ApiCallback() {
                                        @Override
                                        protected void onSuccess(String str, String successErrorCode, String errorMsg) {
                                            try {
                                                // The reply is parsed as JSON with "done" and "msg";
                                                // optString gives an empty string when a key is
                                                // absent, so only a literal "Y" brings up the popup.
                                                // A JSONException is only logged, and the panel
                                                // stays closed.
                                                JSONObject json = new JSONObject(str);
                                                String done = json.optString("done");
                                                String msg = json.optString("msg");
                                                if ("Y".equals(done)) {
                                                    NoticePopup popup = new NoticePopup(currentActivity, msg, 1, "取消", "确定") {
                                                        @Override
                                                        public void onConfirm() {
                                                            ll_pop.setVisibility(View.VISIBLE);
                                                            // The index is stored here so the later tv_sure tap
                                                            // knows which way to submit.
                                                            selectedWayIndex = index;
                                                            dismiss();
                                                        }
                                                    };
                                                    popup.showAtLocation(rvWays, Gravity.CENTER, 0, 0);
                                                } else {
                                                    selectedWayIndex = index;
                                                    ll_pop.setVisibility(View.VISIBLE);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, warnUserInfo.userId, staffId, wayCodes.length > index ? wayCodes[index] : "", warnUserInfo.kpiCode);

                                } else {
                                    // Example: tapping "继续监测" (index 2) shows this confirmation,
                                    // then runs the 24-hour check, possibly shows a second popup
                                    // with the server message, and ends in submitDealWay(2, null),
                                    // which posts doWarning.
                                    NoticePopup popup = new NoticePopup(currentActivity, "确定选择\"" + wayNames[index] + "\"的处理方式？",
                                            1, "取消", "确定") {
                                        @Override
                                        public void onConfirm() {
                                            DoctorServiceRequests.checkAlertAppearIn24Hours(new ApiCallback() {
                                                @Override
                                                protected void onSuccess(String str, String successErrorCode, String errorMsg) {
                                                    try {
                                                        JSONObject json = new JSONObject(str);
                                                        String done = json.optString("done");
                                                        String msg = json.optString("msg");
                                                        if ("Y".equals(done)) {
                                                            NoticePopup popup = new NoticePopup(currentActivity, msg, 1, "取消", "确定") {
                                                                @Override
                                                                public void onConfirm() {
                                                                    submitDealWay(index, null);
                                                                }
                                                            };
                                                            popup.showAtLocation(rvWays, Gravity.CENTER, 0, 0);
                                                        } else {
                                                            submitDealWay(index, null);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, warnUserInfo.userId, staffId, wayCodes.length > index ? wayCodes[index] : "", warnUserInfo.kpiCode);

                                        }
                                    };
                                    popup.showAtLocation(rvWays, Gravity.CENTER, 0, 0);

                                }

                            }
                        });
                        rvWays.setAdapter(waysAdapter);
                    }
                }
            }
        }, testResultId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                //提交处理方式并提交处理意见
                String str = et_text.getText().toString().trim();
                // The note is trimmed and must be 1 to 20 characters; a 25-character note only
                // shows a toast and leaves the panel open.
                if (str == null || str.length() < 1) {
                    ToastUtil.show("请输入处理意见！");
                } else if (str.length() > 20) {
                    ToastUtil.show("处理意见不能超过20个字！");
                } else {
                    // The text is cleared and the panel hidden right after the request starts,
                    // before its result is known.
                    submitDealWay(selectedWayIndex, str);
                    et_text.setText("");
                    ll_pop.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_close:
                // Clearing the text here means the next time the panel opens, it starts empty.
                et_text.setText("");
                ll_pop.setVisibility(View.GONE);
                break;
        }


    }

    /**
     * WayIndex处理方式编号<br/>
     * str处理意见
     */
    private void submitDealWay(final int WayIndex, String str) {

        // When userInfo is null, an empty staffUserId is sent in the URL and the request.
        String staffUserId = "";
        if (userInfo != null) {
            staffUserId = userInfo.staff.userId + "";
        }

        // Index 0 makes no doWarning call; it sets RESULT_OK, opens the warning-value web page and
        // finishes.
        if (WayIndex == 0) {
            //选择了调整预警值
            setResult(Activity.RESULT_OK, resultIntent);

            // The userId, kpiCode, staffUserId and testResulId parameters are appended directly
            // after ApiConfig.WARN_VALUE_URL, joined with "&".
            String url = ApiConfig.WARN_VALUE_URL
                    + "userId=" + warnUserInfo.userId + "&"
                    + "kpiCode=" + warnUserInfo.kpiCode + "&"
                    + "staffUserId=" + staffUserId + "&"
                    + "testResulId=" + testResultId;

            Navigator.startWebViewWithTitle(currentActivity, url, warnUserInfo.kpiName + "预警值");
            finish();
        } else if (WayIndex == 1) {
            //选择了调整用药
            setResult(Activity.RESULT_OK, resultIntent);
            // Index 1 passes the patient's userId and the test result id to the prescription flow,
            // then finishes this screen.
            Navigator.startBeforeMakePrescribleWithResult(currentActivity, warnUserInfo.userId, testResultId);

            finish();
        } else {
            //其他选项，提交处理方式
            DoctorServiceRequests.doWarning(new ApiCallback(currentActivity) {
                @Override
                public void onFailure(String str, String errorCode) {
                    super.onFailure(str, errorCode);
                    // The toast shows the second callback argument; the screen stays open and the
                    // result stays RESULT_CANCELED.
                    ToastUtil.show(errorCode);
                }

                @Override
                protected void onSuccess(String str, String successErrorCode, String errorMsg) {
                    // RESULT_OK is set only after the server accepts the handling way.
                    setResult(Activity.RESULT_OK, resultIntent);
                    switch (WayIndex) {
                        case 1:
                            Navigator.startPatientActivity(currentActivity, warnUserInfo.userId);
                            finish();
                            break;
                        // Indexes 2, 3 and 4 each show the same success toast and finish.
                        case 2:
                            ToastUtil.show("处理成功");
                            finish();
                            break;
                        case 3:
                            ToastUtil.show("处理成功");
                            finish();
                            break;
                        case 4:
                            ToastUtil.show("处理成功");
                            finish();
                            break;
                    }
                }
            }, staffUserId, warnUserInfo.kpiCode, testResultId, warnUserInfo.userId, WayIndex, str);
        }
    }

    /**
     * Loads the user's recent warning records. The history section is shown
     * only when the list is non-empty, so a null or empty reply leaves it hidden.
     */
    private void loadWarnHistory() {
        // Requested once from loadWarnDetail after warnUserInfo is set, using the patient's userId
        // and staffId.
        DoctorServiceRequests.getUserTestWarningLastThreeDays(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String str, String successErrorCode, String errorMsg) {
                if (str != null) {
                    historyList = JsonUtils.fromJson(str, new TypeReference<ArrayList<WarnBeanSimpleData>>() {
                    });
                    if (historyList != null && !historyList.isEmpty()) {
                        llHistory.setVisibility(View.VISIBLE);
                        // Each successful load attaches a new adapter built on the freshly parsed
                        // list.
                        rvHistory.setAdapter(new WarnTestResultAdapter(currentActivity, historyList));
                    }
                }
            }
        }, warnUserInfo.userId, staffId);
    }
}
