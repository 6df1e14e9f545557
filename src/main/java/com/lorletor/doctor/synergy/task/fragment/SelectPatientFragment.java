/*
 * Lets the user pick patients, grouped by team, for one assigned staff member. It uses the same
 * pattern: a pinned-header expandable list, an autocomplete search over a flat candidate list, and
 * a horizontal avatar row backed by selectedList. Unlike the staff picker, setData copies the
 * given patients into selectedList, single-select also applies to search picks, an uncheck finds
 * the entry by user id, and updateRecyclerWidth also toggles the search icon. setAssignedStaff
 * must be called before initViews, reload or showing the fragment, because without it nothing is
 * fetched.
 */
package com.lorletor.doctor.synergy.task.fragment;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.synergy.base.BaseFragment;
import com.lorletor.doctor.synergy.model.AssignGroup;
import com.lorletor.doctor.synergy.model.PatientGroup;
import com.lorletor.doctor.synergy.task.fragment.adapter.PatientAdapter;
import com.lorletor.doctor.synergy.task.fragment.adapter.PatientSelectAdapter;
import com.lorletor.doctor.widget.RoundImageView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class SelectPatientFragment extends BaseFragment {

    @ViewId(R.id.FragmentSelectPatient_recyclerView)
    private RecyclerView recyclerView;
    @ViewId(R.id.FragmentSelectPatient_llSelectPatient)
    private LinearLayout llSelectPatient;
    @ViewId(R.id.FragmentSelectPatient_elvPatient)
    private PinnedHeaderExpandableListView elvPatient;
    @ViewId(R.id.FragmentSelectPatient_acTvPatient)
    private AutoCompleteTextView acTvPatient;

    /**
     * Holds the ticked state in the group list; checkPatient, removePatient and clearSelection
     * keep it in step with selectedList.
     */
    private PatientSelectAdapter groupAdapter;
    private PatientSelectedAdapter selectedAdapter;
    private PatientAdapter searchAdapter;

    private int type;
    private boolean singleSelect = false;
    /**
     * Stays null until loadGroups parses a fetched array.
     */
    private List<PatientGroup> groups;
    private OnPatientSelectListener listener;
    /**
     * The staff member whose team patients are loaded; while it is null no fetch happens and
     * onHiddenChanged does nothing.
     */
    private AssignGroup.Assign assignedStaff;
    /**
     * Kept in pick order; the delete key removes its last entry, and the avatar row shows it in
     * this order.
     */
    private List<PatientGroup.Patient> selectedList = new ArrayList<>();
    /**
     * Flat list of every patient across the loaded groups, handed to the search adapter.
     */
    private List<PatientGroup.Patient> candidateList = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_select_patient;
    }

    @Override
    protected void initViews()  {

        if (assignedStaff != null) {
            // The staff id is turned into a string by concatenation; errors are ignored and only a
            // JSON array is parsed.
            TaskApi.getOrgTeamPatientByStaffId(new LoadingCallback() {
                @Override
                public void onError(String errorCode, String message) {}

                @Override
                public void onSuccess(String result, String code, String message) {
                    if (JsonUtils.isJsonArray(result))
                        loadGroups(result);
                }
            }, assignedStaff.getStaffId() + "");
        }

        // Also sets the search icon, and tolerates selectedAdapter being null.
        updateRecyclerWidth();
    }

    @Override
    protected void initData() {
        searchAdapter = new PatientAdapter();
        searchAdapter.replaceItems(candidateList);

        // AutoCompleteTextView
        // 设置下拉菜单宽度
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        acTvPatient.setDropDownWidth(width);
        acTvPatient.setThreshold(1);
        acTvPatient.setAdapter(searchAdapter);
        // Backspace in an empty box removes the last picked patient and consumes the key;
        // otherwise the key is left to the box.
        acTvPatient.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                boolean handled = false;

                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && i == KeyEvent.KEYCODE_DEL
                        && TextUtils.isEmpty(acTvPatient.getText())
                        && !selectedList.isEmpty()) {
                    removeSelected(selectedList.size() - 1);
                    handled = true;
                }

                return handled;
            }
        });
        acTvPatient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hides the keyboard once a suggestion is chosen, then clears the text for the
                // next search.
                AppUtils.hideKeyboard(getActivity());
                acTvPatient.setText("");

                // The patient is looked up through searchAdapter by the clicked dropdown position.
                PatientGroup.Patient patient = searchAdapter.getPatient(i);
                // In single mode both the list and the group ticks are cleared, so this pick
                // replaces the previous one.
                if (singleSelect) {
                    selectedList.clear();
                    groupAdapter.clearSelection();
                }
                if (!selectedList.contains(patient)) {
                    selectedList.add(patient);

                    groupAdapter.checkPatient(patient);
                    notifySelectChanged();
                }
            }
        });

        // 分组
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.listview_select_person_group, null);
        elvPatient.setHeaderView(headView, false);

        groupAdapter = new PatientSelectAdapter();
        elvPatient.setAdapter(groupAdapter);
        groupAdapter.setSelectListener(new PatientSelectAdapter.PatientSelectListener() {
            @Override
            public void onSelectChanged(boolean checked, PatientGroup.Patient patient) {
                // Set to the selected entry that matches the unchecked patient, if any.
                PatientGroup.Patient other = null;
                if (singleSelect) {
                    selectedList.clear();
                    if (checked && !selectedList.contains(patient)) {
                        selectedList.add(patient);
                    }
                    notifySelectChanged();
                } else {
                    if (checked) {
                        if (!selectedList.contains(patient)) {
                            selectedList.add(patient);
                            notifySelectChanged();
                            updateRecyclerWidth();
                        }
                    } else {
                        // 按用户 id 查找已选中的同一患者
                        for (PatientGroup.Patient pa : selectedList) {
                            if (TextUtils.equals(pa.getUserId(), patient.getUserId())) {
                                other = pa;
                                break;
                            }
                        }
                        if (other != null) {
                            selectedList.remove(other);
                            notifySelectChanged();
                            updateRecyclerWidth();
                        }
                    }
                }
            }
        });

        // 选中成员列表
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        selectedAdapter = new PatientSelectedAdapter();
        recyclerView.setAdapter(selectedAdapter);

        // 分组点击事件 - 拦截
        elvPatient.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Defaults to multi-select.
     */
    public void setData(int type, List<PatientGroup.Patient> persons) {
        setData(type, persons, false);
    }

    /**
     * Replaces the selection with the given patients, clears all group ticks, ticks each patient,
     * sets the mode and then notifies. Null or empty input leaves nothing selected.
     */
    public void setData(int type, List<PatientGroup.Patient> list, boolean singleSelect) {
        this.type = type;
        this.singleSelect = singleSelect;
        selectedList.clear();

        if (list != null && !list.isEmpty()) {
            selectedList.addAll(list);
        }
        // 选中
        groupAdapter.clearSelection();
        for (PatientGroup.Patient person : selectedList) {
            //选中指定人员
            groupAdapter.checkPatient(person);
        }
        groupAdapter.setSingleChoice(singleSelect);
        notifySelectChanged();
    }

    public void setAssignedStaff(AssignGroup.Assign assigned) {
        this.assignedStaff = assigned;
    }

    public void setOnPatientSelectListener(OnPatientSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the patient groups again for the current assignedStaff.
     */
    public void reload() {
        initViews();
    }

    /**
     * Besides refreshing the row and reporting the live list, this also updates the row width and
     * the search icon.
     */
    public void notifySelectChanged() {
        selectedAdapter.notifyDataSetChanged();
        if (listener != null) listener.onSelectChanged(type, selectedList);
        updateRecyclerWidth();
    }

    /**
     * Returns null until a load succeeds; the returned list is the fragment's own.
     */
    public List<PatientGroup> getGroups() {
        return groups;
    }

    public List<PatientGroup.Patient> getSelected() {
        return selectedList;
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        // Runs only when the fragment is shown again and a staff member is set. Cached groups are
        // reapplied, otherwise they are fetched.
        if (!visible && assignedStaff != null) {
            if (groups != null && !groups.isEmpty()) {
                groupAdapter.setPatientGroups(groups);
                // 展开分组
                for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                    elvPatient.expandGroup(i);
                }
            } else {
                initViews();
            }
        }
    }

    /* private Methods */

    private void loadGroups(String json) {
        // If fastjson returns null, the previous groups and candidates stay as they are.
        groups = JSON.parseArray(json, PatientGroup.class);
        if (groups != null) {
            groupAdapter.setPatientGroups(groups);
            // 展开分组
            for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                elvPatient.expandGroup(i);
            }

            // Rebuilt from scratch on each load; null groups and groups without users are skipped.
            candidateList.clear();
            // 取出人员列表
            for (PatientGroup group : groups) {
                if (group != null && group.getUsers() != null
                        && group.getUsers().size() > 0) {
                    candidateList.addAll(group.getUsers());
                }
            }
            searchAdapter.replaceItems(candidateList);
        }
    }

    private void removeSelected(int position) {
        // Looks the entry up by position, removes it by object, and unticks it in the group list.
        PatientGroup.Patient selected = selectedList.get(position);
        selectedList.remove(selected);
        groupAdapter.removePatient(selected);
        notifySelectChanged();
        updateRecyclerWidth();

    }

    private void updateRecyclerWidth() {
        // The search icon shows only while nothing is selected. setCompoundDrawables does not size
        // drawables, so the bounds are set first.
        if (selectedAdapter != null && selectedAdapter.getItemCount() > 0) {
            acTvPatient.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_search);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            acTvPatient.setCompoundDrawables(drawable, null, null, null);
        }
        // With more than 5 picks, the width is fixed at five measured item widths so the row
        // scrolls; otherwise it wraps. The throwaway item gets the same placeholder as real items
        // so its measured width matches them.
        if (selectedAdapter != null && selectedAdapter.getItemCount() > 5) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.listview_image, null);
            RoundImageView avatar = (RoundImageView) itemView.findViewById(R.id.ListViewImage_niv);
            avatar.setImageResource(R.drawable.icon_user_head_80);
            avatar.setPlaceholderId(R.drawable.icon_user_head_80);
            avatar.setErrorId(R.drawable.icon_user_head_80);
            itemView.measure(0, 0);
            int width = itemView.getMeasuredWidth();
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.width = width * 5;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(params);
        }
        // After 100 ms the row scrolls to the newest avatar and is rebound once layout has caught
        // up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(selectedAdapter.getItemCount() - 1);
                selectedAdapter.notifyDataSetChanged();
            }
        }, 100);
    }

    /**
     * Shows one avatar per selected patient; tapping an avatar removes that patient, and positions
     * are rebound after each removal.
     */
    public class PatientSelectedAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.listview_image, null);
            return new PatientImageHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PatientImageHolder imageHolder = (PatientImageHolder) holder;
            imageHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeSelected(position);
                }
            });
            imageHolder.avatar.setAvatarUrlUserHead(selectedList.get(position).getImgUrl());
        }

        @Override
        public int getItemCount() {
            return selectedList.size();
        }

        private class PatientImageHolder extends RecyclerView.ViewHolder {

            public RoundImageView avatar;

            public PatientImageHolder(View itemView) {
                super(itemView);

                avatar = (RoundImageView) itemView.findViewById(R.id.ListViewImage_niv);
                // Patients without a loadable image URL show the default head icon.
                avatar.setPlaceholderId(R.drawable.icon_user_head_80);
                avatar.setErrorId(R.drawable.icon_user_head_80);
            }
        }
    }

    /* public interface */

    public interface OnPatientSelectListener {
        // 选择改变
        void onSelectChanged(int type, List<PatientGroup.Patient> patients);
    }

}
