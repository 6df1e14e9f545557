/*
 * Base activity for choosing patients from the cached patient list. It shows the list by team
 * groups (mode 1), a pinyin index (mode 2), or payment-type groups (mode 3), and also offers a
 * text-search list. Each view shares one selectedUsers set capped by maxSelectCount. Each
 * selection change ends in refreshSelection, which notifies the three adapters, syncs the
 * select-all box and calls the subclass's updateSendButton. Loading starts in initData: it
 * subscribes to PatientListHolder on RxBus, reads PatientFilterCache on an IO thread, and posts
 * the result back through the bus. The subscriber then calls bindPatients to build the groups and
 * adapters. Subclasses supply child-click, group-click and send-button behaviour.
 */
package com.lorletor.doctor.patient.contact;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.adapter.CheckablePatientAdapter;
import com.lorletor.doctor.patient.adapter.CheckablePatientAdapter2;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class PatientListActivity extends BaseActivity implements TextWatcher, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, CheckablePatientAdapter.OnGroupCheckListener, SelectablePatientAdapter.SelectionListener, PinnedHeaderExpandableListView.OnHeaderClickListener {

    @ViewId(R.id.et_patient_search)
    private EditText etSearch;
    @ViewId(R.id.tv_finish)
    protected TextView tvSend;
    @ViewId(R.id.tv_no_result)
    private TextView tvNoResult;
    @ViewId(R.id.rl_search)
    private RelativeLayout rlSearch;
    @ViewId(R.id.tv_cancel)
    private TextView tvCancel;
    @ViewId(R.id.iv_clear)
    private ImageView ivClear;
    @ViewId(R.id.listView)
    protected PinnedHeaderExpandableListView expandableListView;
    private ProgressDialog progressDialog;

    /**
     * 全选控件，点下去会全选
     */
    @ViewId(R.id.cb_select_all)
    protected CheckBox cbSelectAll;
    @ViewId(R.id.ll_all_select)
    LinearLayout llAllSelect;
    /**
     * 按拼音索引的列表，点击条目会切换选中状态
     */
    @ViewId(R.id.indexableLayout)
    protected IndexableLayout indexableLayout;
    /**
     * 查询到的用户列表
     */
    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;


    // 分组的群组列表
    protected ArrayList<PatientFilteGroup> teamGroups;

    // 按付费类型分组的组列表
    protected ArrayList<PatientFilteGroup> typeGroups;

    /**
     * Created once by the first bindPatients and refreshed with updateGroups after that. It serves
     * both team and payment-type groups, swapped in by switchMode.
     */
    protected CheckablePatientAdapter groupAdapter;
    /**
     * Replaced with a new CheckablePatientAdapter2 on every bindPatients.
     */
    protected PatientIndexAdapter2 indexAdapter;
    /**
     * Rebuilt on every bindPatients; the search handler retries until it exists.
     */
    protected SelectablePatientAdapter searchAdapter;

    // 从缓存载入的用户
    private ArrayList<PatientWithFilte> loadedPatients;

    // 没有载入数据之前不允许全选
    private boolean dataLoaded = false;

    // 当前显示模式：1 按团队分组，2 索引，3 按付费类型分组
    private int mode = 1;

    // 可选最大用户数
    protected int maxSelectCount = 100;

    // 当前选择状态
    protected HashSet<PatientWithFilte> selectedUsers = new HashSet<>();

    // 所有的用户
    protected List<PatientWithFilte> allUsers = new ArrayList<PatientWithFilte>();
    /**
     * The bus subscription made in initData; released in onDestroy.
     */
    private Subscription subscription;

    /**
     * Debounced search: afterTextChanged replaces any pending message 1 with a new one 200 ms
     * later, so only the last edit within that window filters. The key is read from the field when
     * the message is handled, not when it was sent.
     */
    private Handler searchHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String searchKey = etSearch.getText().toString().trim();
            // Until bindPatients has built the search adapter, the message reschedules itself
            // every 2 seconds.
            if (searchAdapter == null) {
                // 搜索适配器尚未建好，稍后重试
                searchHandler.removeMessages(1);
                searchHandler.sendEmptyMessageDelayed(1, 2 * 1000);
            } else {
                // Resets the items to the full user list before filtering, so each query starts
                // from all users rather than the previous result; the key is lowercased.
                searchAdapter.setItems(allUsers);
                searchAdapter.getFilter().filter(searchKey.toLowerCase());

            }
        }

        ;
    };

    /**
     * 组合队名与用户数据
     *
     * @param patients
     */
    protected void bindPatients(List<PatientWithFilte> patients) {
        // Groups are keyed by teamName only. Two users with equal names but different teamIds
        // share one group that keeps the first user's teamId.
        HashMap<String, PatientFilteGroup> groupMap = new HashMap<String, PatientFilteGroup>();
        teamGroups = new ArrayList<PatientFilteGroup>();
        typeGroups = new ArrayList<PatientFilteGroup>();
        PatientFilteGroup freeGroup = new PatientFilteGroup();
        freeGroup.users = new ArrayList<>();
        freeGroup.teamName = "免费用户";
        PatientFilteGroup payGroup = new PatientFilteGroup();
        payGroup.teamName = "付费用户";
        payGroup.users = new ArrayList<>();
        // The HashSet drops entries it treats as equal, and the order of allUsers then follows set
        // iteration rather than input order.
        HashSet<PatientWithFilte> usersTemp = new HashSet<>();
        // 分组
        for (PatientWithFilte user : patients) {

            String teamName = user.teamName;
            String teamId = user.teamId;

            PatientFilteGroup group = groupMap.get(teamName);
            if (group != null) {
                if (group.users == null) {
                    List<PatientWithFilte> teamUsers = new ArrayList<>();
                    teamUsers.add(user);
                    group.users = teamUsers;

                } else {
                    group.users.add(user);
                }
            } else {
                // 建组
                group = new PatientFilteGroup();
                List<PatientWithFilte> teamUsers = new ArrayList<>();
                teamUsers.add(user);
                group.teamName = teamName;
                group.teamId = teamId;
                group.users = teamUsers;
                groupMap.put(teamName, group);
            }
            // Pinyin is filled in for each user here, before the index adapter receives the list.
            user.pinyin = PinyinUtil.getPinyin(user.userName);//先获得字符串拼音
            usersTemp.add(user);//存入集合去重
            // paymentType 1 goes to the free group and 2 to the paid group; any other value
            // appears in no payment-type group.
            if (user.paymentType == 1) {
                freeGroup.users.add(user);
            } else if (user.paymentType == 2) {
                payGroup.users.add(user);
            }

        }
        // Team group order follows HashMap iteration, not the order users arrived in.
        teamGroups.addAll(groupMap.values());
        // Paid users are listed before free ones, and an empty type group is left out, so
        // typeGroups can be empty.
        if (payGroup.users.size() > 0) {
            typeGroups.add(payGroup);
        }
        if (freeGroup.users.size() > 0) {

            typeGroups.add(freeGroup);
        }
        allUsers = new ArrayList<PatientWithFilte>(usersTemp);

        if (groupAdapter == null) {
            groupAdapter = new CheckablePatientAdapter(this,
                    teamGroups, selectedUsers, expandableListView, this);
            // The grouped list starts without check boxes; whether rows look selectable is left to
            // the adapter and subclasses.
            groupAdapter.hideCheckBoxes();
            expandableListView.setAdapter(groupAdapter);
        } else {
            groupAdapter.updateGroups(teamGroups);
        }
        //设置分类List
        indexAdapter = new CheckablePatientAdapter2(this, selectedUsers);
        indexableLayout.setAdapter(indexAdapter);
        // Nothing waits on this load, so the callback is empty.
        indexAdapter.setDatas(allUsers, new IndexableAdapter.DataLoadCallback<PatientWithFilte>() {
            @Override
            public void onLoaded(List<PatientWithFilte> datas) {

            }
        });
        indexAdapter.setOnItemClickListener(new IndexableAdapter.ItemClickListener<PatientWithFilte>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, PatientWithFilte entity) {

                CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_select);

                // Toggles the tapped user. At the cap, for example 100 of 100, adding is refused
                // with a toast, but removing still works. The row's check box is updated directly,
                // and the other views catch up through refreshSelection.
                if (selectedUsers.contains(entity)) {
                    selectedUsers.remove(entity);
                    if (checkBox != null) {
                        checkBox.setChecked(false);
                    }
                } else if (selectedUsers.size() >= maxSelectCount) {
                    ToastUtil.show("最多选择" + maxSelectCount + "名用户");
                } else {
                    selectedUsers.add(entity);
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                }

                refreshSelection();
            }
        });
        //初始化模糊搜索

        searchAdapter = new SelectablePatientAdapter(this,
                allUsers, selectedUsers, tvNoResult, userInfo, this);
        // The search adapter shares selectedUsers and reports changes back through this activity's
        // onSelectionChanged.
        recyclerView.setAdapter(searchAdapter);
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_patient_list;
    }

    @Override
    protected void initView() {
        // The search field, clear icon, cancel text, select-all box and send button all route
        // their clicks to onClick.
        etSearch.addTextChangedListener(this);
        ivClear.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        cbSelectAll.setOnClickListener(this);
        View dummyView = getLayoutInflater().inflate(
                R.layout.item_patient_group, expandableListView, false);
        //系统自带的箭头不显示
        expandableListView.setGroupIndicator(null);
        // The inflated group row serves as the pinned header; its check box is hit-tested in
        // onHeaderClick.
        expandableListView.setHeaderView(dummyView, true);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setHeadViewListener(this);
        indexableLayout.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this, 0));
        tvSend.setOnClickListener(this);

        // Select-all is visible only when the intent's "type" extra is 1. switchMode and a search
        // both set it invisible again, whatever the type.
        if (getIntent().getIntExtra("type", 0) != 1) {
            llAllSelect.setVisibility(View.INVISIBLE);
        }

        // Gaining focus shows the cancel text; losing it hides cancel and closes the soft
        // keyboard.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvCancel.setVisibility(View.VISIBLE);
                } else {
                    etSearch.clearFocus();
                    tvCancel.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });

    }


    /**
     * 切换模式
     */
    private void switchMode(int toMode) {
        // Modes 1 and 3 put team or payment-type groups into the same grouped adapter, and mode 2
        // shows the index list. Those two modes use groupAdapter, which exists only after
        // bindPatients. Any other value leaves mode unchanged, but still runs the common tail
        // below.
        switch (toMode) {
            case 1:
                groupAdapter.setGroups(teamGroups);
                expandableListView.setVisibility(View.VISIBLE);
                expandableListView.setSelection(0);
                indexableLayout.setVisibility(View.GONE);
                rlSearch.setVisibility(View.GONE);
                mode = 1;
                break;
            case 2:
                expandableListView.setVisibility(View.GONE);
                indexableLayout.setVisibility(View.VISIBLE);
                rlSearch.setVisibility(View.GONE);
                mode = 2;
                break;
            case 3:
                groupAdapter.setGroups(typeGroups);
                expandableListView.setVisibility(View.VISIBLE);
                expandableListView.setSelection(0);
                indexableLayout.setVisibility(View.GONE);
                rlSearch.setVisibility(View.GONE);
                mode = 3;
                break;
        }
        // Whatever the mode, the search UI is hidden, and select-all ends up invisible.
        tvCancel.setVisibility(View.GONE);
        ivClear.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        rlSearch.setVisibility(View.GONE);
        llAllSelect.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    /**
     * The subscription is made before the cache read starts, so the list posted back on the bus
     * has a receiver waiting.
     */
    @Override
    protected void initData() {
        //订阅用户数据
        subscription = RxBus
                .getInstance()
                .observe(PatientListHolder.class)
                .map(new Func1<PatientListHolder, List<PatientWithFilte>>() {
                    @Override
                    public List<PatientWithFilte> call(PatientListHolder holder) {
                        return holder.patients;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure on the stream closes the progress dialog and shows a
                        // load-failure toast.
                        dismissProgress();
                        ToastUtil.show("加载用户列表失败");
                    }
                })
                .map(new Func1<List<PatientWithFilte>, ArrayList<PatientWithFilte>>() {
                    @Override
                    public ArrayList<PatientWithFilte> call(List<PatientWithFilte> patients) {
                        // Copies the posted list, so loadedPatients does not share the list object
                        // carried by the event.
                        return new ArrayList<PatientWithFilte>(patients);
                    }
                })
                .subscribe(new Action1<ArrayList<PatientWithFilte>>() {
                    @Override
                    public void call(ArrayList<PatientWithFilte> patients) {
                        dismissProgress();
                        loadedPatients = patients;
                        // dataLoaded opens select-all; until this runs, tapping the select-all box
                        // does nothing.
                        dataLoaded = true;
                        bindPatients(loadedPatients);
                    }
                });
        //显示加载动画
        ProgressDialogHelper.getInstance().show(this);
        //在IO线程加载用户信息
        Observable.just(1)
                .map(new Func1<Integer, List<PatientWithFilte>>() {
                    @Override
                    public List<PatientWithFilte> call(Integer integer) {
                        // The cache is read off the main thread; the result is then handled on the
                        // main thread.
                        return PatientFilterCache.getInstance().getPatients();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PatientWithFilte>>() {
                    @Override
                    public void call(List<PatientWithFilte> patients) {
                        //在UI线程发布加载到的用户列表
                        ProgressDialogHelper.getInstance().dismiss();
                        // A null result posts nothing, so bindPatients never runs and dataLoaded
                        // stays false.
                        if (patients != null) {
                            RxBus.getInstance().postDelayed2(new PatientListHolder(patients));
                        }
                    }
                });

    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Returning false lets the list go on with its own click handling after the subclass has
        // acted.
        handleChildClick(parent, v, groupPosition, childPosition, id);
        return false;
    }

    abstract void handleChildClick(ExpandableListView parent, View v,
                                   int groupPosition, int childPosition, long id);


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The raw text is kept for the check below; the handler later reads and trims the field
        // itself.
        String searchKey = s.toString();
        // Empty or whitespace-only text leaves search and restores the current mode. The cancel
        // button also calls switchMode itself after clearing the field.
        if (searchKey.trim().length() > 0) {
            // Dropping the pending message restarts the 200 ms debounce on every non-blank edit.
            searchHandler.removeMessages(1);
            searchHandler.sendEmptyMessageDelayed(1, 200);
            ivClear.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            rlSearch.setVisibility(View.VISIBLE);
            llAllSelect.setVisibility(View.INVISIBLE);
            expandableListView.setVisibility(View.GONE);
            indexableLayout.setVisibility(View.GONE);
        } else {
            // Leaving search returns to the last mode set by switchMode, which starts at 1.
            switchMode(this.mode);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvCancel) {
            etSearch.clearFocus();
            etSearch.setText("");
            switchMode(mode);

        } else if (v == ivClear) {
            // Clearing only empties the field; afterTextChanged then sees blank text and restores
            // the mode.
            ivClear.setVisibility(View.GONE);
            etSearch.setText("");

        } else if (v == cbSelectAll) {
            // If every user is already selected, all are deselected. If the whole list is larger
            // than the cap, nothing changes: for example, 120 users against a cap of 100 only
            // shows the toast. Otherwise every user is added.
            if (dataLoaded) {
                if (selectedUsers.containsAll(allUsers)) {
                    selectedUsers.removeAll(allUsers);
                } else if (allUsers.size() > maxSelectCount) {
                    ToastUtil.show("最多选择" + maxSelectCount + "名用户");
                } else {
                    selectedUsers.addAll(allUsers);
                }
                refreshSelection();
            }
        }
    }

    /**
     * 刷新各列表的选择状态
     */
    public void refreshSelection() {
        // Uses all three adapters, so it must not run before bindPatients has built them.
        groupAdapter.notifyDataSetChanged();
        indexAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
        // containsAll on an empty list is true, so the box shows checked when there are no users.
        if (selectedUsers.containsAll(allUsers)) {
            cbSelectAll.setChecked(true);
        } else {
            cbSelectAll.setChecked(false);
        }
        updateSendButton();
    }

    abstract void updateSendButton();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending search messages keeps the handler from filtering after the activity is
        // gone.
        searchHandler.removeMessages(1);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


    /**
     * 点击分组项监听器
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        handleGroupClick(parent, v, groupPosition, id);
        return false;
    }

    abstract void handleGroupClick(ExpandableListView parent, View v,
                                   int groupPosition, long id);


    @Override
    public void onGroupCheckChanged(int groupPosition) {
        // A group whose members are all selected is deselected as a whole; otherwise only its
        // unselected members count toward the cap.
        PatientFilteGroup group = groupAdapter.getGroupItem(groupPosition);
        // Example with maxSelectCount 100: 95 already selected plus a 10-user group with none
        // selected gives 105, so the group is refused and nothing is added.
        HashSet<PatientWithFilte> toAdd = new HashSet<>(group.users);
        toAdd.removeAll(selectedUsers);
        if (selectedUsers.containsAll(group.users)) {
            selectedUsers.removeAll(group.users);
        } else if (selectedUsers.size() + toAdd.size() > maxSelectCount) {
            ToastUtil.show("最多选择" + maxSelectCount + "名用户");
        } else {
            selectedUsers.addAll(group.users);
        }
        refreshSelection();
    }

    @Override
    public void onSelectionChanged() {
        refreshSelection();
    }

    @Override
    public void onHeaderClick(View header, PinnedHeaderExpandableListView.HeaderType headerData, int groupPosition, float offsetX, float height) {
        // Hit-tests the pinned header's check box. For example, a box at x 20 with width 40 ends
        // at 60: a tap at offsetX 50 toggles the group's selection, while a tap at 70 toggles
        // expansion instead. The check also needs height within the box's bottom edge and a
        // visible box.
        CheckBox cb = (CheckBox) header.findViewById(R.id.cb_select);
        float boxLeft = cb.getX();
        float boxRight = boxLeft + cb.getWidth();
        float boxBottom = cb.getY() + cb.getHeight();

        if (boxRight >= offsetX && boxBottom >= height && cb.getVisibility() == View.VISIBLE) {
            onGroupCheckChanged(groupPosition);
        } else if (groupAdapter.getGroupExpandState(groupPosition) == 1) {
            // 收缩
            expandableListView.collapseGroup(groupPosition);
            // The adapter's expand state (1 expanded, 0 collapsed) is kept in step with the list,
            // so the next header click can tell which way to toggle.
            groupAdapter.setGroupExpandState(groupPosition, 0);
        } else {
            // 展开
            expandableListView.expandGroup(groupPosition);
            // After expanding, the group is scrolled to the top so its children follow the header.
            groupAdapter.setGroupExpandState(groupPosition, 1);
            // 顶置
            expandableListView.setSelectedGroup(groupPosition);
        }
    }

    /**
     * Child-toggle helper for subclasses. It uses the same cap rule as the index list: removing is
     * always allowed, and adding is refused at maxSelectCount.
     */
    protected void toggleChild(ExpandableListView parent, View v,
                               int groupPosition, int childPosition, long id) {
        PatientWithFilte user = groupAdapter.getPatient(groupPosition, childPosition);
        if (selectedUsers.contains(user)) {
            selectedUsers.remove(user);
        } else if (selectedUsers.size() >= maxSelectCount) {
            ToastUtil.show("最多选择" + maxSelectCount + "名用户");
        } else {
            selectedUsers.add(user);
        }
        refreshSelection();
    }

    public void dismissProgress() {
        // Dismisses only when a dialog is held; the dialog shown in initData is closed through
        // ProgressDialogHelper instead.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
