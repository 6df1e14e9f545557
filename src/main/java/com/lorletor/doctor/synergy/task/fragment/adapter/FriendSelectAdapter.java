/*
 * Backs a pinned-header expandable list where each group is a FriendListEntity and each child is
 * one of its FriendEntity relations, and tracks which friends are ticked. Row and header views
 * reflect the selection state on each redraw, and their check listeners call addSelection or
 * removeSelection. Those two methods update the state, report each change to the OnSelectListener
 * and call notifyDataSetChanged so every visible row redraws. There are two modes: with
 * singleChoice false, ticks are kept per group in selectedMap; with it true, singleSelected holds
 * the one chosen friend and the group check boxes are hidden. setData replaces the groups, and
 * selectEntity and removeSelected change the selection from outside.
 */
package com.lorletor.doctor.synergy.task.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.widget.AvatarView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderListAdapter;
import com.ixrelor.imkit.entity.FriendListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendSelectAdapter extends PinnedHeaderListAdapter {
    /**
     * Looks up the child row's views once per inflated row; the holder is stored as the view's tag
     * so a recycled row reuses it.
     */
    public class ChildHolder {
        public CheckBox checkBox;
        public AvatarView avatar;
        public TextView nameText;

        public ChildHolder(View rootView) {
            this.checkBox = (CheckBox) rootView.findViewById(R.id.ListViewSelectPersonChild_cbSelect);
            this.avatar = (AvatarView) rootView.findViewById(R.id.ListViewSelectPersonChild_ivAvatar);
            this.nameText = (TextView) rootView.findViewById(R.id.ListViewSelectPersonChild_tvName);
        }
    }

    /**
     * Used both for group rows and for the pinned header view passed to configurePinnedHeader.
     */
    public class GroupHolder {
        public CheckedTextView checkBox;
        public TextView titleText;

        public GroupHolder(View rootView) {
            this.checkBox = (CheckedTextView) rootView.findViewById(R.id.ListViewSelectPersonGroup_cbSelect);
            this.titleText = (TextView) rootView.findViewById(R.id.ListViewSelectPersonGroup_tvTitle);
        }
    }

    /**
     * Fired once for each friend added or removed, so toggling a group of three children calls it
     * three times.
     */
    public interface OnSelectListener {
        void onSelectChanged(boolean selected, FriendListEntity.FriendEntity friend);
    }

    /**
     * Multi-choice state, keyed by group position: each list holds the friends ticked in that
     * group.
     */
    private Map<Integer, List<FriendListEntity.FriendEntity>> selectedMap = new HashMap();
    private List<FriendListEntity> groups = new ArrayList();
    private OnSelectListener listener;
    private boolean singleChoice = false;
    /**
     * Single-choice state: the one friend picked, or null when nothing is picked.
     */
    private FriendListEntity.FriendEntity singleSelected = null;

    /**
     * In single-choice mode the new friend replaces any earlier pick without a remove callback for
     * it; in multi-choice mode it is appended to its group's list.
     */
    private void addSelection(int groupPosition, int childPosition, FriendListEntity.FriendEntity friend) {
        if (this.singleChoice) {
            this.singleSelected = friend;
            if (this.listener != null) {
                this.listener.onSelectChanged(true, friend);
            }
            notifyDataSetChanged();
            return;
        }
        // Creates the group's list on first use so the contains and add calls below have a list to
        // work on.
        if (this.selectedMap.get(groupPosition) == null) {
            this.selectedMap.put(groupPosition, new ArrayList());
        }
        // A friend already in the list is not added again, and then neither the listener nor a
        // redraw fires.
        if (!this.selectedMap.get(groupPosition).contains(getChild(groupPosition, childPosition))) {
            this.selectedMap.get(groupPosition).add(friend);
            if (this.listener != null) {
                this.listener.onSelectChanged(true, friend);
            }
            notifyDataSetChanged();
        }
    }

    private void removeSelection(int groupPosition, int childPosition, FriendListEntity.FriendEntity friend) {
        // In single-choice mode this clears the pick whatever friend is passed.
        if (this.singleChoice) {
            this.singleSelected = null;
            if (this.listener != null) {
                this.listener.onSelectChanged(false, friend);
            }
            notifyDataSetChanged();
            return;
        }
        // This can leave an empty list for a group; the group check then compares size 0 with the
        // child count.
        if (this.selectedMap.get(groupPosition) == null) {
            this.selectedMap.put(groupPosition, new ArrayList());
        }
        if (this.selectedMap.get(groupPosition).contains(getChild(groupPosition, childPosition))) {
            this.selectedMap.get(groupPosition).remove(friend);
            if (this.listener != null) {
                this.listener.onSelectChanged(false, friend);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives 0 when there are no groups or the group or its relation list is null, so such a
        // group shows no children.
        if (this.groups.size() <= 0 || this.groups.get(groupPosition) == null || this.groups.get(groupPosition).getRelationList() == null) {
            return 0;
        }
        return this.groups.get(groupPosition).getRelationList().size();
    }

    public FriendListEntity getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    public FriendListEntity.FriendEntity getChild(int groupPosition, int childPosition) {
        return this.groups.get(groupPosition).getRelationList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        final GroupHolder h;
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_select_person_group, null);
            h = new GroupHolder(view);
            view.setTag(h);
        } else {
            h = (GroupHolder) view.getTag();
        }
        // A group shows checked only when its selected count equals its child count: 2 of 3 ticked
        // shows unchecked, 3 of 3 shows checked.
        if (this.selectedMap.get(groupPosition) == null || this.selectedMap.get(groupPosition).size() != getChildrenCount(groupPosition)) {
            h.checkBox.setChecked(false);
        } else {
            h.checkBox.setChecked(true);
        }
        // A CheckedTextView does not toggle itself on click, so isChecked still holds the state
        // drawn above: checked removes every child, unchecked adds every child, one call per
        // child.
        h.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (h.checkBox.isChecked()) {
                    for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                        removeSelection(groupPosition, i, getChild(groupPosition, i));
                    }
                } else {
                    for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                        addSelection(groupPosition, i, getChild(groupPosition, i));
                    }
                }
            }
        });
        if (this.singleChoice) {
            // Selecting a whole group has no meaning with a single choice.
            h.checkBox.setVisibility(View.GONE);
        } else {
            h.checkBox.setVisibility(View.VISIBLE);
        }
        h.titleText.setText(this.groups.get(groupPosition).getRelationGroupName());
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        ChildHolder h;
        FriendListEntity.FriendEntity child = getChild(groupPosition, childPosition);
        // Views without a holder tag are inflated fresh rather than cast.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_select_person_child, null);
            h = new ChildHolder(view);
            view.setTag(h);
        } else {
            h = (ChildHolder) view.getTag();
        }
        // Drops the listener left from this view's previous row before setChecked, so restoring
        // the box's state does not add or remove a friend at the old position.
        h.checkBox.setOnCheckedChangeListener(null);
        if (this.singleChoice) {
            if (this.singleSelected == null || !getChild(groupPosition, childPosition).equals(this.singleSelected)) {
                h.checkBox.setChecked(false);
            } else {
                h.checkBox.setChecked(true);
            }
        } else if (this.selectedMap.get(groupPosition) == null || !this.selectedMap.get(groupPosition).contains(getChild(groupPosition, childPosition))) {
            h.checkBox.setChecked(false);
        } else {
            h.checkBox.setChecked(true);
        }
        // Position values are captured here, so a tap acts on the row this view is bound to now.
        h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addSelection(groupPosition, childPosition, getChild(groupPosition, childPosition));
                } else {
                    removeSelection(groupPosition, childPosition, getChild(groupPosition, childPosition));
                }
            }
        });
        String nickName = child.getNickName();
        h.nameText.setText(nickName);
        // Short name for the avatar: the part before "-" and before "("
        String title = nickName;
        // Cuts the name at the first "-" and then at the first "(", but only when that sign is not
        // the first character; for example "abc-x(y)" becomes "abc".
        if (title.indexOf("-") > 0) {
            title = title.substring(0, title.indexOf("-"));
        }
        if (title.indexOf("(") > 0) {
            title = title.substring(0, title.indexOf("("));
        }
        // Falls back to the full name if the cut leaves nothing.
        if (title.length() == 0) {
            title = nickName;
        }
        h.avatar.setNameAndAvatar(title, UserApplication.buildUrl(child.getRelationAvatar()));
        return view;
    }

    public Object getItem(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition);
    }

    public Object getGroupItem(int groupPosition) {
        return getGroup(groupPosition);
    }

    @Override
    public void configurePinnedHeader(View title, int groupPosition, int position) {
        GroupHolder h;
        View groupView = title;
        if (groupView.getTag() == null) {
            h = new GroupHolder(groupView);
            groupView.setTag(h);
        } else {
            h = (GroupHolder) groupView.getTag();
        }
        if (this.singleChoice) {
            h.checkBox.setVisibility(View.GONE);
        } else {
            h.checkBox.setVisibility(View.VISIBLE);
        }
        // The bounds test comes before getChildrenCount, which would read groups at this position.
        if (this.selectedMap.get(groupPosition) == null || groupPosition >= this.groups.size() || this.selectedMap.get(groupPosition).size() != getChildrenCount(groupPosition)) {
            h.checkBox.setChecked(false);
        } else {
            h.checkBox.setChecked(true);
        }
        final GroupHolder groupHolder = h;
        h.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (groupHolder.checkBox.isChecked()) {
                    for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                        removeSelection(groupPosition, i, getChild(groupPosition, i));
                    }
                } else {
                    for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                        addSelection(groupPosition, i, getChild(groupPosition, i));
                    }
                }
            }
        });
        // Without a group at this position the header shows a 1-based number label, so position 0
        // shows "第1组".
        if (this.groups == null || this.groups.size() <= groupPosition) {
            h.titleText.setText("第" + (groupPosition + 1) + "组");
        } else {
            h.titleText.setText(this.groups.get(groupPosition).getRelationGroupName());
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the friend only from the first group list that holds it and redraws; it does not
     * call the listener and leaves singleSelected unchanged.
     */
    public void removeSelected(FriendListEntity.FriendEntity friend) {
        for (Map.Entry<Integer, List<FriendListEntity.FriendEntity>> entry : this.selectedMap.entrySet()) {
            if (((List) entry.getValue()).contains(friend)) {
                ((List) entry.getValue()).remove(friend);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Replaces the group list in place; a null or empty list leaves no groups. selectedMap is not
     * cleared, so old ticks stay keyed to the same group positions.
     */
    public void setData(List<FriendListEntity> list) {
        this.groups.clear();
        if (list != null && list.size() > 0) {
            this.groups.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Searches the groups in order by id and selects only the first matching child, storing the
     * passed entity rather than the list's own object.
     */
    public void selectEntity(FriendListEntity.FriendEntity entity) {
        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildrenCount(i); j++) {
                if (entity.getId() == getChild(i, j).getId()) {
                    addSelection(i, j, entity);
                    return;
                }
            }
        }
    }
}
