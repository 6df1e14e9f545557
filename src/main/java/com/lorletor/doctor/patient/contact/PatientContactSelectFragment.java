/*
 * Lets the user pick patients, up to a limit, from one list that can be shown three ways: grouped
 * by team, as an alphabetical index, or grouped by payment type. Patient lists arrive either from
 * a cache read in initData or from PatientListHolder events on the RxBus. Each list goes through
 * setUsers, which builds the groups and fills three adapters. All three adapters share the one
 * selectedUsers set, and every toggle ends in refreshSelection so the views, the select-all box
 * and the count on the finish button stay in step. Typing in the search box swaps in a filtered
 * list after a short delay, and the finish button hands control to an OnFinishListener.
 */
package com.lorletor.doctor.patient.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.adapter.CheckablePatientAdapter;
import com.lorletor.doctor.patient.adapter.CheckablePatientAdapter2;
import com.lorletor.doctor.patient.adapter.PatientExpandableAdapter;
import com.lorletor.doctor.patient.adapter.PatientIndexAdapter2;
import com.lorletor.doctor.patient.adapter.SelectablePatientAdapter;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.model.PatientFilteGroup;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.ListDividerDecoration;
import com.lorletor.doctor.widget.indexableLayout.IndexableAdapter;
import com.lorletor.doctor.widget.indexableLayout.IndexableLayout;
import com.lorletor.doctor.widget.indexableLayout.PinyinUtil;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PatientContactSelectFragment extends BaseFragment implements TextWatcher, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, CheckablePatientAdapter.OnGroupCheckListener, SelectablePatientAdapter.SelectionListener,
        PinnedHeaderExpandableListView.OnHeaderClickListener {


    @ViewId(R.id.et_patient_search)
    private EditText etSearch;
    @ViewId(R.id.iv_clear)
    private ImageView ivClear;
    @ViewId(R.id.listView)
    protected PinnedHeaderExpandableListView expandableListView;
    @ViewId(R.id.indexableLayout)
    protected IndexableLayout indexableLayout;
    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewId(R.id.tv_no_result)
    private TextView tvNoResult;

    /**
     * Current view mode: 1 shows team groups, 2 shows the alphabetical index and 3 shows paid and
     * free groups. It starts at 1 and is changed only by applyFilterMode and the sort popup.
     */
    private int filterMode = 1;
    /**
     * Upper bound on selectedUsers, checked by every add path. initView replaces it with the "num"
     * argument, which falls back to 100 when the arguments exist but lack that key.
     */
    protected int maxSelect = 50;

    protected PatientIndexAdapter2 indexAdapter;
    protected SelectablePatientAdapter searchAdapter;

    protected PatientExpandableAdapter expandableAdapter;

    /**
     * Set only when initData finds a cached list. It gates the sort popup and select-all.
     */
    private boolean dataLoaded = false;

    protected ArrayList<PatientFilteGroup> filterGroups;
    protected ArrayList<PatientFilteGroup> teamGroups;
    /**
     * The one selection set that all three adapters read, so removing or adding here is what a
     * toggle means in every view.
     */
    protected HashSet<PatientWithFilte> selectedUsers = new HashSet<>();
    /**
     * Every patient from the last setUsers, with duplicates removed by the HashSet it was built
     * from. Its order is not the input order.
     */
    protected List<PatientWithFilte> allContacts = new ArrayList<>();

    @ViewId(R.id.tv_cancel)
    private TextView tvCancel;
    @ViewId(R.id.rl_search)
    private RelativeLayout rlSearch;
    @ViewId(R.id.cb_select_all)
    protected CheckBox cbSelectAll;
    @ViewId(R.id.ll_all_select)
    LinearLayout llAllSelect;
    @ViewId(R.id.tv_finish)
    protected TextView tvSend;

    private Subscription loadSubscription;

    /**
     * Debounced search: afterTextChanged posts message 1 with a 200 ms delay and first removes any
     * pending one, so only the last keystroke in a burst filters. For example, typing "a" and then
     * "b" 100 ms later cancels the "a" message, and the filter runs 200 ms after "b". The items
     * are reset to allContacts before filtering, and the key is trimmed and lowercased.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String key = etSearch.getText().toString().trim();
            if(searchAdapter!=null) {
                searchAdapter.setItems(allContacts);
                searchAdapter.getFilter().filter(key.toLowerCase());
            }
        }
    };

    /**
     * Picking a mode clears the search text first, so the search view closes before the chosen
     * list is shown.
     */
    private void showFilterPopup() {
        final SortPopupWindow popup = new SortPopupWindow(getContext(), filterMode);
        popup.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int mode = (int) v.getTag();
                filterMode = mode;
                etSearch.clearFocus();
                etSearch.setText("");
                applyFilterMode(filterMode);
                popup.dismiss();
            }

        });
        popup.showAsDropDown(headBar.getRightLayout());
    }


    /**
     * Each case shows one list and stores the mode. Mode 2 sets no groups because setUsers has
     * already filled the index adapter. After the switch, the search controls are hidden whatever
     * the mode; the select-all row is made INVISIBLE rather than GONE, so it keeps its space. A
     * value other than 1 to 3 runs only that tail and leaves filterMode unchanged.
     */
    private void applyFilterMode(int filterMode) {
        switch (filterMode) {
            case 1:
                expandableAdapter.setGroups(teamGroups);
                expandableListView.setVisibility(View.VISIBLE);
                expandableListView.setSelection(0);
                indexableLayout.setVisibility(View.GONE);
                rlSearch.setVisibility(View.GONE);
                this.filterMode = 1;
                break;
            case 2:
                expandableListView.setVisibility(View.GONE);
                indexableLayout.setVisibility(View.VISIBLE);
                rlSearch.setVisibility(View.GONE);
                this.filterMode = 2;
                break;
            case 3:
                expandableAdapter.setGroups(filterGroups);
                expandableListView.setVisibility(View.VISIBLE);
                expandableListView.setSelection(0);
                indexableLayout.setVisibility(View.GONE);
                rlSearch.setVisibility(View.GONE);
                this.filterMode = 3;
                break;
        }
        tvCancel.setVisibility(View.GONE);
        ivClear.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        rlSearch.setVisibility(View.GONE);
        llAllSelect.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_patient_list;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }


    /**
     * If every member of the group is already selected, the whole group is deselected; otherwise
     * the whole group is added or nothing is. The limit check counts only the members that are
     * not selected yet.
     */
    @Override
    public void onGroupCheckChanged(int groupPos) {
        PatientFilteGroup group = expandableAdapter.getGroupItem(groupPos);
        // Only the members not yet selected count against the limit. For example, with maxSelect
        // 50, 48 selected, and a group of 5 of which 2 are already selected, toAdd holds 3; 48 + 3
        // = 51 > 50, so a toast shows and nothing is added.
        HashSet<PatientWithFilte> toAdd = new HashSet<>(group.users);
        toAdd.removeAll(selectedUsers);

        if (selectedUsers.containsAll(group.users)) {
            selectedUsers.removeAll(group.users);
        } else {
            if (selectedUsers.size() + toAdd.size() > maxSelect) {
                ToastUtil.show("最多选择" + maxSelect + "名用户");
            } else {
                selectedUsers.addAll(group.users);
            }
        }
        refreshSelection();
    }

    @Override
    public void onHeaderClick(View headerView, PinnedHeaderExpandableListView.HeaderType headerType, int groupPosition, float localX, float localY) {
        CheckBox cb = (CheckBox) headerView.findViewById(R.id.cb_select);

        // The hit test compares only the checkbox's right and bottom edges, so any touch left of
        // its right edge and above its bottom counts as a checkbox touch.
        float cheboxXMax = cb.getX() + cb.getWidth();
        float cheboxYMin = cb.getY();
        float cheboxYMax = cb.getHeight() + cheboxYMin;

        //点在复选框范围内切换整组选中，否则展开或收起该组
        if (cheboxXMax >= localX && cheboxYMax >= localY) {
            onGroupCheckChanged(groupPosition);
        } else {
            // The adapter keeps its own expand state, 1 for expanded and 0 for collapsed, which is
            // flipped here together with the list view. Expanding also moves the selection to that
            // group.
            int type = expandableAdapter.getGroupExpandState(groupPosition);
            if (type == 1) {
                expandableListView.collapseGroup(groupPosition);
                expandableAdapter.setGroupExpandState(groupPosition, 0);
            } else {
                expandableListView.expandGroup(groupPosition);
                expandableAdapter.setGroupExpandState(groupPosition, 1);
                expandableListView.setSelectedGroup(groupPosition);
            }
        }
    }

    /**
     * Removal is always allowed. Adding is refused once the set has reached maxSelect, so with a
     * limit of 50 the 51st pick shows a toast.
     */
    protected void toggleChildSelection(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        PatientWithFilte item = expandableAdapter.getPatient(groupPosition, childPosition);
        if (selectedUsers.contains(item)) {
            selectedUsers.remove(item);
        } else {
            if (selectedUsers.size() >= maxSelect) {
                ToastUtil.show("最多选择" + maxSelect + "名用户");
            } else {
                selectedUsers.add(item);
            }
        }
        refreshSelection();
    }

    /**
     * Called when the finish button is pressed with at least one patient selected. initView
     * registers the host activity when it implements this.
     */
    public interface OnFinishListener {
        public void onFinish();
    }

    private OnFinishListener selectListener;

    public void setSelectListener(OnFinishListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Rebuilds every grouping from scratch on each call. Team groups are keyed by teamName, and a
     * group takes its teamId from the first patient of that team. Team order follows the HashMap,
     * not the input order. Patients whose paymentType is neither 1 nor 2 appear only in the team
     * groups and the flat lists. This method touches views, so both data paths call it on the main
     * thread.
     */
    protected void setUsers(List<PatientWithFilte> patients) {
        Map<String, PatientFilteGroup> groupMap = new HashMap<>();
        teamGroups = new ArrayList<>();
        filterGroups = new ArrayList<>();
        PatientFilteGroup freeGroup = new PatientFilteGroup();
        freeGroup.users = new ArrayList<>();
        freeGroup.teamName = "免费用户";
        PatientFilteGroup paidGroup = new PatientFilteGroup();
        paidGroup.teamName = "付费用户";
        paidGroup.users = new ArrayList<>();
        HashSet<PatientWithFilte> allUserSet = new HashSet<>();
        for (PatientWithFilte patient : patients) {
            String teamName = patient.teamName;
            String teamId = patient.teamId;

            PatientFilteGroup group = groupMap.get(teamName);

            if (group != null) {
                if (group.users == null) {
                    List<PatientWithFilte> users = new ArrayList<>();
                    users.add(patient);
                    group.users = users;
                } else {
                    group.users.add(patient);
                }
            } else {
                group = new PatientFilteGroup();

                List<PatientWithFilte> users = new ArrayList<>();
                users.add(patient);
                group.teamName = teamName;
                group.teamId = teamId;
                group.users = users;
                groupMap.put(teamName, group);
            }

            // Fills the pinyin of each patient object passed in; the index list sorts and groups
            // by it.
            patient.pinyin = PinyinUtil.getPinyin(patient.userName);
            allUserSet.add(patient);
            //按付费类型分组
            if (patient.paymentType == 1) {
                freeGroup.users.add(patient);
            } else if (patient.paymentType == 2) {
                paidGroup.users.add(patient);
            }
        }
        Collection<PatientFilteGroup> collection = groupMap.values();
        teamGroups = new ArrayList<>(collection);
        // Paid comes before free, and an empty payment group is left out of the list entirely.
        if (paidGroup.users.size() > 0) {
            filterGroups.add(paidGroup);
        }
        if (freeGroup.users.size() > 0) {
            filterGroups.add(freeGroup);
        }
        allContacts = new ArrayList<>(allUserSet);

        // Adapters are created once and then only refilled. All of them hold the same
        // selectedUsers set, so a toggle in one view shows in the others after refreshSelection.
        if (expandableAdapter == null) {
            expandableAdapter = new CheckablePatientAdapter(context, teamGroups, selectedUsers, expandableListView, this);
            expandableListView.setAdapter(expandableAdapter);
        } else {
            expandableAdapter.updateGroups(teamGroups);
        }

        if (indexAdapter == null) {
            indexAdapter = new CheckablePatientAdapter2(getActivity(), selectedUsers);
            indexableLayout.setAdapter(indexAdapter);
        }
        // The index adapter is refilled on every call. The click listener is also set again each
        // time, replacing the previous one.
        indexAdapter.setDatas(allContacts, new IndexableAdapter.DataLoadCallback<PatientWithFilte>() {
            @Override
            public void onLoaded(List<PatientWithFilte> list) {

            }
        });
        indexAdapter.setOnItemClickListener(new IndexableAdapter.ItemClickListener<PatientWithFilte>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, PatientWithFilte entity) {
                // The checkbox is set directly for immediate feedback; refreshSelection then
                // redraws all views from the set.
                CheckBox cb = (CheckBox) v.findViewById(R.id.cb_select);
                if (selectedUsers.contains(entity)) {
                    selectedUsers.remove(entity);
                    if (cb != null)
                        cb.setChecked(false);
                } else if (selectedUsers.size() >= maxSelect) {
                    ToastUtil.show("最多选择" + maxSelect + "名用户");
                } else {
                    selectedUsers.add(entity);
                    if (cb != null)
                        cb.setChecked(true);
                }
                refreshSelection();
            }
        });

        if (searchAdapter == null) {
            searchAdapter = new SelectablePatientAdapter(getActivity(), allContacts, selectedUsers, tvNoResult,userInfo, this);
            recyclerView.setAdapter(searchAdapter);
        } else {
            searchAdapter.setItems(allContacts);
        }
    }


    @Override
    protected void initView() {
        // The host activity becomes the finish listener only when it implements OnFinishListener;
        // otherwise setSelectListener must be called from outside.
        if(getActivity() instanceof OnFinishListener){
            setSelectListener((OnFinishListener) getActivity());
        }
        if(getArguments()!=null){
            maxSelect = getArguments().getInt("num",100);
        }
        if(maxSelect==1){
            headBar.setTitle("选择用户(单选)");
        }else{
            headBar.setTitle("选择用户");
        }
        headBar.setRightTextView("排序");

        etSearch.addTextChangedListener(this);
        ivClear.setOnClickListener(this);

        tvCancel.setOnClickListener(this);

        cbSelectAll.setOnClickListener(this);

        // A group row layout is used as the pinned header of the expandable list, and header
        // touches reach onHeaderClick.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_patient_group, expandableListView, false);
        expandableListView.setGroupIndicator(null);
        expandableListView.setHeaderView(emptyView, true);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setHeadViewListener(this);

        indexableLayout.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), 0));

        tvSend.setText("下一步");
        tvSend.setOnClickListener(this);

        // Losing focus hides the cancel button and the soft keyboard.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvCancel.setVisibility(View.VISIBLE);
                } else {
                    etSearch.clearFocus();
                    tvCancel.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }

        });
        // Any earlier subscription is dropped first, so running initView again does not stack bus
        // listeners.
        if(loadSubscription!=null && !loadSubscription.isUnsubscribed() ) {
            loadSubscription.unsubscribe();
        }
        // Each holder is reduced to its patient list and copied into a new ArrayList, then
        // delivered on the main thread (observeOn), where it is stored and passed to setUsers. A
        // null list is ignored. The empty error action means an error ends this subscription
        // without throwing; doOnError has already dismissed the dialog and shown a toast.
        loadSubscription =RxBus.getInstance().observe(PatientListHolder.class).map(new Func1<PatientListHolder, List<PatientWithFilte>>() {
                    @Override
                    public List<PatientWithFilte> call(PatientListHolder holder) {
                        return holder.patients;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogHelper.getInstance().dismiss();
                                ToastUtil.show("加载用户列表失败");
                            }
                        });
                    }
                 })
                .map(new Func1<List<PatientWithFilte>, ArrayList<PatientWithFilte>>() {
                    @Override
                    public ArrayList<PatientWithFilte> call(List<PatientWithFilte> patients) {
                        return new ArrayList<>(patients);
                    }
                }).subscribe(new Action1<ArrayList<PatientWithFilte>>() {
                    @Override
                    public void call(ArrayList<PatientWithFilte> allUsers) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogHelper.getInstance().dismiss();

                            }
                        });
                        if (allUsers != null) {
                            PatientContactSelectFragment.this.allUsers = allUsers;
                            setUsers(allUsers);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    protected void initData() {
        // The cache read runs off the UI thread, and setUsers is posted back because it touches
        // views. The looper is quit before Looper.loop(), so the thread ends after the read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                    List<PatientWithFilte> patients = PatientFilterCache.getInstance().getPatients();
                    if (patients != null) {
                    // allUsers is written on this worker thread and read in the posted runnable.
                    // dataLoaded is set before setUsers runs on the main thread.
                    allUsers = new ArrayList<>(patients);
                    if (allUsers != null) {
                        dataLoaded = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUsers(allUsers);
                            }
                        });
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // Ignored until cached data has arrived, since applyFilterMode uses the groups that
        // setUsers builds.
        if (dataLoaded) {
            showFilterPopup();
        }
    }

    /**
     * Assumes setUsers has run, because all three adapters are used without null checks. The
     * select-all box is checked when every contact is selected; with an empty allContacts,
     * containsAll is true, so it shows as checked.
     */
    public void refreshSelection() {
        expandableAdapter.notifyDataSetChanged();
        indexAdapter.refreshItems();
        searchAdapter.notifyDataSetChanged();
        if (selectedUsers.containsAll(allContacts)) {
            cbSelectAll.setChecked(true);
        } else {
            cbSelectAll.setChecked(false);
        }
        updateSendButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();
        // A key of only spaces counts as empty and restores the current mode's view instead of
        // searching.
        if (key.trim().length() > 0) {
            searchHandler.removeMessages(1);
            searchHandler.sendEmptyMessageDelayed(1, 200);
            ivClear.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            rlSearch.setVisibility(View.VISIBLE);
            llAllSelect.setVisibility(View.INVISIBLE);
            expandableListView.setVisibility(View.GONE);
            indexableLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.equals(key.trim(), "")) {
                applyFilterMode(filterMode);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onSelectionChanged() {
        refreshSelection();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        toggleChildSelection(parent, v, groupPosition, childPosition, id);
        // Returning false does not mark the click as consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clearing the text also triggers afterTextChanged with an empty key, which already calls
        // applyFilterMode. The explicit call repeats it after the focus is cleared.
        if (v == tvCancel) {
            etSearch.clearFocus();
            etSearch.setText("");
            applyFilterMode(filterMode);
        } else if (v == ivClear) {
            // Setting empty text runs afterTextChanged, which restores the list for the current
            // mode.
            ivClear.setVisibility(View.GONE);
            etSearch.setText("");
        } else if (v == cbSelectAll) {
            if (dataLoaded) {
                // If all contacts are selected, they are all removed. Otherwise the whole contact
                // count is checked against the limit, not just the unselected ones, so 60 contacts
                // with maxSelect 50 always gives the toast even when 45 are already selected.
                if (selectedUsers.containsAll(allContacts)) {
                    selectedUsers.removeAll(allContacts);
                } else {
                    if (allContacts.size() > maxSelect) {
                        ToastUtil.show("最多选择" + maxSelect + "名用户");
                    } else {
                        selectedUsers.addAll(allContacts);
                    }
                }
                refreshSelection();
            }
        } else if (v == tvSend) {
            if (selectedUsers.size() > 0) {
                if (selectListener != null) {
                    selectListener.onFinish();
                }
            } else {
                ToastUtil.show("请选择用户");
            }
        }
    }

    /**
     * The label gains the count in parentheses once something is selected; with 3 selected it
     * reads "下一步(3)", and with none it is the bare label.
     */
    void updateSendButton() {
        String text = "下一步";
        if (selectedUsers.size() > 0) {
            text = text + "(" + selectedUsers.size() + ")";
        }
        tvSend.setText(text);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops bus delivery so setUsers is not called after the fragment is gone.
        if(loadSubscription!=null && !loadSubscription.isUnsubscribed() ) {
            loadSubscription.unsubscribe();
        }
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller change this fragment's
     * selection.
     */
    public HashSet<PatientWithFilte> getSelectedUsers(){
        return selectedUsers;
    }

    /**
     * The last list delivered by the cache or the bus, kept as given before setUsers deduplicates
     * it.
     */
    private ArrayList<PatientWithFilte> allUsers;

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }
}
