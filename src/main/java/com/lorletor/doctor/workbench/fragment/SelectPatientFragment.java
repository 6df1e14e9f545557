/*
 * Lets the user pick patients from a grouped, expandable list or through an autocomplete search,
 * and shows the picks as a horizontal row of avatars. selectedPatients holds the selection; the
 * group adapter's listener, the search dropdown, the delete key and taps on avatars all change it.
 * notifySelectionChanged redraws the avatar row and hands the list to an optional
 * SelectionListener. parseGroups fills the group adapter and the search source allPatients from
 * the staff patient service response. initViews and parseGroups use groupAdapter, selectedAdapter
 * and searchAdapter, which initData creates.
 */
package com.lorletor.doctor.workbench.fragment;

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

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.synergy.base.BaseFragment;
import com.lorletor.doctor.synergy.model.PatientGroup;
import com.lorletor.doctor.synergy.task.fragment.adapter.PatientAdapter;
import com.lorletor.doctor.synergy.task.fragment.adapter.PatientSelectAdapter;
import com.lorletor.doctor.widget.RoundImageView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class SelectPatientFragment extends BaseFragment {

    @ViewId(R.id.FragmentSelectPatient_elvPatient)
    private PinnedHeaderExpandableListView elvPatient;  //病人列表
    @ViewId(R.id.FragmentSelectPatient_recyclerView)
    private RecyclerView recyclerView;  //已选病人
    @ViewId(R.id.FragmentSelectPatient_acTvPatient)
    private AutoCompleteTextView acTvPatient;   //病人搜索
    @ViewId(R.id.FragmentSelectPatient_llSelectPatient)
    private LinearLayout llSelectPatient;   //手工选择病人主view

    private SelectedPatientAdapter selectedAdapter;     //已选病人数据适配器
    private PatientAdapter searchAdapter;   //搜索适配器
    private PatientSelectAdapter groupAdapter;  //病人分组适配器

    //是否单选
    private boolean singleSelect = false;
    //选择的病人
    private List<PatientGroup.Patient> selectedPatients = new ArrayList<PatientGroup.Patient>();
    //所有病人
    private List<PatientGroup.Patient> allPatients = new ArrayList<PatientGroup.Patient>();

    //选择改变监听器
    private SelectionListener selectionListener;
    /**
     * The last parsed response; it stays as it was when a parse yields null.
     */
    private List<PatientGroup> patientGroups;
    /**
     * Passed to the SelectionListener as its requestCode.
     */
    private int position;   //下标

    /**
     * The listener receives the selectedPatients field itself rather than a copy, so later changes
     * show up in the same list.
     */
    public interface SelectionListener {
        public void onSelectionChanged(
                int requestCode, List<PatientGroup.Patient> selected
        );
    }

    @Override
    protected int getLayoutResId(
    ) {
        return R.layout.fragment_select_patient;
    }

    @Override
    protected void initData(
    ) {
        searchAdapter = new PatientAdapter();
        searchAdapter.setItems(allPatients);
        // The dropdown spans the full display width in pixels.
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        acTvPatient.setDropDownWidth(screenWidth);  //设置显示的搜索栏宽度
        // Suggestions appear after a single typed character.
        acTvPatient.setThreshold(1);
        acTvPatient.setAdapter(searchAdapter);
        //搜索病人点击删除按钮可删除已选项
        acTvPatient.setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(
                            View v, int keyCode, KeyEvent event
                    ) {
                        boolean consumed = false;
                        //处理删除事件
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL
                                && TextUtils.isEmpty(acTvPatient.getText()) && !selectedPatients.isEmpty()) {
                            removeSelected(selectedPatients.size() - 1);
                            consumed = true;
                        }
                        return consumed;
                    }
                }
        );
        //实现自动完成文本框的监听,对选定项所执行的操作
        acTvPatient.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view, int position, long id
                    ) {
                        acTvPatient.setText("");
                        // The patient is taken from the dropdown at the clicked position, so the
                        // filtered suggestions map to the right patient. The contains check keeps
                        // a patient from being added twice.
                        PatientGroup.Patient patient = (PatientGroup.Patient) parent.getItemAtPosition(position);
                        if (!selectedPatients.contains(patient)) {
                            selectedPatients.add(patient);
                            // The patient is also checked in the group list, so both views show
                            // the same selection.
                            groupAdapter.checkPatient(patient);
                            notifySelectionChanged();
                        }
                    }
                }
        );

        //病人分组列表头部
        View header = LayoutInflater.from(getContext()).inflate(R.layout.listview_select_person_group, null);
        elvPatient.setHeaderView(header, false);
        groupAdapter = new PatientSelectAdapter();
        elvPatient.setAdapter(groupAdapter);
        groupAdapter.setSelectListener(
                new PatientSelectAdapter.PatientSelectListener() {
                    @Override
                    public void onSelectChanged(boolean checked, PatientGroup.Patient patient) {
                        // In single-select mode the list is cleared first, so at most one patient
                        // remains. Example: with A selected, checking B leaves [B], and unchecking
                        // B leaves [].
                        if (singleSelect) {
                            selectedPatients.clear();
                            if (checked && !selectedPatients.contains(patient)) {
                                selectedPatients.add(patient);
                            }
                            notifySelectionChanged();
                        } else {
                            // In multi-select mode the contains checks make adding and removing
                            // idempotent. Only a real change notifies and resizes the avatar row.
                            if (checked) {
                                //将选择的病人添加到列表
                                if (!selectedPatients.contains(patient)) {
                                    selectedPatients.add(patient);
                                    notifySelectionChanged();
                                    updateRecyclerWidth();
                                }
                            } else {
                                //移除病人
                                if (selectedPatients.contains(patient)) {
                                    selectedPatients.remove(patient);
                                    notifySelectionChanged();
                                    updateRecyclerWidth();
                                }
                            }
                        }
                    }
                }
        );

        //已选病人列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The picked patients scroll sideways as one row of avatars.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        selectedAdapter = new SelectedPatientAdapter();
        recyclerView.setAdapter(selectedAdapter);
        //组头不响应点击事件
        elvPatient.setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(
                            ExpandableListView parent, View v, int groupPosition, long id
                    ) {
                        // Returning true consumes group taps, so groups cannot be collapsed by
                        // tapping and stay expanded.
                        return true;
                    }
                }
        );
    }

    @Override
    protected void initViews(
    ) {
        // 获取患者列表
        LoadingCallback taskCallback = new LoadingCallback(context) {
            @Override
            public void onError(
                    String errorCode, String message
            ) {

            }

            @Override
            public void onError(
                    String response, String code, String codeInfo
            ) {
                // The three-argument onError is where the response arrives; it is parsed only when
                // code equals "SUCCESS". The two-argument onError ignores failures.
                if ("SUCCESS".equals(code)) {
                    parseGroups(response);
                }
            }
        };
        if (currentUser != null) {
            // The request is sent only when a user is signed in, using that user's staffId.
            PatientApi.getStaffPatientService(taskCallback, currentUser.staff.staffId);
        }
        //默认展开所有分组
        for (int i = 0, n = groupAdapter.getGroupCount(); i < n; i++) {
            elvPatient.expandGroup(i);
        }

        updateRecyclerWidth();
    }

    private void parseGroups(
            String response
    ) {
        // fastjson reads the response as a JSON array of PatientGroup; a null result leaves the
        // adapters unchanged.
        patientGroups = com.alibaba.fastjson.JSON.parseArray(
                response, PatientGroup.class
        );
        if (patientGroups != null) {
            groupAdapter.setPatientGroups(patientGroups);
            for (int i = 0, n = groupAdapter.getGroupCount(); i < n; i++) {
                elvPatient.expandGroup(i);
            }

            // allPatients is refilled in place rather than replaced, so the list the search
            // adapter was given in initData stays the same object.
            allPatients.clear();
            for (PatientGroup group : patientGroups) {
                // Null groups and groups without users are skipped. A patient listed in two groups
                // is added twice.
                if (group != null && group.getUsers() != null && group.getUsers().size() > 0) {
                    allPatients.addAll(group.getUsers());
                }
            }
            searchAdapter.setItems(allPatients);
        }
    }

    private void updateRecyclerWidth(
    ) {
        // Above five picks the row is fixed at five avatar widths, so it scrolls instead of
        // growing; at five or fewer it wraps its content. Example: seven picks with a 48 px avatar
        // give a 240 px row.
        if (selectedAdapter.getItemCount() > 5) {
            View view = LayoutInflater.from(context).inflate(R.layout.listview_image, null);
            RoundImageView niv = (RoundImageView) view.findViewById(R.id.ListViewImage_niv);
            niv.setImageResource(R.drawable.icon_default);
            // measure(0, 0) passes UNSPECIFIED in both directions, so the inflated avatar reports
            // its natural width.
            view.measure(0, 0);
            int width = view.getMeasuredWidth();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.width = width * 5;
            recyclerView.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(lp);
        }

        // The Handler is bound to the calling thread's looper. The scroll to the newest avatar
        // runs 500 ms later, after this call returns and the new width has been queued.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(selectedAdapter.getItemCount() - 1);
                    }
                }, 500
        );
    }

    //已选患者列表
    public class SelectedPatientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount(
        ) {
            // The count reads selectedPatients directly, so any change to that list needs
            // notifyDataSetChanged before the row is redrawn.
            return selectedPatients.size();
        }

        @Override
        public void onBindViewHolder(
                RecyclerView.ViewHolder holder, final int position
        ) {
            //点击头像移除已选病人
            AvatarHolder h = (AvatarHolder) holder;
            // The launcher icon is set first and then replaced by the image loaded from the
            // patient's URL; the holder sets the placeholder and error images.
            h.avatar.setImageResource(R.mipmap.ic_launcher);
            h.avatar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(
                                View v
                        ) {
                            // Removes by the position captured when this row was bound.
                            removeSelected(position);
                        }
                    }
            );
            h.avatar.setAvatarUrlUserHead(selectedPatients.get(position).getImgUrl());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType
        ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_image, null);
            return new AvatarHolder(view);
        }

        private class AvatarHolder extends RecyclerView.ViewHolder {
            public RoundImageView avatar;

            public AvatarHolder(View v) {
                super(v);
                avatar = (RoundImageView) v.findViewById(R.id.ListViewImage_niv);
                avatar.setPlaceholderId(R.drawable.icon_user_head_80);
                avatar.setErrorId(R.drawable.icon_user_head_80);
            }
        }
    }

    //移除已选病人
    private void removeSelected(
            int position
    ) {
        // The patient is looked up by index, then removed by object and unchecked in the group
        // list. An index outside the list throws IndexOutOfBoundsException.
        PatientGroup.Patient patient = selectedPatients.get(position);
        selectedPatients.remove(patient);
        groupAdapter.removePatient(patient);
        selectedAdapter.notifyDataSetChanged();
        updateRecyclerWidth();
    }

    public void notifySelectionChanged(
    ) {
        selectedAdapter.notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(position, selectedPatients);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
