/*
 * Drives a pinned-header expandable list of friend groups in which the user ticks individual
 * friends or whole groups. Ticks are kept in selectedChildren, a map from group position to the
 * chosen child entities. A child checkbox change goes to selectChild or deselectChild, which
 * update that map, report the change to the optional OnSelectListener and call
 * notifyDataSetChanged. That redraw then re-derives every child tick and every group tick from the
 * map. Friends already in the group, passed to the constructor, are shown disabled and are never
 * added to the selection. removeSelection lets outside code drop one entity without notifying the
 * listener.
 */
package com.lorletor.doctor.synergy.fragment.workcircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.synergy.task.fragment.adapter.FriendSelectAdapter;
import com.lorletor.doctor.widget.AvatarView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderListAdapter;
import com.ixrelor.imkit.entity.FriendListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人
 */
public class PersonExpandableAdapter extends PinnedHeaderListAdapter {

    private List<FriendListEntity> groups;
    private FriendSelectAdapter.OnSelectListener listener;
    /**
     * The constructor copies the passed members into this list, so later changes to the caller's
     * list do not change which rows are locked.
     */
    private List<FriendListEntity.FriendEntity> existingMembers = new ArrayList<FriendListEntity.FriendEntity>();// 已存在于群组里的成员

    public PersonExpandableAdapter(List<FriendListEntity> groups, List<FriendListEntity.FriendEntity> members) {
        this.groups = groups;
        existingMembers.addAll(members);
    }

