package com.lorletor.doctor.workbench.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.patient.cache.PatientFilterQuery;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.widget.pulltorefresh.PullRefreshLayout;
import com.lorletor.doctor.workbench.adapter.TaskRemindAdapter;
import com.lorletor.doctor.workbench.bean.Adviser;
import com.lorletor.doctor.workbench.bean.TaskRemind;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.TTDensityUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class WorkFragment2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullRefreshLayout.OnRefreshListener {
    @ViewId(R.id.WorkFragment_gvFunctions)
    private GridView             mGvFunctions;
    @ViewId(R.id.WorkFragment_swipeRefreshLayout)
    private PullRefreshLayout    swipeRefreshLayout;
    @ViewId(R.id.WorkFragment_ivUnRead)
    private ImageView            mIvUnRead;
    @ViewId(R.id.WorkFragment_ivAdviser)
    private ImageView            mIvAdviser;
    @ViewId(R.id.WorkFragment_tvUserName)
    private TextView             mTvUserName;
    @ViewId(R.id.WorkFragment_tvStaffType)
    private TextView             mTvStaffType;

    private TextView             chargeCountText;
    private TextView             freeCountText;
    private TextView             newCountText;
    private TextView             jituCountText;
    private TextView             incomeText;
    private List<TaskRemind>     remindList;
    private TaskRemindAdapter    adapter;

    private ArrayList<TaskRemind> sortRemindList(ArrayList<TaskRemind> list) {
        ArrayList<TaskRemind> temp1 = new ArrayList<TaskRemind>();
        ArrayList<TaskRemind> temp2 = new ArrayList<TaskRemind>();

        for (TaskRemind remind : list) {
            if ("0".equals(remind.status))
                temp1.add(remind);
            else {
                if (!"more".equals(remind.functionCode)) {
                    temp2.add(remind);
                }
            }
        }

        Collections.sort(temp1, new TaskRemind());
        Collections.sort(temp2, new TaskRemind());
        temp1.addAll(temp2);

        return temp1;
    }

    /**
     *  工作台功能列表
     */
    private void showFunctions(final List<TaskRemind> items) {
        adapter = new TaskRemindAdapter(context, items);
        mGvFunctions.setAdapter(adapter);
        mGvFunctions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (items.get(position).functionCode) {
                    case "survey": // 随访
                        Navigator.startTask(context, "随访", "survey");
                        ActionStats.collectEvent("1", "工作台列表_随访");
                        break;
                    case "appoint": // 约诊
                        Navigator.startAppointment(context);
                        ActionStats.collectEvent("1", "工作台列表_约诊");
                        break;
                    case "healthyPlan": // 健康计划
                        Navigator.startTask(context, "健康计划", "healthyPlan");
                        ActionStats.collectEvent("1", "工作台列表_健康计划");
                        break;
                    case "healthyReport": // 健康报告
                        Navigator.startTask(context, "健康报告", "healthyReport");
                        ActionStats.collectEvent("1", "工作台列表_健康报告");
                        break;
                    case "userSchedule": // 自定义任务
                        Navigator.startTask(context, "自定义任务", "userSchedule");
                        ActionStats.collectEvent("1", "工作台列表_自定义任务");
                        break;
                    case "workTask": // 协同任务
                        SynergyNavigator.startTaskMessage(getActivity());
                        ActionStats.collectEvent("1", "工作台列表_协同任务");
                        break;
                    case "testAlert": // 预警
                        Navigator.startTask(context, "预警", "testAlert");
                        ActionStats.collectEvent("1", "工作台列表_预警");
                        break;
                    case "archives": // 建档
                        Navigator.startTask(context, "建档", "archives");
                        ActionStats.collectEvent("1", "工作台列表_建档");
                        break;
                    case "evaluate": // 评估
                        Navigator.startTask(context, "评估", "evaluate");
                        ActionStats.collectEvent("1", "工作台列表_评估");
                        break;
                    case "rounds": // 查房
                        Navigator.startChaFang(context);
                        ActionStats.collectEvent("1", "工作台列表_查房");
                        break;
                    case "more":   // more，编辑首页list
                        Navigator.startEditFun(context);
                        break;
                    case "freePatient":    // 随访用户
                        Navigator.startFreePatient(context);
                        ActionStats.collectEvent("1", "工作台_随访用户");
                        break;
                    case "chargePatient":  // 收费用户
                        Navigator.startChargePatient(context);
                        ActionStats.collectEvent("1", "工作台_收费用户");
                        break;
                    case "advice":  // 用药建议
                        Navigator.startBeforeMakePrescrible(context);
                        ActionStats.collectEvent("1", "工作台_用药建议");
                        break;
                    case "solicitude":  // 医生关怀
                        Navigator.startCareList(context);
                        ActionStats.collectEvent("1", "工作台_医生关怀");
                        break;
                    case "noticeWindow":
                        String url = ApiConfig.BASE_URL + "/ggc/ggc.htm?userId=" + userId + "&type=";
                        Navigator.startWebView(context, url, "", false);
                        break;
                    case "fastInGroup":
                        Navigator.startWebViewWithClose(context, ApiConfig.fastInGroupUrl, "快速入组");
                        break;
                    case "nutritionBank":
                        String nutritionUrl = ApiConfig.nutritionUrl + userId;
                        Navigator.startWebViewWithTitle(context, nutritionUrl, "营养库");
                        ActionStats.collectEvent("1", "工具_营养库");
                        break;
                    case "healthClass":
                        Navigator.startHealthClassList(getActivity());
                        ActionStats.collectEvent("1", "工具_健康课堂");
                        break;
                }
            }
        });
    }

    private void updateUnreadIcon(boolean isHasUnread) {
        if (isHasUnread)
            mIvUnRead.setImageResource(R.drawable.icon_home_notice_a);
        else
            mIvUnRead.setImageResource(R.drawable.icon_home_notice);
    }

    private void refreshData() {
        loadFunctions();
    }

    /**
     * 刷新用户信息
     */
    private void refreshStaffStats() {
        if (userInfo != null && userInfo.staff != null) {
            chargeCountText.setText(userInfo.staff.chargePatientNum + "");
            freeCountText.setText(userInfo.staff.freePatientNum + "");
            newCountText.setText(userInfo.staff.newPatientNum + "");
            if (null != jituCountText)
                jituCountText.setText(userInfo.staff.blocPatientCount + "");
            if (null != incomeText)
                incomeText.setText(userInfo.staff.income + "");

            String name = userInfo.staff.staffName;
            switch (1) {
                // 0.测试 2.仿真
                case 0:
                    name += "(测试)";
                    break;
                case 2:
                    name += "(仿真)";
                    break;
            }
            mTvUserName.setText(name);
            mTvStaffType.setText(userInfo.staffRoleName);
        }
    }

    /**
     * 加载用户数量
     */
    private void loadPatientCount() {
        UserApi.getDoctorPatientCount(new LoadingCallback(getActivity()) {
            @Override
            public void onFail(String code, String message) {

            }

            @Override
            public void onResponse(String result, String hint, String code) {
                try {
                    JSONObject obj = new JSONObject(result);
                    userInfo.staff.newPatientNum = obj.optInt("newPatientCount");
                    userInfo.staff.chargePatientNum = obj.optInt("chargePatientCount");
                    userInfo.staff.freePatientNum = obj.optInt("freePatientCount");
                    userInfo.staff.income = obj.optInt("income");
                    userInfo.staff.blocPatientCount = obj.optInt("blocPatientCount");
                    UserSession.setUserInfo(userInfo);
                    refreshStaffStats();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "" + userInfo.staff.staffId);
    }

    private void loadFunctions() {
        DoctorServiceRequests.doctorHomePageFunction(new ApiCallback() {

            @Override
            protected void onSuccess(String json, String hint, String code) {
                handleFunctionList(json);
                loadPatientCount();
            }
        }, staffId, userId);
    }

    @SuppressWarnings("unchecked")
    private void handleFunctionList(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj != null) {
                String list = jsonObj.optString("functionList");
                String staffRole = jsonObj.optString("staffRole");
                String staffName = jsonObj.optString("staffRoleName");
                userInfo.staffRole = staffRole;
                userInfo.staffRoleName = staffName;
                UserSession.setUserInfo(userInfo);

                setupStaffLayout(staffRole);

                remindList = JsonUtils.fromJson(list, new TypeReference<ArrayList<TaskRemind>>() {
                });

                Collections.sort(remindList, new TaskRemind());

                ArrayList<TaskRemind> localList = CacheHelper.load(UserPrefKeys.localChooseListKey, new ArrayList<TaskRemind>());
                ArrayList<TaskRemind> optionalList = CacheHelper.load(UserPrefKeys.choosableListKey, new ArrayList<TaskRemind>());

                if (localList.isEmpty() || optionalList.isEmpty()) {
                    ArrayList<TaskRemind> temp_status_0 = new ArrayList<TaskRemind>();
                    ArrayList<TaskRemind> temp_status_1 = new ArrayList<TaskRemind>();

                    for (TaskRemind remind : remindList) {
                        switch (remind.status) {
                            case "0":
                                remind.isCheck = true;
                                temp_status_0.add(remind);
                                break;
                            case "1":
                                remind.isCheck = true;
                                temp_status_1.add(remind);
                                // fall through: status 1 also goes to the optional list
                            case "2":
                                optionalList.add(remind);
                                break;
                        }
                    }

                    localList.addAll(temp_status_0);
                    localList.addAll(temp_status_1);

                    TaskRemind addItem = new TaskRemind();
                    addItem.functionCode = "more";
                    addItem.functionName = "设置";
                    addItem.isCheck = true;
                    addItem.sort = "" + Integer.MAX_VALUE;
                    localList.add(addItem);

                } else {

                    int addToLocalCount = 0;
                    int addToOptionalCount = 0;
                    for (TaskRemind item : remindList) {
                        int cIdx = localList.indexOf(item);
                        int opL = optionalList.indexOf(item);

                        switch (item.status) {
                            case "0":
                                item.isCheck = true;

                                if (cIdx != -1) {
                                    localList.set(cIdx, item);
                                } else {
                                    localList.add(item);
                                    ++addToLocalCount;
                                }

                                if (opL != -1) {
                                    optionalList.remove(item);
                                }

                                break;

                            case "1":
                                if (cIdx != -1) {
                                    item.isCheck = true;
                                    localList.set(cIdx, item);
                                }

                                if (opL != -1) {
                                    optionalList.set(opL, item);
                                } else {
                                    ++addToOptionalCount;
                                    optionalList.add(item);
                                }

                                break;


                            case "2":
                                if (cIdx != -1) {
                                    item.isCheck = true;
                                    localList.set(cIdx, item);
                                }

                                if (opL != -1) {
                                    optionalList.set(opL, item);
                                } else {
                                    ++addToOptionalCount;
                                    optionalList.add(item);
                                }

                                break;

                            case "3":
                                if (cIdx != -1) {
                                    localList.remove(item);
                                }

                                if (opL != -1) {
                                    optionalList.remove(item);
                                }

                                break;
                        }
                    }

                    // 新增"设置"为最后一个
                    if (addToLocalCount > 0) {
                        localList = sortRemindList(localList);
                        TaskRemind addItem = new TaskRemind();
                        addItem.functionCode = "more";
                        addItem.functionName = "设置";
                        addItem.isCheck = true;
                        addItem.sort = "" + Integer.MAX_VALUE;
                        localList.add(addItem);
                    }

                    if (addToOptionalCount > 0)
                        Collections.sort(optionalList, new TaskRemind());
                }

                CacheHelper.save(UserPrefKeys.localChooseListKey, localList);
                CacheHelper.save(UserPrefKeys.choosableListKey, optionalList);

                showFunctions(localList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ViewId(R.id.layout_type1)
    private LinearLayout layout_type1;
    @ViewId(R.id.layout_type2)
    private LinearLayout layout_type2;

    private void setupStaffLayout(String staffRole) {
        if ("SXZJ".equals(staffRole)) {
            layout_type1.setVisibility(View.VISIBLE);
            layout_type2.setVisibility(View.GONE);

            chargeCountText = (TextView) layout_type1.findViewById(R.id.WorkFragment_tvChargeCount);
            freeCountText = (TextView) layout_type1.findViewById(R.id.WorkFragment_tvFreeCount);
            newCountText = (TextView) layout_type1.findViewById(R.id.WorkFragment_tvNewCount);
            incomeText = (TextView) layout_type1.findViewById(R.id.WorkFragment_tvInCome);
        } else {
            layout_type1.setVisibility(View.GONE);
            layout_type2.setVisibility(View.VISIBLE);

            chargeCountText = (TextView) layout_type2.findViewById(R.id.WorkFragment_tvChargeCount);
            freeCountText = (TextView) layout_type2.findViewById(R.id.WorkFragment_tvFreeCount);
            newCountText = (TextView) layout_type2.findViewById(R.id.WorkFragment_tvNewCount);
            incomeText = (TextView) layout_type2.findViewById(R.id.WorkFragment_tvInCome);
            jituCountText = (TextView) layout_type2.findViewById(R.id.WorkFragment_tvJituCount);
        }

        layout_type2.findViewById(R.id.ll_ruzu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startRuzu(getActivity());
            }
        });
        layout_type2.findViewById(R.id.ll_jituan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startGroupPatient(getActivity());
            }
        });
        layout_type2.findViewById(R.id.ll_shoufei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startChargePatient(getActivity());
            }
        });
        layout_type2.findViewById(R.id.ll_mianfei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startFreePatient(getActivity());
            }
        });
    }

    @ViewId(R.id.ll_bg)
    private LinearLayout llBg;

    @Override
    protected void initView() {
        imMessageListener = new OnIMMessageListener() {
            @Override
            public void onStatusChanged(String status) {

            }

            @Override
            public void onSession(List<SessionItem> sessionItemList) {
                for (SessionItem sessionItem : sessionItemList) {
                    if (sessionItem.getOppositeName().equals("PUSH@SYS")) {
                        if (sessionItem.getUnread() > 0)
                            updateUnreadIcon(true);
                        else
                            updateUnreadIcon(false);
                        break;
                    }
                }
            }

            @Override
            public void onMessage(MessageItem messageItem) {

            }

            @Override
            public void onMessageCallBack(MessageItem messageItem, int i) {

            }
        };
        IMMessageManager.getInstance().setOnIMMessageListener(imMessageListener);

        // 任务提醒
        getChildFragmentManager().beginTransaction().add(R.id.WorkFragment_flRemind, new TaskRemindFragment()).commit();
        mIvUnRead.setOnClickListener(this);
        mIvAdviser.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        subscription = RxBus.getInstance()
                .observe(PatientListHolder.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<PatientListHolder>() {

                    @Override
                    public void call(PatientListHolder patientListContainer) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void initData() {
        if (userInfo == null) {
            ToastUtil.show("登录异常");
            Navigator.redirectToLogin(getActivity());
        }

        remindList = new ArrayList<>();
        adapter = new TaskRemindAdapter(context, remindList);
        mGvFunctions.setAdapter(adapter);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_work2;
    }

    /**
     * 下拉时拉伸顶部背景
     */
    @Override
    public void onPull(int distance) {
        float f = TTDensityUtil.dip2px(context, 235);
        float scale = f + distance;
        llBg.setScaleX(scale / f);
        ViewGroup.LayoutParams params = llBg.getLayoutParams();
        params.height = (int) (scale);
        llBg.requestLayout();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "page_workFragment");
        if (userInfo == null)
            return;
        if (remindList.isEmpty())
            refreshData();
        else // the grid as saved, e.g. by the function settings (EditFunActivity)
            showFunctions(CacheHelper.load(UserPrefKeys.localChooseListKey, new ArrayList<TaskRemind>()));
    }

    @Override
    public void onRefresh() {
        ToastUtil.show("正在更新患者信息");
        PatientFilterQuery.getInstance().refreshFromServer();
        loadPatientCount();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.WorkFragment_ivAdviser:   // 工作助手入口
                ApiCallback cback = new ApiCallback(context) {
                    @Override
                    protected void onSuccess(String json, String hint, String code) {

                        ProgressDialogHelper.getInstance().dismiss();
                        if (!TextUtils.isEmpty(json)) {
                            ArrayList<Adviser> list = JsonUtils.fromJson(json, new TypeReference<ArrayList<Adviser>>() {
                            });
                            if (list == null || list.size() == 0)
                                ToastUtil.show("您所在的小组没有其他健康顾问");
                            else
                                Navigator.startHelperChat(context, TTJSONUtil.convertObjToJson(list));
                        }
                    }
                };
                ProgressDialogHelper.getInstance().show(getActivity());
                UserApi.getJKGWByStaffId(cback, staffId);
                ActionStats.collectEvent("1", "工作台_工作助手");
                break;
            case R.id.WorkFragment_ivUnRead:    // 消息中心入口
                IMMessageManager.getInstance().readMessageAndUpdateSession("PUSH@SYS");
                Navigator.startMailMsg(getActivity(), false);
                ActionStats.collectEvent("1", "工作台_消息中心");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private Subscription subscription;
    private OnIMMessageListener imMessageListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        IMMessageManager.getInstance().removeOnIMMessageListener(imMessageListener);
    }
}
