/*
 * Lets the user pick one or more care groups built from the cached patient list and returns them
 * to the caller as JSON. initData reads the patients from PatientFilterCache on an IO thread, then
 * fillGroups on the main thread groups them by team and restores any choices passed in through the
 * "group" extra. selectedGroups is shared by the activity and GroupSelectAdapter. Row taps, the
 * select-all box and the restore all change it and refresh the "下一步(n)" count. Finishing converts
 * the selection to CareUser objects under the "groups" extra with RESULT_OK.
 */
package com.lorletor.doctor.workbench;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.model.CareUser;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.model.PatientFilteGroup;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.AvatarView;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SelectCareGroupActivity extends BaseActivity {


    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewId(R.id.tv_finish)
    private TextView tvNext;
    @ViewId(R.id.cb_select_all)
    private CheckBox cbSelectAll;

    private ArrayList<PatientFilteGroup> groups;
    private GroupSelectAdapter adapter;

    /**
     * Holds the chosen groups. Row checkboxes are set from its contains(), and its size drives the
     * button count and the select-all box.
     */
    private List<PatientFilteGroup> selectedGroups = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_select_care_group;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        headBar.setTitle("选择群组");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        cbSelectAll.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    /**
     * Groups patients by teamName, not teamId, so two teams sharing a name become one group. That
     * group keeps the teamId of the first patient seen. Group order comes from HashMap iteration,
     * not patient order.
     */
    private void fillGroups(List<PatientWithFilte> patients) {
        Map<String, PatientFilteGroup> groupMap = new HashMap<>();
        for (PatientWithFilte p : patients) {
            String groupName = p.teamName;
            String groupId = p.teamId;
            PatientFilteGroup group = groupMap.get(groupName);
            if (group != null) {
                // A group built below always has a list, so this branch only matters for groups
                // made elsewhere.
                if (group.users == null) {
                    List<PatientWithFilte> list = new ArrayList<>();
                    list.add(p);
                    group.users = list;
                } else {
                    group.users.add(p);
                }
            } else {
                PatientFilteGroup g = new PatientFilteGroup();
                List<PatientWithFilte> list = new ArrayList<>();
                list.add(p);
                g.teamName = groupName;
                g.teamId = groupId;
                g.users = list;
                groupMap.put(groupName, g);
            }
        }
        groups = new ArrayList<>(groupMap.values());
        recyclerView.setAdapter(adapter = new GroupSelectAdapter(groups));
        // Prior choices arrive as CareUser JSON, with userId and userName standing for teamId and
        // teamName. Each becomes a new group object added to selectedGroups.
        List<CareUser> careUsers = TTJSONUtil.convertJsonToObj(getIntent().getStringExtra("group"),
                new TypeReference<ArrayList<CareUser>>() {
                });
        if (careUsers != null && careUsers.size() > 0) {
            for(CareUser careUser : careUsers){
                PatientFilteGroup group = new PatientFilteGroup();
                group.teamId = careUser.userId;
                group.teamName = careUser.userName;
                selectedGroups.add(group);
            }
            adapter.notifyDataSetChanged();
            tvNext.setText("下一步(" + selectedGroups.size() + ")");
            // For example, three restored choices and three groups check the select-all box.
            cbSelectAll.setChecked(selectedGroups.size() == adapter.getItemCount());
        }
    }

    @Override
    protected void initData() {
        ProgressDialogHelper.getInstance().show(this);
        // The cache read runs off the main thread, and fillGroups, which touches views, runs back
        // on the main thread. A null list leaves the screen empty with the dialog dismissed.
        rx.Observable.just(1).map(new Func1<Integer, List<PatientWithFilte>>() {
            @Override
            public List<PatientWithFilte> call(Integer o) {
                return PatientFilterCache.getInstance().getPatients();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<PatientWithFilte>>() {
            @Override
            public void call(List<PatientWithFilte> patients) {
                ProgressDialogHelper.getInstance().dismiss();
                if (patients != null) {
                    fillGroups(patients);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click has already toggled the box, so isChecked() is the new state. Before groups
        // load, the click is undone and nothing changes.
        if (v == cbSelectAll) {
            if (adapter == null || groups == null) {
                cbSelectAll.setChecked(false);
                return;
            }
            if (!cbSelectAll.isChecked()) {
                selectedGroups.clear();
                adapter.notifyDataSetChanged();
            } else {
                // Clearing first keeps groups from being added twice when some were already
                // selected.
                selectedGroups.clear();
                for (PatientFilteGroup group : groups) {
                    selectedGroups.add(group);
                }
                adapter.notifyDataSetChanged();
            }
            tvNext.setText("下一步(" + selectedGroups.size() + ")");
        } else if (v == tvNext) {
            // Each selected group is sent back as a CareUser, with teamId as userId and teamName
            // as userName. An empty selection shows a toast and keeps the screen open.
            if (selectedGroups != null && selectedGroups.size() > 0) {
                Intent data = new Intent();
                List<CareUser> list = new ArrayList<>();
                for(PatientFilteGroup group : selectedGroups){
                    CareUser careUser = new CareUser();
                    careUser.userId = group.teamId;
                    careUser.userName = group.teamName;
                    list.add(careUser);
                }
                String json = TTJSONUtil.convertObjToJson(list);
                data.putExtra("groups", json);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                ToastUtil.show("请至少选择一个群组");
            }
        }
    }

    class GroupSelectAdapter extends RecyclerView.Adapter {

        ArrayList<PatientFilteGroup> groups;

        public GroupSelectAdapter(ArrayList<PatientFilteGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            bindGroup(groupHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public GroupViewHolder createItemView(ViewGroup parent, int type) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_care_group_select, parent, false);
            return new GroupViewHolder(view);
        }

        /**
         * Shows the team name, member count and checked state. fillGroups gives every group a
         * non-null users list, which the count depends on.
         */
        public void bindGroup(final GroupViewHolder holder, final int position) {
            final PatientFilteGroup group = groups.get(position);
            holder.avatar.setName(group.teamName);
            holder.tvName.setText(group.teamName);
            holder.tvNum.setText(group.users.size() + "");
            holder.checkBox.setChecked(selectedGroups.contains(group));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this group in the shared selection and rebinds only this row. The
                    // select-all box and the button count are then brought in line, e.g. selecting
                    // the last of 4 groups checks select-all.
                    if (selectedGroups.contains(group)) {
                        selectedGroups.remove(group);
                    } else {
                        selectedGroups.add(group);
                    }
                    notifyItemChanged(position);
                    cbSelectAll.setChecked(selectedGroups.size() == GroupSelectAdapter.this.getItemCount());
                    tvNext.setText("下一步(" + selectedGroups.size() + ")");
                }
            });
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {

            CheckBox checkBox;
            AvatarView avatar;
            TextView tvName;
            TextView tvNum;

            public GroupViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
                avatar = (AvatarView) itemView.findViewById(R.id.iv_icon);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            }
        }

    }
}
