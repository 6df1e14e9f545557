/*
 * Shows the user's contacts as an expandable list fed by three asynchronous responses that share
 * one listener. onResume asks for the friend list. A successful friend response stores the list,
 * drops one entry, hands the list to the adapter, and then requests work groups and discussion
 * groups through the same listener, which branches on the response key. The activity keeps its own
 * references to the group lists so that child clicks in groups 0 and 1 can be resolved directly,
 * while friend rows are resolved through the adapter. Long-pressing a group title opens a popup
 * that leads to group management.
 */
package com.lorletor.doctor.synergy.fragment.contact;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.gallery.AddEventPopup;
import com.lorletor.doctor.synergy.gallery.AddTaskPopup;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.api.GroupApi;
import com.ixrelor.imkit.entity.FriendListEntity;
import com.ixrelor.imkit.entity.GroupListEntity;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.FriendListPOJO;
import com.ixrelor.imkit.pojo.GroupListPOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseFragmentActivity implements AdapterView.OnItemLongClickListener {

    /**
     * Filled from the annotated view id; initView dereferences it straight away, so it must
     * already be bound when initView runs.
     */
    @ViewId(R.id.lv_contacts)
    private PinnedHeaderExpandableListView lvContacts;

    private ContactAdapter contactAdapter;
    /**
     * These lists back the child-click handler, which indexes workGroups and discussionGroups with
     * the list view's positions. Those positions are only valid while these lists match what the
     * adapter was last given.
     */
    private List<FriendListEntity> friendList;
    private List<GroupListEntity> discussionGroups;
    private List<GroupListEntity> workGroups;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    protected void initView() {
        // The pinned header uses the same layout as the group title rows, because
        // configurePinnedHeader looks up tv_contacts_title inside it.
        View headerView = getLayoutInflater().inflate(R.layout.item_contacts_title, lvContacts, false);
        lvContacts.setHeaderView(headerView);
        // The adapter starts with null friends, so getGroupCount returns 0 and the list stays
        // empty until the first successful friend response.
        lvContacts.setAdapter(contactAdapter = new ContactAdapter(null));
        lvContacts.setOnItemLongClickListener(this);
        lvContacts.setOnChildClickListener(childClickListener);
    }

    @Override
    protected void onHeadRightClick() {
        new AddTaskPopup(this).showAsDropDown(headBar.getRightLayout());
    }

    @Override
    protected void initData() {
        headBar.setTitle(R.string.main_contact);
        headBar.setRightImageView(R.drawable.icon_synergy_more);

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // && binds tighter than ||, so the test reads as view == null || (tag present && tag ==
        // -1). getGroupView puts -1 under tv_name on every title row. Contact rows and the spacer
        // ImageView never carry that tag, so long-pressing them opens nothing.
        if (view == null || view.getTag(R.id.tv_name) != null && (int) view.getTag(R.id.tv_name) == -1) {
            AddEventPopup add = new AddEventPopup(this);
            add.setEventText(R.string.ai);
            add.hideMeetingEntry();
            add.setCallback(new AddEventPopup.AddEventCallback() {
                @Override
                public void onAddEvent() {
                    SynergyNavigator.startGroupManage(ContactActivity.this);

                }

                @Override
                public void onAddMeeting() {

                }
            });
            add.showCenter();
        }
        // Returns true even when no popup opens, so every long press is reported as handled.
        return true;
    }

    /**
     * One listener serves all three requests, and the key string picks the branch. A null response
     * is ignored, and any key other than these three does nothing.
     */
    private OnResponseListener responseListener = new OnResponseListener() {
        @Override
        public boolean isDisable() {
            return false;
        }

        @Override
        public void onResponse(Object responses, String key, boolean isCache) {
            if (responses != null) {
                if (key.equals("task_get_friend")) {
                    FriendListPOJO pojo = TTJSONUtil.convertJsonToCommonObj(responses.toString(), FriendListPOJO.class);
                    if (pojo != null && pojo.isResultSuccess()) {
                        friendList = pojo.getData();
                        // Scans from the end and stops at the first match, so only the last entry
                        // whose flag is 2 is removed. For example, flags [1,2,3,2] become [1,2,3].
                        // Going backwards with a break also keeps the index valid after the
                        // removal.
                        for (int i = friendList.size() - 1; i >= 0; i--) {
                            if (friendList.get(i).getDefaultNameFlag() == 2) {
                                friendList.remove(i);
                                break;
                            }
                        }

                        // The adapter copies this list, so the removal above must happen before
                        // the hand-off.
                        contactAdapter.setFriends(friendList);
                        // Group requests are chained here, so groups load after any successful
                        // friend list, an empty one too. The adapter hides every group while its
                        // friend list is null.
                        GroupApi.getInstance().getGroupList(responseListener);
                        DiscussionGroupApi.getInstance().getGroupList(responseListener);
                    }
                } else if (key.equals("task_url_get_discussion_list")) {
                    GroupListPOJO pojo = TTJSONUtil.convertJsonToCommonObj(responses.toString(), GroupListPOJO.class);
                    if (pojo != null && pojo.isResultSuccess()) {
                        // The adapter stores this same list reference, so the adapter and the
                        // click handler index the same data.
                        discussionGroups = pojo.getData();
                        contactAdapter.setDiscussionGroups(discussionGroups);
                    }

                } else if (key.equals("taskid_get_group_list")) {
                    final GroupListPOJO pojo = TTJSONUtil.convertJsonToCommonObj(responses.toString(), GroupListPOJO.class);
                    // A response that succeeds but has null or empty data leaves the previous work
                    // groups, and what the adapter shows, exactly as they were.
                    if (pojo != null && pojo.isResultSuccess() && pojo.getData() != null && !pojo.getData().isEmpty()) {
                        // The list is reused after the first response. Because the adapter holds
                        // the same reference, clearing it empties the adapter's data until
                        // setWorkGroups notifies the list.
                        if (workGroups == null) {
                            workGroups = new ArrayList<GroupListEntity>();
                        } else {
                            workGroups.clear();
                        }

                        workGroups.clear();

                        for (GroupListEntity e : pojo.getData()) {
                            // Keeps only groups tagged WORK_GROUP, ignoring case. For example,
                            // tags "work_group" and "other" leave one entry.
                            if ("WORK_GROUP".equalsIgnoreCase(e.getTag())) {
                                workGroups.add(e);
                            }
                        }

                        contactAdapter.setWorkGroups(workGroups);
                    }

                }
            }
        }
    };

    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
            // Positions follow the adapter's layout: 0 is work groups and 1 is discussion groups.
            // Position 2 is a spacer with no children, so no child click can come from it, and
            // friend categories start at 3.
            if (groupPosition < 2) {
                GroupListEntity child;
                if (groupPosition == 0) {
                    child = workGroups.get(childPosition);
                } else {
                    child = discussionGroups.get(childPosition);
                }
                // The chat screen gets the group's nickname, with the group's user name as the
                // opposite party.
                SessionItem t = new SessionItem();
                t.setNickName(child.getNickName());
                t.setOppositeName(child.getUserName());
                SynergyNavigator.startWorkChat(ContactActivity.this, t);
            } else {
                // The adapter applies the offset of 3 to reach the friend category.
                FriendListEntity.FriendEntity child = contactAdapter.getChildEntity(groupPosition, childPosition);
                SynergyNavigator.startPersonInfo(ContactActivity.this, child.getRelationName(), 1);
            }
            // Returning false leaves the list's default click handling in place.
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the friends and, through the
        // chained requests, both group lists.
        FriendApi.getInstance().getFriendList(responseListener);
    }
}
