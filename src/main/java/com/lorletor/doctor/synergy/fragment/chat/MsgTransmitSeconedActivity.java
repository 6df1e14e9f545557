/*
 * Lets the user pick contacts from expandable groups and send to them, either forwarding a chat
 * message (type 0) or sharing a note (type TYPE_NOTES). initView starts three requests through the
 * shared responseListener: the friend list, then the group list, then the discussion list. Each
 * request is fired from the previous reply, and the adapter is attached only once the last one
 * succeeds. ContactAdapter records ticks per group in childrenByGroup, while the activity keeps
 * the chosen relation names in selectedPersons. The head bar's right button sends to those names,
 * and in forwarding mode going back returns them as JSON.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.util.DensityUtil;
import com.lorletor.doctor.widget.AvatarView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderListAdapter;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.api.GroupApi;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.FriendListEntity;
import com.ixrelor.imkit.entity.GroupListEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.pojo.FriendListPOJO;
import com.ixrelor.imkit.pojo.GroupListPOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgTransmitSeconedActivity extends BaseFragmentActivity {
    /**
     * Value of the "type" extra that switches sending to note sharing; 0, the default when the
     * extra is absent, means forwarding forwardMessage.
     */
    public static int TYPE_NOTES = 1;

    @ViewId(R.id.lv_friends)
    private PinnedHeaderExpandableListView lvFriends;
    private TextView sendButton;
    /**
     * Friend groups from the first reply, minus the default group; adapter groups 3 and up map to
     * index groupPosition - 3. It stays null until that reply, which keeps getGroupCount at 0.
     */
    private List<FriendListEntity> friendGroups;
    /**
     * Built from the group list, keeping only entries tagged WORK_GROUP; shown as adapter group 0.
     */
    private List<FriendListEntity.FriendEntity> workGroupFriends;
    /**
     * Built from every entry of the discussion list; shown as adapter group 1.
     */
    private List<FriendListEntity.FriendEntity> discussionFriends;
    private ContactAdapter adapter;
    private int type;
    /**
     * Relation names of the chosen contacts, without duplicates; null until initView fills it from
     * the intent or the first selection creates it.
     */
    private List<String> selectedPersons;

    /**
     * Message sent on by the forward request; read from the intent only in type 0.
     */
    private MessageItem forwardMessage;

    /**
     * Single callback for every request on this screen; the taskid tells which reply arrived, so
     * each branch either continues the request chain or ends it.
     */
    private OnResponseListener responseListener = new OnResponseListener() {

        @Override
        public void onResponse(Object object, String taskid, boolean isReturnFromCache) {
            // A null reply for any task just closes the progress dialog, which also halts the
            // chain and leaves the list without an adapter.
            if (null == object) {
                ProgressDialogHelper.getInstance().dismiss();
                return;
            }

            if (taskid.equals("task_get_friend")) {
                FriendListPOJO pojo = TTJSONUtil.convertJsonToCommonObj(object.toString(),
                        FriendListPOJO.class);

                // An empty friend list counts as failure too, so the chain stops here and nothing
                // is shown.
                if (pojo != null && pojo.isResultSuccess() && pojo.getData().size() > 0) {
                    friendGroups = pojo.getData();
                    // Scans from the end and drops only the first group found with flag 2, so at
                    // most one group is removed.
                    for (int i = friendGroups.size() - 1; i >= 0; i--) {
                        if (friendGroups.get(i).getDefaultNameFlag() == 2) {// 默认分组
                            friendGroups.remove(i);
                            break;
                        }
                    }
                    // The adapter is created now but attached only after the discussion list
                    // arrives, when all three lists exist.
                    adapter = new ContactAdapter();

                    // Second request; its reply comes back with taskid_get_group_list.
                    GroupApi.getInstance().getGroupList(responseListener);

                } else {
                    ProgressDialogHelper.getInstance().dismiss();
                }
            } else if (taskid.equals("task_url_get_discussion_list")) {
                // Last step of the chain, so the dialog closes whether or not this reply succeeds.
                ProgressDialogHelper.getInstance().dismiss();
                GroupListPOJO pojo = TTJSONUtil.convertJsonToCommonObj(object.toString(),
                        GroupListPOJO.class);
                if (pojo != null && pojo.isResultSuccess()) {
                    List<GroupListEntity> data = pojo.getData();
                    FriendListEntity.FriendEntity friendEntity;
                    // Each discussion entry becomes a FriendEntity holding only its user name as
                    // relation name and its nick name, so child rows can treat it like a friend.
                    discussionFriends = new ArrayList<FriendListEntity.FriendEntity>();
                    for (GroupListEntity groupListEntity : data) {
                        friendEntity = new FriendListEntity.FriendEntity();
                        friendEntity.setRelationName(groupListEntity.getUserName());
                        friendEntity.setNickName(groupListEntity.getNickName());
                        discussionFriends.add(friendEntity);
                    }
                    // Attaching here means getGroupCount already sees all three lists; the list is
                    // notified once more 100 ms later.
                    lvFriends.setAdapter(adapter);
                    lvFriends.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 100);

                }
            } else if(taskid.equals("taskid_get_group_list")){
                GroupListPOJO groupListPOJO = TTJSONUtil.convertJsonToCommonObj(object
                        .toString(), GroupListPOJO.class);
                if (groupListPOJO != null && groupListPOJO.isResultSuccess()) {
                    List<GroupListEntity> data = groupListPOJO.getData();
                    // Entries with any other tag are dropped, so group 0 can be shorter than the
                    // server list.
                    workGroupFriends = new ArrayList<FriendListEntity.FriendEntity>();
                    for (GroupListEntity groupListEntity : data) {
                        if("WORK_GROUP".equals(groupListEntity.getTag())) {
                            FriendListEntity.FriendEntity friendEntity = new FriendListEntity.FriendEntity();
                            friendEntity.setRelationName(groupListEntity.getUserName());
                            friendEntity.setNickName(groupListEntity.getNickName());
                            workGroupFriends.add(friendEntity);
                        }
                    }
                    // Third request; its reply arrives as task_url_get_discussion_list.
                    DiscussionGroupApi.getInstance().getGroupList(responseListener);
                } else {
                    ProgressDialogHelper.getInstance().dismiss();
                }
            } else if (taskid.equals("task_url_foward_msg")) {
                ProgressDialogHelper.getInstance().dismiss();
                // On success the user goes to the main screen; on failure only the dialog closes
                // and the screen stays open with its selection.
                BasePOJO pojo = TTJSONUtil.convertJsonToCommonObj(object.toString(), BasePOJO.class);
                if (pojo != null && pojo.isResultSuccess()) {
                    Navigator.startMainActivity(MsgTransmitSeconedActivity.this);
                }
            }
        }

        public boolean isDisable() {
            return false;

        }
    };

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();

        if (type == 0) {
            ProgressDialogHelper.getInstance().show(this);
            IMNewApi.getInstance().forwardMessage(responseListener, forwardMessage,
                    selectedPersons);
        } else if (type == TYPE_NOTES) {
            ProgressDialogHelper.getInstance().show(this);
            String notesId = getIntent().getStringExtra("notesId");
            LoadingCallback dataCallback = new LoadingCallback() {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    ProgressDialogHelper.getInstance().dismiss();
                    ToastUtil.show(errorMsg);
                }

                @Override
                public void onSuccess(String code, String msg, String json) {
                    ProgressDialogHelper.getInstance().dismiss();
                    onBackPressed();
                }
            };
            DoctorServiceRequests.shareNotice2WorkGroup(dataCallback, selectedPersons, notesId);
        }

    }

    /**
     * Enables the send button only while something is chosen and shows the count, e.g. three names
     * give "发送(3)"; an empty or null list disables it with the bare label.
     */
    private void updateSendButton() {
        if (selectedPersons != null && selectedPersons.size() > 0) {
            sendButton.setEnabled(true);
            sendButton.setText("发送" + "(" + selectedPersons.size() + ")");
        } else {
            sendButton.setEnabled(false);
            sendButton.setText("发送");
        }

    }

    /**
     * Creates the list on first use; the linear scan keeps a name that is already present from
     * being added twice.
     */
    private void addSelected(String id) {
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<String>();
        }
        boolean duplicated = false;

        for (String sp : selectedPersons) {
            if (sp.equals(id)) {
                duplicated = true;
                break;
            }
        }

        if (!duplicated) {
            selectedPersons.add(id);
        }
    }

    /**
     * Removes the first entry equal to id; does nothing when the list is null or lacks it.
     */
    private void removeSelected(String id) {
        if (selectedPersons != null) {
            for (int i = 0; i < selectedPersons.size(); i++) {
                if (selectedPersons.get(i).equals(id)) {
                    selectedPersons.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * True when id equals any chosen relation name; false when nothing has been chosen yet.
     */
    private boolean isSelected(String id) {
        boolean selected = false;

        if (selectedPersons != null) {

            for (String sp : selectedPersons) {
                if (sp.equals(id)) {
                    selected = true;
                    break;
                }
            }
        }

        return selected;
    }

    /**
     * Group positions are fixed: 0 is the WORK_GROUP list, 1 the discussion list, 2 a childless
     * spacer, and 3 onward the friend groups.
     */
    class ContactAdapter extends PinnedHeaderListAdapter {

        /**
         * Entities ticked in each group, keyed by group position; a group header shows checked
         * when its list is as long as that group's child count.
         */
        private Map<Integer, List<Object>> childrenByGroup = new HashMap<Integer, List<Object>>();

        /**
         * Zero until the friend list arrives, otherwise three fixed positions plus one per friend
         * group, e.g. 4 friend groups give 7.
         */
        @Override
        public int getGroupCount() {
            // 三个固定分组：工作组、讨论组、分隔行
            return friendGroups == null ? 0 : friendGroups.size() + 3;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            int childCount = 0;
            if (groupPosition == 0) {
                if (workGroupFriends != null) {
                    childCount = workGroupFriends.size();
                }
            } else if (groupPosition == 1) {
                if (discussionFriends != null) {
                    childCount = discussionFriends.size();
                }

            } else if (groupPosition == 2) {
                childCount = 0;
            } else {
                if (friendGroups != null && friendGroups.size() > 0) {
                    // Position 3 reads friend group 0, position 4 friend group 1, and so on.
                    childCount = friendGroups.get(groupPosition - 3).getRelationList().size();
                }

            }
            return childCount;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                      View convertView, ViewGroup parent) {
            ChildHolder holder;
            // Views without a tag, such as the spacer image from getGroupView, are not reused, so
            // a fresh row is inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.listview_select_person_child, null);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // Drops the listener of a recycled row before attaching one bound to this row's
            // positions.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectChild(groupPosition, childPosition,
                                getFriend(groupPosition, childPosition));
                    } else {
                        deselectChild(groupPosition, childPosition,
                                getFriend(groupPosition, childPosition));
                    }
                }
            });
            // A tap on the row flips the box against the current selection; the box's listener
            // then does the select or deselect work.
            final FriendListEntity.FriendEntity entity = getFriend(groupPosition,
                    childPosition);
            final ChildHolder holderRef = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holderRef.checkBox.setChecked(!isSelected(entity
                            .getRelationName()));
                }
            });
            if (entity != null) {
                String nickName = entity.getNickName();
                holder.nameView.setText(nickName);

                // The avatar name is the nick name cut at the first "-" and then at the first "(",
                // each only when it is not the first character; e.g. "ab-cd" gives "ab" and
                // "ab(c)" gives "ab". An empty result falls back to the full nick name.
                String username = nickName;
                if (username.indexOf("-") > 0) {
                    username = nickName.substring(0, nickName.indexOf("-"));
                }
                if (username.indexOf("(") > 0) {
                    username = username.substring(0, username.indexOf("("));
                }
                if (username.length() == 0) {
                    username = nickName;
                }

                String avatarUrl = UserApplication.buildUrl(entity.getRelationAvatar());
                holder.avatar.setAvatar(username, avatarUrl);

                // The listener is already attached, so if this changes the box state it also runs
                // selectChild or deselectChild for this row.
                holder.checkBox.setChecked(isSelected(entity.getRelationName()));

            }
            return convertView;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                      View convertView, ViewGroup parent) {
            GroupHolder holder;
            // The spacer is a fresh 20 dp image with no tag each time, so it is never recycled as
            // a group row.
            if (groupPosition == 2) {
                ImageView view = new ImageView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(parent.getContext(), 20)));
                view.setBackgroundResource(R.color.white_bg_list);
                convertView = view;
            } else {
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.listview_select_person_group, null);
                    holder = new GroupHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupHolder) convertView.getTag();
                }
                holder.titleView.setText(getGroupTitle(groupPosition));

                // Checked means every child of the group is in childrenByGroup; an empty group
                // that already has an empty list shows checked.
                if (childrenByGroup.get(groupPosition) != null
                        && childrenByGroup.get(groupPosition).size() == getChildrenCount(groupPosition)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                final GroupHolder holderRef = holder;
                // The box is not toggled here, so isChecked is the state before the tap: a checked
                // header deselects every child, an unchecked one selects every child, and each
                // call refreshes the list and send button.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //点击分组

                        if (holderRef.checkBox.isChecked()) {//已全选时取消全部
                            for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                                deselectChild(groupPosition, i,
                                        getFriend(groupPosition, i));
                            }
                        } else {
                            for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                                selectChild(groupPosition, i,
                                        getFriend(groupPosition, i));
                            }
                        }
                    }
                });
            }


            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupTitle(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getFriend(groupPosition, childPosition);
        }

        /**
         * Maps a group and child position to its entity with the same layout as getChildrenCount.
         */
        public FriendListEntity.FriendEntity getFriend(int groupPosition,
                                                      int childPosition) {
            if (groupPosition == 0) {
                return workGroupFriends.get(childPosition);
            } else if (groupPosition == 1) {
                return discussionFriends.get(childPosition);
            } else {
                return friendGroups.get(groupPosition - 3).getRelationList()//减去特殊的三个组
                        .get(childPosition);
            }
        }

        /**
         * Fixed titles for positions 0 and 1, an empty title for the spacer, and otherwise the
         * friend group name at index groupPosition - 3.
         */
        public String getGroupTitle(int groupPosition) {
            if (groupPosition < 3) {
                if (groupPosition == 0) {
                    return "专家组";

                } else if (groupPosition == 1) {
                    return "工作圈";

                } else {
                    return "";

                }
            } else {

                return friendGroups.get(groupPosition - 3).getRelationGroupName();
            }

        }

        /**
         * Fills the pinned header made in initData with the same title and all-ticked check as
         * getGroupView; its holder is made once and kept in the tag.
         */
        @Override
        public void configurePinnedHeader(View headerView, int groupPosition, int childPosition) {
            GroupHolder holder;
            if (headerView.getTag() == null) {
                holder = new GroupHolder(headerView);
                headerView.setTag(holder);
            } else {
                holder = (GroupHolder) headerView.getTag();
            }

            if (childrenByGroup.get(groupPosition) != null
                    && childrenByGroup.get(groupPosition).size() == getChildrenCount(groupPosition)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.titleView.setText(getGroupTitle(groupPosition));
        }

        /**
         * Records entity under its group, and its relation name in selectedPersons, only when it
         * is not listed yet, then refreshes; the send button is updated in every case.
         */
        private void selectChild(int groupPosition, int childPosition, FriendListEntity.FriendEntity entity) {
            if (childrenByGroup.get(groupPosition) == null) {
                List<Object> items = new ArrayList<Object>();
                childrenByGroup.put(groupPosition, items);
            }

            if (!childrenByGroup.get(groupPosition).contains(
                    getFriend(groupPosition, childPosition))) {
                childrenByGroup.get(groupPosition).add(entity);
                addSelected(entity.getRelationName());
                notifyDataSetChanged();
            }

            updateSendButton();
        }

        /**
         * Mirror of selectChild: removes entity from its group list and its name from
         * selectedPersons only when present.
         */
        private void deselectChild(int groupPosition, int childPosition, FriendListEntity.FriendEntity entity) {
            if (childrenByGroup.get(groupPosition) == null) {
                List<Object> items = new ArrayList<Object>();
                childrenByGroup.put(groupPosition, items);
            }

            if (childrenByGroup.get(groupPosition).contains(
                    getFriend(groupPosition, childPosition))) {
                childrenByGroup.get(groupPosition).remove(entity);
                removeSelected(entity.getRelationName());
                notifyDataSetChanged();
            }

            updateSendButton();
        }

    }

    @Override
    protected void initView() {
        // A missing extra gives 0, the forwarding mode.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            String selectString = getIntent().getStringExtra("selectPerson");
            // Type 0 starts with the names passed in as a JSON array of strings, so those rows
            // come up ticked.
            selectedPersons = TTJSONUtil.convertJsonToObj(selectString,
                    new TypeReference<List<String>>() {
                    });
            forwardMessage = getIntent().getParcelableExtra("MessageItem");
        } else if (type == TYPE_NOTES) {
        }

        // 获取好友列表
        ProgressDialogHelper.getInstance().show(this);
        // Starts the request chain handled by responseListener; the dialog stays up until the
        // chain ends.
        FriendApi.getInstance().getFriendList(responseListener);

        updateSendButton();
    }

    @Override
    protected void initData() {
        headBar.setTitle(R.string.title_select_friends);
        headBar.setRightTextView("发送");
        // The head bar's right text view is the send button that updateSendButton enables and
        // labels.
        sendButton = headBar.tvRight;

        View headerView = LayoutInflater.from(this).inflate(R.layout.listview_select_person_group, null);
        // The pinned header uses the group row layout, so configurePinnedHeader can wrap it in a
        // GroupHolder.
        lvFriends.setHeaderView(headerView, false);
    }

    @Override
    public void onBackPressed() {
        // Only forwarding mode hands the current selection back to the caller as a JSON string
        // under selectPerson; note sharing returns no result.
        if (type == 0) {
            Intent intent = new Intent();
            intent.putExtra("selectPerson", TTJSONUtil.convertObjToJson(selectedPersons));
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.view_select_friends;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Holds a group row's views; its check box is a CheckedTextView, which does not toggle itself
     * on tap.
     */
    public class GroupHolder {
        public CheckedTextView checkBox;
        public TextView titleView;

        public GroupHolder(View view) {
            checkBox = (CheckedTextView) view
                    .findViewById(R.id.ListViewSelectPersonGroup_cbSelect);
            titleView = (TextView) view
                    .findViewById(R.id.ListViewSelectPersonGroup_tvTitle);
        }
    }

    /**
     * Holds a contact row's check box, avatar and name views, found once and kept in the row's
     * tag.
     */
    public class ChildHolder {
        public CheckBox checkBox;
        public AvatarView avatar;
        public TextView nameView;

        public ChildHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.ListViewSelectPersonChild_cbSelect);
            avatar = (AvatarView) view.findViewById(R.id.ListViewSelectPersonChild_ivAvatar);
            nameView = (TextView) view.findViewById(R.id.ListViewSelectPersonChild_tvName);
        }
    }

}
