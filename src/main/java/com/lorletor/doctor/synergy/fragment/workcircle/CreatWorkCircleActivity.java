/*
 * Lets the user pick contacts and then either creates a new discussion group from them or, when a
 * group is passed as JSON in the "groupInfo" extra, adds them to that group. The selection lives
 * in selectedFriends, and both the horizontal avatar strip (selectedAdapter) and the expandable
 * friend list (friendAdapter) are built over that same list. Every change goes through
 * onSelectChanged, removeSelectedPerson or onActivityResult, which refresh the views. initView
 * fills the selection through selectedAdapter and onStart uses the ListViews, so both rely on
 * initData having run first. Server replies all arrive in responseListener, which dispatches on
 * taskId, and tapping a group or discussion fetches its members and opens PersonSelectActivity.
 */
package com.lorletor.doctor.synergy.fragment.workcircle;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.fragment.group.ViewPagerAdapter2;
import com.lorletor.doctor.synergy.task.fragment.adapter.FriendSelectAdapter;
import com.lorletor.doctor.widget.CommonTabLayout;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.api.GroupApi;
import com.ixrelor.imkit.entity.FriendListEntity;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.GroupListEntity;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.pojo.FriendListPOJO;
import com.ixrelor.imkit.pojo.GroupInfoPOJO;
import com.ixrelor.imkit.pojo.GroupListPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建部落
 *
 */
