/*
 * Shows the contact screen as an expandable list whose first two groups hold work groups and
 * discussion groups and whose later groups hold friends. Each resume shows a progress dialog and
 * requests the friend list. A successful friend reply then sends the work-group and
 * discussion-group requests. All three replies come back through one shared listener that routes
 * them by task id. Each reply stores its list in a field and pushes it to the adapter, and child
 * clicks read those fields or the adapter to open a group chat or a friend's profile.
 */
package com.lorletor.doctor.synergy.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.fragment.contact.ContactAdapter;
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

public class ContactFragment extends BaseFragment {

    @ViewId(R.id.lv_contacts)
    private PinnedHeaderExpandableListView lvContacts;

    private ContactAdapter adapter;

    /**
     * Kept so the click listener can map a child position back to its entry; null until the
     * matching reply arrives.
     */
    private List<FriendListEntity> friends;
    private List<GroupListEntity> workGroups;
    private List<GroupListEntity> discussionGroups;


    @Override
    protected void initView() {
        // Inflated with the list as parent only for layout parameters; attachToRoot is false, so
        // setHeaderView alone decides where the row goes.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_contacts_title, lvContacts, false);
        lvContacts.setHeaderView(view);
        // Starts with no data; the three setters called from the response listener fill it later.
        adapter = new ContactAdapter(null);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnChildClickListener(childClickListener);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the fragment refetches the friend list and,
        // through it, both group lists.
        ProgressDialogHelper.getInstance().show(getActivity());
        FriendApi.getInstance().getFriendList(responseListener);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * One listener serves all three requests and tells them apart by taskId.
     */
    private OnResponseListener responseListener = new OnResponseListener() {
        @Override
        public boolean isDisable() {
            return false;
        }

        @Override
        public void onResponse(Object response, String taskId, boolean isSuc) {
            // Dismissed first on every reply, whatever its task or outcome, so the dialog shown in
            // onResume closes on the first reply.
            ProgressDialogHelper.getInstance().dismiss();
            // A null response is ignored and no list changes.
            if (response != null) {
                if (taskId.equals("task_get_friend")) {
                    FriendListPOJO pojo = TTJSONUtil.convertJsonToCommonObj(response.toString(), FriendListPOJO.class);
                    // Unparseable JSON leaves the current friend data and skips both group
                    // requests.
                    if (pojo == null) {
                        return;
                    }
                    if (pojo.isResultSuccess()) {
                        // An empty friend list replaces the previous data; both group requests
                        // are always sent.
                        friends = pojo.getData();
                        // Scans from the end and removes only the last friend whose
                        // defaultNameFlag is 2, then stops; with flags [1,2,1,2], the entry at
                        // index 3 is removed and index 1 stays.
                        if (friends.size() > 0) {
                            for (int i = friends.size() - 1; i >= 0; i--) {
                                if (friends.get(i).getDefaultNameFlag() == 2) {
                                    friends.remove(i);
                                    break;
                                }
                            }
                        }

                        adapter.setFriends(friends);
                        // Chained here, so the group requests are made only after a successful
                        // friend reply.
                        GroupApi.getInstance().getGroupList(responseListener);
                        DiscussionGroupApi.getInstance().getGroupList(responseListener);
                    } else {
                        ProgressDialogHelper.getInstance().dismiss();
                    }
                } else if (taskId.equals("task_url_get_discussion_list")) {
                    GroupListPOJO pojo = TTJSONUtil.convertJsonToCommonObj(response.toString(), GroupListPOJO.class);
                    if (pojo != null && pojo.isResultSuccess()) {
                        // Replaced as received, so an empty list clears the discussion groups.
                        discussionGroups = pojo.getData();
                        adapter.setDiscussionGroups(discussionGroups);
                    } else {
                        ProgressDialogHelper.getInstance().dismiss();
                    }
                } else if (taskId.equals("taskid_get_group_list")) {
                    ProgressDialogHelper.getInstance().dismiss();
                    GroupListPOJO pojo = TTJSONUtil.convertJsonToCommonObj(response.toString(), GroupListPOJO.class);
                    // Work groups change only on a successful, non-empty reply; otherwise the
                    // previous list and adapter data stay.
                    if (pojo != null && pojo.isResultSuccess() && pojo.getData() != null && !pojo.getData().isEmpty()) {
                        if (workGroups == null) {
                            workGroups = new ArrayList<>();
                        } else {
                            workGroups.clear();
                        }
                        workGroups.clear();
                        for (GroupListEntity e : pojo.getData()) {
                            // Keeps only entries tagged WORK_GROUP in any letter case; tags
                            // WORK_GROUP, work_group and OTHER keep the first two.
                            if ("WORK_GROUP".equalsIgnoreCase(e.getTag())) {
                                workGroups.add(e);
                            }
                        }
                        adapter.setWorkGroups(workGroups);
                    }
                }
            }
        }

    };

    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parnet, View view, int groupPosition, int childPosition, long id) {
            // Group 0 is read from workGroups and group 1 from discussionGroups by child position,
            // so those fields must match the adapter's order; any later group is a friend section
            // read through the adapter.
            if (groupPosition < 2) {
                GroupListEntity groupListEntity;
                if (groupPosition == 0) {
                    groupListEntity = workGroups.get(childPosition);
                } else {
                    groupListEntity = discussionGroups.get(childPosition);
                }
                // Builds a chat session from the group's nick name, with its user name as the
                // opposite party.
                SessionItem sessionItem = new SessionItem();
                sessionItem.setNickName(groupListEntity.getNickName());
                sessionItem.setOppositeName(groupListEntity.getUserName());
                SynergyNavigator.startWorkChat(getContext(), sessionItem);
            } else {
                FriendListEntity.FriendEntity entity = adapter.getChildEntity(groupPosition, childPosition);
                // Opens the friend's profile by relation name, passing the fixed argument 1.
                SynergyNavigator.startPersonInfo(getContext(), entity.getRelationName(), 1);
            }
            // Returning false leaves the click unconsumed.
            return false;
        }
    };
}
