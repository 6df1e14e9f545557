/*
 * Feeds a pinned-header expandable list with three fixed groups, followed by one group per friend
 * category. Position 0 holds work groups, 1 holds discussion groups, 2 is a blank spacer, and
 * group i from 3 on maps to friends.get(i - 3). Children of groups 0 and 1 are wrapped as
 * FriendEntity objects, so a single child view and a single lookup method serve every row. The
 * activity fills the adapter through three setters, and each one notifies the list.
 */
package com.lorletor.doctor.synergy.fragment.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.util.DensityUtil;
import com.lorletor.doctor.widget.RoundImageView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderListAdapter;
import com.ixrelor.imkit.entity.FriendListEntity;
import com.ixrelor.imkit.entity.GroupListEntity;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends PinnedHeaderListAdapter {

    /**
     * friends is this adapter's own copy, filled by setFriends. The two group lists are shared
     * references set by the activity.
     */
    private List<FriendListEntity> friends;
    private List<GroupListEntity> discussionGroups;
    private List<GroupListEntity> workGroups;

    public ContactAdapter(List<FriendListEntity> friends) {
        this.friends = friends;
    }

    @Override
    public int getGroupCount() {
        // For example, 4 friend categories give 7 groups. While friends is null, the group rows
        // are hidden too, even if group data has arrived.
        return friends == null ? 0 : friends.size() + 3;
    }

    @Override
    public int getChildrenCount(int i) {
        if (i == 0) {
            return workGroups == null ? 0 : workGroups.size();
        } else if (i == 1) {
            return discussionGroups == null ? 0 : discussionGroups.size();
        } else if (i == 2) {
            return 0;
        } else {
            // Group i reads the relation list of category i - 3. For example, i = 3 gives the size
            // of the first category's relation list.
            return friends != null && friends.size() > 0 ? friends.get(i - 3).getRelationList().size() : 0;
        }
    }


    @Override
    public Object getGroup(int i) {
        return getGroupTitle(i);
    }

    public String getGroupTitle(int i) {
        // Groups 0 and 1 have fixed literal titles, the spacer at 2 has an empty title, and friend
        // groups use their category name.
        return i < 3 ? (i == 0 ? "专家组" : (i == 1 ? "工作圈" : "")) : friends.get(i - 3).getRelationGroupName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildEntity(groupPosition, childPosition);
    }

    public FriendListEntity.FriendEntity getChildEntity(int groupPosition, int childPosition) {
        // Builds a new FriendEntity on every call for groups 0 and 1. Only the user name, stored
        // as the relation name, and the nickname are copied from the group.
        if (groupPosition == 0) {
            GroupListEntity entity = workGroups.get(childPosition);
            FriendListEntity.FriendEntity friendEntity = new FriendListEntity.FriendEntity();
            friendEntity.setRelationName(entity.getUserName());
            friendEntity.setNickName(entity.getNickName());
            return friendEntity;
        } else if (groupPosition == 1) {
            GroupListEntity entity = discussionGroups.get(childPosition);
            FriendListEntity.FriendEntity friendEntity = new FriendListEntity.FriendEntity();
            friendEntity.setRelationName(entity.getUserName());
            friendEntity.setNickName(entity.getNickName());
            return friendEntity;
        } else {
            return friends.get(groupPosition - 3).getRelationList().get(childPosition);
        }
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        // The spacer is a new 20dp ImageView on each call, with no tags. So it is never recycled
        // as a title and never triggers the long-press popup.
        if (i == 2) {
            ImageView img = new ImageView(viewGroup.getContext());
            img.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPx(viewGroup.getContext(), 20)));
            img.setBackgroundResource(R.color.white_bg_list);
            return img;
        }
        ContactHolder holder;
        // A recycled view is reused only if it carries a holder tag. A spacer ImageView offered
        // here has no tag, so a fresh title row is inflated instead of casting a null holder.
        if (view != null && (view == null || view.getTag() != null)) {
            holder = (ContactHolder) view.getTag();
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contacts_title, viewGroup, false);
            holder = new ContactHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_contacts_title);
            view.setTag(holder);
        }
        // The cast requires this adapter to be attached to an ExpandableListView.
        ExpandableListView listView = (ExpandableListView) viewGroup;
        // The title is selected while its group is collapsed, which lets the title's drawable or
        // colour tell collapsed and expanded apart.
        holder.nameView.setSelected(!listView.isGroupExpanded(i));
        holder.nameView.setText(getGroupTitle(i));
        view.setTag(R.id.tv_contacts_title, Integer.valueOf(i));
        // The -1 under tv_name marks a title row for ContactActivity.onItemLongClick.
        view.setTag(R.id.tv_name, Integer.valueOf(-1));

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        ContactHolder holder;
        // Every child row uses the same layout, so any recycled child view already holds a
        // ContactHolder.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contacts, viewGroup, false);
            holder = new ContactHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);
            view.setTag(holder);
        } else {
            holder = (ContactHolder) view.getTag();
        }

        FriendListEntity.FriendEntity child = getChildEntity(groupPosition, childPosition);
        if (child != null) {
            holder.nameView.setText(child.getNickName());
            // Group and discussion rows use the group placeholder drawable, and friend rows load
            // an IM avatar.
            if (groupPosition < 2) {
                holder.avatarView.loadHeadUrl(child.getRelationAvatar(), R.drawable.icon_group_head_80, R.drawable.icon_group_head_80);
            } else {
                holder.avatarView.setImHeadUrl(child.getRelationAvatar());
            }

        }

        return view;
    }

    @Override
    public void configurePinnedHeader(View view, int groupPosition, int childPosition) {
        TextView tv = (TextView) view.findViewById(R.id.tv_contacts_title);
        tv.setText(getGroupTitle(groupPosition));
        // The header is disabled only while the spacer group is pinned.
        tv.setEnabled(groupPosition != 2);

    }

    class ContactHolder {
        TextView nameView;
        RoundImageView avatarView;
    }

    /**
     * Copies the entries into this adapter's own list, so later changes to the caller's list do
     * not show here. The first call changes the group count from 0 to size + 3.
     */
    public void setFriends(List<FriendListEntity> friendList) {
        if (friends == null) {
            friends = new ArrayList<FriendListEntity>();
        } else {
            friends.clear();
        }
        friends.addAll(friendList);
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list directly, without copying, and refreshes the rows.
     */
    public void setDiscussionGroups(List<GroupListEntity> groupList) {
        this.discussionGroups = groupList;
        notifyDataSetChanged();
    }

    public void setWorkGroups(List<GroupListEntity> groupList) {
        this.workGroups = groupList;
        notifyDataSetChanged();
    }
}
