/*
 * Shows the workbench's task reminder summary as a list in which each row opens the screen for its
 * function code and records a stats event. onResume requests the summary through
 * DoctorServiceRequests.homePageSummary with the taskCallback built in initData. When the code is
 * "SUCCESS", parseTasks replaces taskReminds and showList binds a new adapter and click listener.
 * initView checks that login data exists and splits today's date into its parts.
 */
package com.lorletor.doctor.workbench.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.workbench.adapter.TaskRemindAdapter2;
import com.lorletor.doctor.workbench.bean.TaskRemind;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务提醒
 */
public class TaskRemindFragment extends BaseFragment {

    @ViewId(R.id.lv_list)
    private ListView lvList;

    /**
     * Replaced with a new list on every parse rather than refilled.
     */
    private List<TaskRemind> taskReminds = new ArrayList<TaskRemind>();
    private TaskRemindAdapter2 taskAdapter;
    /**
     * Filled by initView from today's date.
     */
    private String today, day, month, year;


    /**
     * Built in initData and used by the request in onResume.
     */
    private LoadingCallback taskCallback;

    private void showList() {
        // The adapter and click listener are rebuilt on every response, because the list
        // they wrap is a new object each time.
        taskAdapter = new TaskRemindAdapter2(taskReminds, getActivity());

        lvList.setAdapter(taskAdapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A Java switch on a String throws NullPointerException when the value is null, so
                // each row needs a function code; unknown codes do nothing.
                String functionCode = taskReminds.get(position).functionCode;
                switch (functionCode) {

                    // Each case opens its screen and records event "1" with a label. Most go
                    // through Navigator.startTask with a title and the same code as the task type.
                    case "workTask":        // 协同任务列表
                        SynergyNavigator.startTaskMessage(getActivity());
                        ActionStats.collectEvent("1", "工作台列表_协同任务");
                        break;
                    case "appoint":         // 约诊
                        Navigator.startAppointment(context);
                        ActionStats.collectEvent("1", "工作台列表_约诊");
                        break;
                    case "userSchedule":    // 自定义任务
                        Navigator.startTask(context, "自定义任务", "userSchedule");
                        ActionStats.collectEvent("1", "工作台列表_自定义任务");
                        break;
                    case "survey":          // 随访
                        Navigator.startTask(context, "随访", "survey");
                        ActionStats.collectEvent("1", "工作台列表_随访");
                        break;
                    case "testAlert":       // 预警
                        Navigator.startTask(context, "预警", "testAlert");
                        ActionStats.collectEvent("1", "工作台列表_预警");
                        break;
                    case "rounds":          // 查房
                        Navigator.startTask(context, "查房", "rounds");
                        ActionStats.collectEvent("1", "工作台列表_查房");
                        break;
                    case "healthyReport":   // 健康报告
                        Navigator.startTask(context, "健康报告", "healthyReport");
                        ActionStats.collectEvent("1", "工作台列表_健康报告");
                        break;
                    case "healthyPlan":     // 健康计划
                        Navigator.startTask(context, "健康计划", "healthyPlan");
                        ActionStats.collectEvent("1", "工作台列表_健康计划");
                        break;
                    case "archives":        // 建档
                        Navigator.startTask(context, "建档", "archives");
                        ActionStats.collectEvent("1", "工作台列表_建档");
                        break;
                    case "evaluate":        // 评估
                        Navigator.startTask(context, "评估", "evaluate");
                        ActionStats.collectEvent("1", "工作台列表_评估");
                        break;
                    default:
                        break;
                }

            }
        });
    }

    @Override
    protected void initView() {
        // Without user info a toast is shown and login is opened; the method still goes on to the
        // date code. onResume returns early in that state, so no request is sent.
        if (userInfo == null) {
            ToastUtil.show("登录异常");
            Navigator.redirectToLogin(getActivity());
        }
        try {
            // Today's date is formatted as yyyy-MM-dd, split on '-' into year, month and day, and
            // joined back in the same form. Any failure is only logged.
            today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            year = today.split("-")[0];
            month = today.split("-")[1];
            day = today.split("-")[2];
            today = year + "-" + month + "-" + day;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {
        taskCallback = new LoadingCallback() {
            @Override
            public void onError(
                    String errorCode, String message
            ) {

            }

            @Override
            public void onError(
                    String response, String code, String codeInfo
            ) {
                // The response comes through the three-argument onError and is parsed only when
                // code equals "SUCCESS". The two-argument onError ignores failures.
                if ("SUCCESS".equals(code)) {
                    parseTasks(response);
                }

            }
        };

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.listview;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    protected void parseTasks(
            String response
    ) {
        // The field is replaced rather than refilled. A new adapter is needed each time, and a
        // null result is bound as an empty list.
        taskReminds = JsonUtils.fromJson(response, new TypeReference<ArrayList<TaskRemind>>() {});

        if (taskReminds == null) {
            taskReminds = new ArrayList<TaskRemind>();
        }
        showList();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (userInfo == null) {
            return;
        }
        // The summary is requested on every resume. userId is sent as a string made by
        // concatenating it with an empty string.
        DoctorServiceRequests.homePageSummary(taskCallback, userInfo.staff.staffId, "" + userInfo.staff.userId);
    }
}