public class CreatWorkCircleActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,
        FriendSelectAdapter.OnSelectListener, CommonTabLayout.OnTabSelectListener {

    /**
     * Wraps selectedFriends itself, so the strip is updated by changing that list and calling
     * notifyDataSetChanged.
     */
    private FriendAvatarAdapter selectedAdapter;
    /**
     * Shared by reference with selectedAdapter and friendAdapter; isSelected and removeSelected
     * match entries by relationName rather than by identity.
     */
    private List<FriendListEntity.FriendEntity> selectedFriends = new ArrayList<FriendListEntity.FriendEntity>();
    /**
     * Filled only in edit mode, from the group's member list; these entities are built here and
     * carry only a name and an avatar.
     */
    private List<FriendListEntity.FriendEntity> canNotCancelFriends = new ArrayList<FriendListEntity.FriendEntity>(); //不可取消选中的成员

    /**
     * Null until a successful friend-list reply arrives; after that it holds the reply's groups
     * minus the one dropped in onResponse.
     */
    private List<FriendListEntity> friendList;

    @ViewId(R.id.ll_work_circle)
    private LinearLayout llWorkCircle;
    @ViewId(R.id.tv_cancel)
    private TextView tvCancel;
    @ViewId(R.id.tv_creat)
    private TextView tvCreat;
    @ViewId(R.id.ll_friends)
    private LinearLayout llFriends;
    /**
     * Created only when the friend list arrives, which is why its callers check for null.
     */
    private PersonExpandableAdapter friendAdapter;
    private PinnedHeaderExpandableListView friendExpandList;
    private ListView groupListView;
    private ListView discussionListView;
    @ViewId(R.id.tv_work_circle)
    private TextView tvWorkCircle;
    @ViewId(R.id.iv_back)
    private ImageView ivBack;
    @ViewId(R.id.tablayout)
    private CommonTabLayout tabLayout;
    @ViewId(R.id.viewPager)
    private ViewPager viewPager;
    @ViewId(R.id.lv_selectedPerson)
    private RecyclerView recyclerView;

    @ViewId(R.id.acTv_Person)
    private AutoCompleteTextView acTvPerson;

    /**
     * Set once in initView when the "groupInfo" extra parses; it decides between addGroupUser and
     * creatGroup on submit and changes the button label.
     */
    private boolean isEdit = false;
    /**
     * The existing group's user name, which is the key passed to addGroupUser and to the picker.
     */
    private String groupName;

    /**
     * 删除选择中的成员
     * @param position
     */
    private void removeSelectedPerson(int position) {
        // position must be a valid index into selectedFriends; the only caller passes the last
        // index.
        FriendListEntity.FriendEntity friendToCancel = selectedFriends.get(position);
        selectedFriends.remove(friendToCancel);
        if (friendAdapter != null) {
            // Clears the entity's selection state in the friend list as well, so the two views
            // agree.
            friendAdapter.removeSelection(friendToCancel);
        }
        selectedAdapter.notifyDataSetChanged();
        scrollToLastSelected();
    }

    /**
     * 初始化标签栏
     */
    private void initTabs() {
        // Tab i maps to ViewPager page i as built in initData (groups first, then discussions), so
        // onTabSelect and onPageSelected can pass positions straight through.
        final String[] mTitles = { getString(R.string.b0),getString(R.string.aq)};
        int mIndicatorColor = getResources().getColor(R.color.main_color);
        int mTextSelectColor = getResources().getColor(R.color.main_color);
        int mTextUnselectColor = getResources().getColor(R.color.deep_gray_launchr);
        float mTextsize = 15.0F;
        float mIndicatorHeight = 1f;

        ArrayList<CommonTabLayout.TabEntity> mTabEntities = new ArrayList<CommonTabLayout.TabEntity>();

        for (int i = 0; i < mTitles.length; i++) {
            // A final copy of i is needed because the anonymous TabEntity reads it later.
            final int position = i;
            mTabEntities.add(new CommonTabLayout.TabEntity() {
                @Override
                public String getTabTitle() {
                    return mTitles[position];
                }
            });
        }
        tabLayout.setIndicatorColor(mIndicatorColor);
        tabLayout.setTextSelectColor(mTextSelectColor);
        tabLayout.setTextsize(mTextsize);
        tabLayout.setTextUnselectColor(mTextUnselectColor);
        tabLayout.setUnderlineColor(getResources().getColor(R.color.gray_launchr));
        tabLayout.setUnderlineHeight(mIndicatorHeight);

        tabLayout.setTabData(mTabEntities);

        tabLayout.setOnTabSelectListener(this);
    }

    /**
     * 搜索框的监听
     */
    private void initSearchKeyListener() {
        acTvPerson.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace in an empty search box removes the most recent pick, for example
                // turning picks [A, B, C] into [A, B]. Checking only ACTION_DOWN keeps one press
                // from acting twice. Returning false otherwise lets the text field handle the key
                // normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL
                        && TextUtils.isEmpty(acTvPerson.getText())
                        && !selectedFriends.isEmpty()) {
                    removeSelectedPerson(selectedFriends.size() - 1);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 滚动到选中的
     */
    private void scrollToLastSelected() {
        recyclerView.scrollToPosition(selectedAdapter.getItemCount() - 1);
    }

    /**
     * 更新创建按钮的状态
     */
    private void updateCreateButton() {
        // For example, edit mode with 3 entries shows "完成(3)"; in edit mode the count includes
        // existing members. With no entries the button is disabled.
        String btnText = isEdit ? "完成" : "创建";
        if (selectedFriends.size() > 0) {
            tvCreat.setEnabled(true);
            tvCreat.setText(btnText + "(" + selectedFriends.size() + ")");
        } else {
            tvCreat.setEnabled(false);
            tvCreat.setText(btnText);
        }
    }

    @Override
    public void onSelectChanged(boolean isSelected, FriendListEntity.FriendEntity selectedPerson) {
        // A person is added only if no entry already has the same relationName, so repeated
        // callbacks never create duplicates. Deselecting removes every entry with that name.
        if (isSelected) {
            if(!isSelected(selectedPerson)) {
                selectedFriends.add(selectedPerson);
                selectedAdapter.notifyDataSetChanged();
                scrollToLastSelected();
            }
        } else {
            if(isSelected(selectedPerson)) {
                removeSelected(selectedPerson);
                selectedAdapter.notifyDataSetChanged();
                scrollToLastSelected();
            }
        }
        // Runs on every callback, even when the selection did not change.
        updateCreateButton();
    }

    /**
     * Linear scan comparing names with equals, so each entry in selectedFriends needs a non-null
     * relationName.
     */
    public boolean isSelected(FriendListEntity.FriendEntity selectedPerson){
        boolean isSelected = false;
        for(FriendListEntity.FriendEntity person : selectedFriends){
            if(person.getRelationName().equals(selectedPerson.getRelationName())){
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    public void removeSelected(FriendListEntity.FriendEntity selectedPerson){
        // Matches are collected first and removed afterwards, because removing while iterating
        // with for-each would throw ConcurrentModificationException.
        List<FriendListEntity.FriendEntity> listTmp = new ArrayList<FriendListEntity.FriendEntity>();
        for(FriendListEntity.FriendEntity person : selectedFriends){
            if(person.getRelationName().equals(selectedPerson.getRelationName())){
                listTmp.add(person);
            }
        }
        selectedFriends.removeAll(listTmp);
    }

    @Override
    public void onTabSelect(int position) {
        // Tab index equals page index, as set up in initTabs and initData.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    protected void initView() {
        // Starts on the friend panel; onClick swaps between this panel and the group panel.
        tvCancel.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        llFriends.setVisibility(View.VISIBLE);
        llWorkCircle.setVisibility(View.GONE);

        // If the extra is present and parses, the screen edits that group.
        GroupInfo groupInfo = TTJSONUtil.convertJsonToCommonObj(getIntent().getStringExtra("groupInfo"), GroupInfo.class);

        if (groupInfo != null) {//编辑
            isEdit = true;
            groupName = groupInfo.getUserName();
            // Clearing first makes the selection start as exactly the existing members.
            selectedFriends.clear();
            for(GroupInfo.Member member : groupInfo.getMemberList()){
                FriendListEntity.FriendEntity friendEntity = new FriendListEntity.FriendEntity();
                friendEntity.setRelationName(member.getUserName());
                friendEntity.setRelationAvatar(member.getAvatar());
                canNotCancelFriends.add(friendEntity);
            }
            selectedFriends.addAll(canNotCancelFriends);
            selectedAdapter.notifyDataSetChanged();
            scrollToLastSelected();
            updateCreateButton();
        }

        // All three requests share responseListener. Replies may arrive in any order and are told
        // apart by taskId.
        FriendApi.getInstance().getFriendList(responseListener);
        GroupApi.getInstance().getGroupList(responseListener);
        DiscussionGroupApi.getInstance().getGroupList(responseListener);
    }

    @Override
    protected void initData() {
        // Stays disabled until updateCreateButton sees at least one selected entry.
        tvCreat.setEnabled(false);

        // The friend list and its header are inflated here and added to llFriends in code.
        friendExpandList = (PinnedHeaderExpandableListView) LayoutInflater.from(this).inflate(R.layout.view_select_friends, null);
        View headerView = LayoutInflater.from(this).inflate(R.layout.listview_select_person_group, null);
        friendExpandList.setHeaderView(headerView, false);
        llFriends.addView(friendExpandList);

        // These two ListViews become ViewPager pages 0 and 1 and are filled later by the group and
        // discussion replies.
        groupListView = new ListView(this);
        discussionListView = new ListView(this);

        initTabs();
        List<View> list = new ArrayList<View>();
        list.add(groupListView);
        list.add(discussionListView);
        viewPager.setAdapter(new ViewPagerAdapter2(list));

        initSearchKeyListener();
        LinearLayoutManager layoutManager = new LinearLayoutManager(currentActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Must exist before initView runs in edit mode, since initView calls notifyDataSetChanged
        // on it.
        selectedAdapter = new FriendAvatarAdapter(selectedFriends);
        recyclerView.setAdapter(selectedAdapter);

        viewPager.setOnPageChangeListener(this);

        tvWorkCircle.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvCreat.setOnClickListener(this);
        // onItemClick detaches these listeners for each tap, and onStart attaches them again.
        groupListView.setOnItemClickListener(this);
        discussionListView.setOnItemClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_creat_work_circle;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 matches the startActivityForResult call in responseListener.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            boolean isFinish = data.getBooleanExtra("finish", false);
            // A true "finish" flag closes this screen without touching the selection.
            if(isFinish){
                CreatWorkCircleActivity.this.onBackPressed();
            } else {
                // The picker's "selectPerson" list replaces the whole selection. friendAdapter
                // shares that list, so it is refreshed too.
                String json = data.getStringExtra("selectPerson");
                List<FriendListEntity.FriendEntity> list = TTJSONUtil.convertJsonToObj(json, new TypeReference<List<FriendListEntity.FriendEntity>>(){});
                selectedFriends.clear();
                selectedFriends.addAll(list);
                selectedAdapter.notifyDataSetChanged();
                scrollToLastSelected();
                if (friendAdapter != null) {
                    friendAdapter.notifyDataSetChanged();
                }
                updateCreateButton();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // tvWorkCircle and ivBack are inverse toggles between the friend panel and the
        // group/discussion panel.
        if (v == tvWorkCircle) {//显示工作圈列表
            tvCancel.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            llFriends.setVisibility(View.GONE);
            llWorkCircle.setVisibility(View.VISIBLE);
        } else if (v == ivBack) {
            tvCancel.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            llFriends.setVisibility(View.VISIBLE);
            llWorkCircle.setVisibility(View.GONE);
        } else if (v == tvCancel) {//取消
            onBackPressed();
        } else if (v == tvCreat) {//创建
            if (isEdit) {
                List<String> userNames = new ArrayList<>();
                // This mutates selectedFriends itself, so only newly picked names are sent. The
                // removal uses FriendEntity's equals.
                selectedFriends.removeAll(canNotCancelFriends);//去除已有的成员
                for (int i = 0; i < selectedFriends.size(); i++) {
                    String userName = selectedFriends.get(i).getRelationName();
                    userNames.add(userName);
                }
                // The reply arrives as "task_url_add_group_user", and onResponse dismisses the
                // progress dialog.
                DiscussionGroupApi.getInstance().addGroupUser(responseListener, groupName, userNames);
                ProgressDialogHelper.getInstance().show(this);
            } else {
                List<String> userNames = new ArrayList<>();
                for (FriendListEntity.FriendEntity user : selectedFriends) {
                    userNames.add(user.getRelationName());
                }
                // The current user's uid is appended so the creator is a member of the new group;
                // with picks [A, B] the request lists A, B and the uid.
                userNames.add(IMUtil.getInstance().getUid());
                DiscussionGroupApi.getInstance().creatGroup(responseListener, userNames, "DISCUSS_GROUP");
                ProgressDialogHelper.getInstance().show(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists are filled with GroupSelectAdapter over GroupListEntity items, so the cast
        // holds for either one.
        GroupListEntity groupListEntity = (GroupListEntity) parent.getAdapter().getItem(position);
        if (parent == groupListView) {//点小组
            // Detaching the listener keeps a second tap from sending another member request before
            // the picker opens; onStart restores it.
            groupListView.setOnItemClickListener(null);
            GroupApi.getInstance().getGroupMembers(responseListener, groupListEntity.getUserName());
        } else if (parent == discussionListView) {//点讨论组
            discussionListView.setOnItemClickListener(null);
            DiscussionGroupApi.getInstance().getGroupInfo(responseListener, groupListEntity.getUserName());
        }
    }

    private OnResponseListener responseListener = new OnResponseListener() {
        @Override
        public boolean isDisable() {
            // Always false, so replies are delivered for as long as this listener exists.
            return false;
        }

        @Override
        public void onResponse(Object obj, String taskId, boolean isUpdate) {
            // A null reply returns before the dismiss below, so any progress dialog stays visible.
            if (null == obj)
                return;

            ProgressDialogHelper.getInstance().dismiss();
            // Returns early if parsing fails, the result is unsuccessful or the data is empty,
            // leaving friendAdapter null.
            if (taskId.equals("task_get_friend")) {//获取好友列表

                FriendListPOJO friendListPOJO = TTJSONUtil.convertJsonToCommonObj(obj.toString(), FriendListPOJO.class);
                if (null == friendListPOJO) {
                    return;
                }
                if (!friendListPOJO.isResultSuccess()) {
                    return;
                }
                if (friendListPOJO.getData().size() <= 0) {
                    return;
                }

                friendList = friendListPOJO.getData();

                //移除 defaultNameFlag 为 2 的分组
                for (int i = friendList.size() - 1; i >= 0; i--) {
                    // Scanning from the end stops at the first match, so only the last group with
                    // flag 2 is removed. For example, flags [0,2,1,2] become [0,2,1].
                    if (friendList.get(i).getDefaultNameFlag() == 2) {
                        friendList.remove(i);
                        break;
                    }
                }

                // Built over selectedFriends so existing picks show as selected, with this
                // activity receiving onSelectChanged.
                friendAdapter = new PersonExpandableAdapter(friendList, selectedFriends);
                friendExpandList.setAdapter(friendAdapter);
                friendAdapter.setListener(CreatWorkCircleActivity.this);

                // Every group starts expanded.
                for (int i = 0; i < friendAdapter.getGroupCount(); i++) {
                    friendExpandList.expandGroup(i);
                }

            } else if (taskId.equals("task_url_creategroup")) {

                // On success a toast is shown and the screen closes; on failure the server's
                // message is shown and the screen stays open.
                BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(obj.toString(), BasePOJO.class);
                if (basePOJO != null) {
                    if (basePOJO.isResultSuccess()) {
                        ToastUtil.show("创建成功");
                        CreatWorkCircleActivity.this.onBackPressed();
                    } else {
                        ToastUtil.show(basePOJO.getMessage());
                    }
                }
            } else if (taskId.equals("task_url_get_discussion_list")) {//获取讨论组
                GroupListPOJO groupListPOJO = TTJSONUtil.convertJsonToCommonObj(obj.toString(), GroupListPOJO.class);
                if (groupListPOJO.isResultSuccess()) {
                    List<GroupListEntity> resultList = groupListPOJO.getData();
                    // The adapter is attached before setItems fills it.
                    GroupSelectAdapter adapter = new GroupSelectAdapter();
                    discussionListView.setAdapter(adapter);
                    adapter.setItems(resultList);
                }
            } else if (taskId.equals("taskid_get_group_list")) {//获取小组
                GroupListPOJO groupListPOJO = TTJSONUtil.convertJsonToCommonObj(obj.toString(), GroupListPOJO.class);
                if (groupListPOJO.isResultSuccess()) {
                    List<GroupListEntity> resultList = groupListPOJO.getData();
                    // Same pattern as the discussion list, but for page 0.
                    GroupSelectAdapter adapter = new GroupSelectAdapter();
                    groupListView.setAdapter(adapter);
                    adapter.setItems(resultList);
                }
            } else if (taskId.equals("task_url_get_group_info") || taskId.equals("task_url_get_group_info")) {
                // Reply to a group-member or discussion-info request started in onItemClick.
                GroupInfoPOJO groupInfoPOJO = TTJSONUtil.convertJsonToCommonObj(obj.toString(), GroupInfoPOJO.class);
                if (groupInfoPOJO.isResultSuccess()) {
                    // Existing members are taken out of a copy of the selection and passed separately
                    // as "canNotCancelPerson", so the picker receives only the user's own picks under
                    // "selectPerson".
                    List<FriendListEntity.FriendEntity> ownPicks = new ArrayList<FriendListEntity.FriendEntity>(selectedFriends);
                    ownPicks.removeAll(canNotCancelFriends);
                    // Opens the picker with the group's members, the user's own picks and the
                    // fixed members. The result comes back to onActivityResult under request code
                    // 12.
                    Intent intent = new Intent(CreatWorkCircleActivity.this, PersonSelectActivity.class);
                    intent.putExtra("memberList", TTJSONUtil.convertObjToJson(groupInfoPOJO.getData().getMemberList()));
                    intent.putExtra("selectPerson", TTJSONUtil.convertObjToJson(ownPicks));
                    intent.putExtra("canNotCancelPerson", TTJSONUtil.convertObjToJson(canNotCancelFriends));
                    intent.putExtra("isEdit", isEdit);
                    intent.putExtra("groupName", groupName);
                    startActivityForResult(intent, 12);
                }
            } else if (taskId.equals("task_url_add_group_user")) {
                // Same handling as group creation, but after adding members to an existing group.
                BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(obj.toString(), BasePOJO.class);
                if (basePOJO != null) {
                    if (basePOJO.isResultSuccess()) {
                        ToastUtil.show("添加成功");
                        CreatWorkCircleActivity.this.onBackPressed();
                    } else {
                        ToastUtil.show(basePOJO.getMessage());
                    }
                }
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab indicator in step when the user swipes between pages.
        tabLayout.setCurrentTab(position);
    }

        @Override
    protected void onStart() {
        super.onStart();
        // Re-attaches the listeners detached in onItemClick, for example on returning from the
        // picker.
        groupListView.setOnItemClickListener(this);
        discussionListView.setOnItemClickListener(this);
    }
}
