/*
 * Menu for collaboration tasks: it shows a count for each personal task category plus a list of
 * teams, and opens the task list for a chosen category or team. initView chains two requests.
 * getStaffTeams returns the teams, whose ids are joined into a comma-separated string.
 * getTaskTypeCounts then takes that string and returns both the category counts (baseGroup) and
 * the team rows (teamGroup). onRestart runs initView again, so the numbers refresh when the screen
 * is reopened.
 */
package com.lorletor.doctor.synergy.task.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.synergy.model.AssignGroup;
import com.lorletor.doctor.synergy.model.TaskGroupStatistic;
import com.lorletor.doctor.synergy.model.Team;
import com.lorletor.doctor.widget.NoScrollListView;

import java.util.List;

public class TaskMenuActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    @ViewId(R.id.lv_service_group)
    private NoScrollListView listView;
    @ViewId(R.id.ViewHeadBar_ivLeft)
    private ImageView ivBack;
    @ViewId(R.id.iv_add)
    private ImageView ivAdd;
    @ViewId(R.id.tv_num_naozhaong)
    private TextView tvNumNaoZhong;
    @ViewId(R.id.tv_num_todo)
    private TextView tvNumTodo;
    @ViewId(R.id.tv_num_reject)
    private TextView tvNumReject;
    @ViewId(R.id.tv_num_send)
    private TextView tvNumSend;
    @ViewId(R.id.tv_num_done)
    private TextView tvNumDone;

    /**
     * Filled from the teamGroup array and attached to listView each time the counts arrive.
     */
    private TeamMenuAdapter teamAdapter = new TeamMenuAdapter();
    /**
     * Comma-separated team ids from getStaffTeams, sent with the count request.
     */
    private String teamIds;

    /**
     * Each of these five handlers opens the task list with a fixed tab index (6, 2, 3, 4 or 5),
     * matching the cases of TaskListActivity.loadTab.
     */
    public void naoZhong(View view) {
        SynergyNavigator.startTaskListByTab(TaskMenuActivity.this, 6);
    }

    public void todoTask(View view) {
        SynergyNavigator.startTaskListByTab(TaskMenuActivity.this, 2);
    }

    public void rejectTask(View view) {
        SynergyNavigator.startTaskListByTab(TaskMenuActivity.this, 3);
    }

    public void sendTask(View view) {
        SynergyNavigator.startTaskListByTab(TaskMenuActivity.this, 4);
    }

    public void doneTask(View view) {
        SynergyNavigator.startTaskListByTab(TaskMenuActivity.this, 5);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_task_menu;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        // Both error callbacks are empty, so a failed request leaves the counts and team list as
        // they were.
        TaskApi.getStaffTeams(new LoadingCallback() {
            @Override
            public void onError(String tag, String errorNos) {

            }

            @Override
            public void onSuccess(String data, String status, String message) {
                // Data that is not a JSON array ends the chain here, and no count request is made.
                if (JsonUtils.isJsonArray(data)) {
                    List<AssignGroup> list = JSON.parseArray(data, AssignGroup.class);
                    if (list != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i=0; i<list.size(); i++) {
                            sb.append(list.get(i).getTeamId()).append(",");
                        }
                        // drop the trailing separator
                        if (sb.length() > 0 && sb.lastIndexOf(",") == sb.length() - 1) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        // With team ids 7 and 9 the builder holds "7,9," and teamIds becomes
                        // "7,9"; an empty list gives an empty string.
                        teamIds = sb.toString();

                        TaskApi.getTaskTypeCounts(new LoadingCallback() {
                            @Override
                            public void onError(String tag, String errorNos) {

                            }

                            @Override
                            public void onSuccess(String data, String status, String message) {
                                // Only a SUCCESS status updates the screen.
                                if ("SUCCESS".equalsIgnoreCase(status)) {
                                    String baseGroup = JsonUtils.getJsonString(data, "baseGroup");
                                    List<TaskGroupStatistic> statistics = JSON.parseArray(baseGroup, TaskGroupStatistic.class);
                                    // Each statistic sets the label for its tabInd. Indexes
                                    // outside 2 to 6 are ignored, and a label with no matching
                                    // entry keeps its old text.
                                    for (TaskGroupStatistic statistic : statistics) {
                                        if (statistic.getTabInd() == 2) {
                                            tvNumTodo.setText(statistic.getCount() + "");
                                        } else if (statistic.getTabInd() == 3) {
                                            tvNumReject.setText(statistic.getCount() + "");
                                        } else if (statistic.getTabInd() == 4) {
                                            tvNumSend.setText(statistic.getCount() + "");
                                        } else if (statistic.getTabInd() == 5) {
                                            tvNumDone.setText(statistic.getCount() + "");
                                        } else if (statistic.getTabInd() == 6) {
                                            tvNumNaoZhong.setText(statistic.getCount() + "");
                                        }
                                    }
                                    String teamGroup = JsonUtils.getJsonString(data, "teamGroup");
                                    List<Team> teams = JSON.parseArray(teamGroup, Team.class);
                                    // The adapter is attached again on every refresh.
                                    teamAdapter.replaceItems(teams);
                                    listView.setAdapter(teamAdapter);
                                }
                            }
                        }, userInfo.user.userId + "", teamIds);
                    }
                }
            }
        }, userId, "1");

    }

    @Override
    protected void initData() {
        // The back and add images go through onClick, and list rows through onItemClick.
        ivBack.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivAdd) {
            // A null task opens the new-task screen with nothing to edit, unlike
            // TaskListActivity's modify action, which passes a task.
            SynergyNavigator.startTaskNew(TaskMenuActivity.this.currentActivity, null);
        } else if (v == ivBack) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Team gp = (Team) teamAdapter.getItem(position);
        // Team rows open the list on tab 1, passing the team's id and name, which TaskListActivity
        // reads for its request and title.
        SynergyNavigator.startTaskList(TaskMenuActivity.this, 1, gp.getTeamId(), gp.getTeamName());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Running initView again repeats both requests, so the counts reflect changes made on
        // other screens.
        initView();
    }

    class TeamMenuAdapter extends BaseListAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_menu, parent, false);
                holder = new ViewHolder();
                holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                // The count view is stored as the row's tag and the name view as the count view's
                // tag. The else branch reads them back in that order, so both sides must change
                // together.
                holder.tvNum.setTag(holder.tvName);
                convertView.setTag(holder.tvNum);
            } else {
                // the row keeps the count view as tag, which in turn keeps the name view
                holder = new ViewHolder();
                holder.tvNum = (TextView) convertView.getTag();
                holder.tvName = (TextView) holder.tvNum.getTag();
            }
            Team gp = (Team) this.getItem(position);
            // Shows done over total; for example, 3 done out of 10 gives 3/10.
            holder.tvNum.setText(gp.getDoneCount() + "/" + gp.getAllCount());
            holder.tvName.setText(gp.getTeamName());
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            TextView tvNum;
        }
    }

}