    /**
     * The ticked friend is matched against existing members by relation name, and existing members
     * are ignored. The entity is added only if the child at this position is not already in the
     * group's list, so the listener fires and the list redraws only when something actually
     * changes.
     */
    private void selectChild(final int groupPosition, final int childPosition, FriendListEntity.FriendEntity entity) {
        if (isExistingMember(entity.getRelationName())) {// 选中了已经存在于群组中的人
            return;
        }

        // 选中的成员保存到MAP中
        if (selectedChildren.get(groupPosition) == null) {
            // The list for a group is created lazily, the first time one of its children is
            // ticked.
            selectedChildren.put(groupPosition, new ArrayList<Object>());
        }
        if (!selectedChildren.get(groupPosition).contains(getChildEntity(groupPosition, childPosition))) {
            selectedChildren.get(groupPosition).add(entity);
            if (listener != null) {
                listener.onSelectChanged(true, entity);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true as soon as an existing member has an equal relation name. An empty member list
     * therefore always yields false.
     */
    private boolean isExistingMember(String cloudId) {
        for (FriendListEntity.FriendEntity friend : existingMembers) {
            if (friend.getRelationName().equals(cloudId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This mirrors selectChild. The listener is told about a removal only when the child was
     * actually in the group's list, so unticking an unselected row does nothing.
     */
    private void deselectChild(int groupPosition, int childPosition, FriendListEntity.FriendEntity entity) {
        // 从map中去除成员
        if (selectedChildren.get(groupPosition) == null) {
            selectedChildren.put(groupPosition, new ArrayList<Object>());
        }

        if (selectedChildren.get(groupPosition).contains(getChildEntity(groupPosition, childPosition))) {
            selectedChildren.get(groupPosition).remove(entity);
            if (listener != null) {
                listener.onSelectChanged(false, entity);
            }

            notifyDataSetChanged();
        }
    }

    public class GroupViewHolder {
        public CheckedTextView checkBox;
        public TextView titleView;

        public GroupViewHolder(View view) {
            checkBox = (CheckedTextView) view.findViewById(R.id.ListViewSelectPersonGroup_cbSelect);
            titleView = (TextView) view.findViewById(R.id.ListViewSelectPersonGroup_tvTitle);
        }
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This guards only against a null or empty group list. For a non-empty list, groupPosition
        // must be in range.
        return (groups == null || groups.size() <= 0) ? 0 : groups.get(groupPosition).getRelationList().size();
    }

    public class ChildViewHolder {
        public CheckBox checkBox;
        public AvatarView avatarView;
        public TextView nameView;

        public ChildViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.ListViewSelectPersonChild_cbSelect);
            avatarView = (AvatarView) view.findViewById(R.id.ListViewSelectPersonChild_ivAvatar);
            nameView = (TextView) view.findViewById(R.id.ListViewSelectPersonChild_tvName);
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        final ChildViewHolder holder;
        // A recycled view is reused only if its tag holds a holder. Otherwise a fresh child layout
        // is inflated and tagged.
        if ((convertView != null) && (convertView.getTag() != null)) {
            holder = (ChildViewHolder) convertView.getTag();
        } else {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listview_select_person_child, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        }

        // 先把checkBox的监听设为null，再判断是否选中，否则会出现checkBox的状态不会随着convertview的变化而变化
        holder.checkBox.setOnCheckedChangeListener(null);
        if ((selectedChildren.get(groupPosition) != null)
                && (selectedChildren.get(groupPosition).contains(getChild(groupPosition, childPosition)))) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Tapping anywhere on the row flips the checkbox. The resulting checked-change callback
        // does the actual select or deselect, and a disabled box for an existing member makes the
        // tap a no-op.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!holder.checkBox.isEnabled()) {
                    return;
                }
                if ((selectedChildren.get(groupPosition) != null)
                        && (selectedChildren.get(groupPosition).contains(getChild(groupPosition, childPosition)))) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
            }
        });

        // The listener is attached only after the checked state is restored, so it reacts only to
        // later user changes for this position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectChild(groupPosition, childPosition, getChildEntity(groupPosition, childPosition));
                } else {
                    deselectChild(groupPosition, childPosition, getChildEntity(groupPosition, childPosition));
                }
            }
        });

        FriendListEntity.FriendEntity friendEntity = getChildEntity(groupPosition, childPosition);
        if (friendEntity != null) {
            String nickName = friendEntity.getNickName();
            holder.nameView.setText(nickName);

            // 显示名取昵称中"-"和"("之前的部分
            String displayName;
            {
                // The name is cut at the first "-" and then at the first "(", each only when that
                // character is not the first one. For example, "Wang-Cardiology(Chief)" becomes
                // "Wang", while "-Li" is kept whole.
                if (nickName.indexOf("-") > 0) {
                    displayName = nickName.substring(0, (nickName.indexOf("-")));
                } else {
                    displayName = nickName;
                }

                if (displayName.indexOf("(") > 0) {
                    displayName = displayName.substring(0, (displayName.indexOf("(")));
                }

                if (displayName.length() == 0) {
                    displayName = nickName;
                }
            }

            String relationAvatar = friendEntity.getRelationAvatar();
            String avatarUrl = UserApplication.buildUrl(relationAvatar);
            holder.avatarView.setAvatar(displayName, avatarUrl);

            // Existing group members get a disabled checkbox. The row click handler checks this
            // same flag.
            holder.checkBox.setEnabled(!isExistingMember(friendEntity.getRelationName()));
        }

        return convertView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        if ((convertView != null) && (convertView.getTag() != null)) {
            holder = (GroupViewHolder) convertView.getTag();
        } else {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listview_select_person_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        }

        FriendListEntity groupEntry = getGroupEntry(groupPosition);
        holder.titleView.setText(groupEntry.getRelationGroupName());

        // A group counts as fully ticked only when its selected list is as long as its child
        // count. For example, a group with 4 friends shows ticked only after all 4 have been
        // selected.
        boolean isSelected = ((selectedChildren.get(groupPosition) != null) && (selectedChildren.get(groupPosition)
                .size() == getChildrenCount(groupPosition)));
        if (isSelected) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // The parent is assumed to be an ExpandableListView. The title's selected state is set to
        // true while the group is collapsed.
        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        holder.titleView.setSelected(!mExpandableListView.isGroupExpanded(groupPosition));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A CheckedTextView does not toggle itself on click, so isChecked here is the
                // state drawn by the last bind. A ticked header deselects every child, and an
                // unticked one selects every child, with existing members skipped inside
                // selectChild.
                if (holder.checkBox.isChecked()) {
                    for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                        deselectChild(groupPosition, i, getChildEntity(groupPosition, i));
                    }
                } else {
                    for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                        selectChild(groupPosition, i, getChildEntity(groupPosition, i));
                    }
                }
            }
        });

        return convertView;
    }

    public FriendListEntity.FriendEntity getChildEntity(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getRelationList().get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildEntity(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupEntry(groupPosition);
    }

    /**
     * The pinned header reuses the group row's holder and recomputes the same fully-ticked rule.
     * No click handler is set on it here.
     */
    @Override
    public void configurePinnedHeader(View header, int groupPosition, int childPosition) {
        GroupViewHolder holder;
        if (header.getTag() == null) {
            holder = new GroupViewHolder(header);
            header.setTag(holder);
        } else {
            holder = (GroupViewHolder) header.getTag();
        }

        boolean isSelected = ((selectedChildren.get(groupPosition) != null) && (selectedChildren.get(groupPosition)
                .size() == getChildrenCount(groupPosition)));
        if (isSelected) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.titleView.setText(getGroupEntry(groupPosition).getRelationGroupName());
    }

    public void setListener(FriendSelectAdapter.OnSelectListener listener) {
        this.listener = listener;
    }

    // 已经选中的成员
    private Map<Integer, List<Object>> selectedChildren = new HashMap<Integer, List<Object>>();

    /**
     * Only the first group list that contains the entity is changed, and the loop stops there. The
     * listener is not called, because this removal comes from outside the adapter.
     */
    public void removeSelection(Object entity) {
        for (Map.Entry<Integer, List<Object>> entry : selectedChildren.entrySet()) {
            if (entry.getValue().contains(entity)) {
                entry.getValue().remove(entity);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public FriendListEntity getGroupEntry(int groupPosition) {
        return groups.get(groupPosition);
    }
}
