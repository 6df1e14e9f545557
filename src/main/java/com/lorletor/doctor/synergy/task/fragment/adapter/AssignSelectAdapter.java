/*
 * Backs a pinned-header expandable list in which Assign entries are grouped under AssignGroup
 * teams and can be picked one at a time or several at once. Each child row's CheckBox change
 * listener is the only place that calls addAssign or removeAssignAt for that row. Row clicks just
 * flip that checkbox, while header clicks and checkAssign call the two methods directly. The two
 * methods update the selection, tell the AssignSelectListener and call notifyDataSetChanged, so
 * every row and header is redrawn from that state. Single mode keeps one singleSelected; multi
 * mode keeps per-group lists keyed by group position.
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
import com.lorletor.doctor.synergy.model.AssignGroup;
import com.lorletor.doctor.widget.RoundImageView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssignSelectAdapter extends PinnedHeaderListAdapter
{
    /**
     * Multi-choice state: group position mapped to the Assigns checked in that group. Lists are
     * created on first add or remove and may stay empty. A header shows checked only when its list
     * size equals its child count, e.g. 3 of 3.
     */
    private Map<Integer, List<AssignGroup.Assign>> checkedAssigns = new HashMap<Integer, List<AssignGroup.Assign>>();
    private List<AssignGroup> assignGroups = new ArrayList<AssignGroup>();
    /**
     * Picks which state the checkboxes read: singleSelected when true, checkedAssigns when false.
     * The other state is kept, not cleared.
     */
    private boolean singleChoice = false;
    private AssignGroup.Assign singleSelected = null;

    /**
     * In single mode the new Assign replaces any earlier pick outright, so the listener gets true
     * for it but no false for the one it displaced. In multi mode the contains test stops
     * duplicates: an Assign already listed is skipped with no callback and no redraw, so the
     * header loop can pass over children that are already checked. The test uses the child at the
     * given position, while the passed assign is what gets stored; every caller passes that same
     * child.
     */
    private void addAssign(int groupPosition, int childPosition, AssignGroup.Assign assign)
    {
        if(singleChoice)
        {
            singleSelected = assign;
            if(selectListener != null)
            {
                selectListener.onSelectChanged(true, assign);
            }
            // The redraw is what unchecks the previously picked row, since its state is derived
            // from singleSelected.
            notifyDataSetChanged();
        }
        else
        {
            if(checkedAssigns.get(groupPosition) == null)
            {
                List<AssignGroup.Assign> assigns = new ArrayList<AssignGroup.Assign>();
                checkedAssigns.put(groupPosition, assigns);
            }
            if(checkedAssigns.get(groupPosition).contains(getAssign(groupPosition, childPosition)) == false)
            {
                checkedAssigns.get(groupPosition).add(assign);
                if(selectListener != null)
                {
                    selectListener.onSelectChanged(true, assign);
                }
                notifyDataSetChanged();
            }
        }


    }

    /**
     * In multi mode the listener is told false even when the Assign was not in the list, but the
     * list is redrawn only if something was actually removed. In single mode the pick is cleared
     * whatever assign is passed; only the checked row's checkbox can turn off there.
     */
    private void removeAssignAt(int groupPosition, int childPosition, AssignGroup.Assign assign)
    {
        if(singleChoice)
        {
            singleSelected = null;
            if(selectListener != null)
            {
                selectListener.onSelectChanged(false, assign);
            }
            notifyDataSetChanged();
        }
        else
        {
            if(checkedAssigns.get(groupPosition) == null)
            {
                List<AssignGroup.Assign> assigns = new ArrayList<AssignGroup.Assign>();
                checkedAssigns.put(groupPosition, assigns);
            }
            if(checkedAssigns.get(groupPosition).contains(getAssign(groupPosition, childPosition)))
            {
                checkedAssigns.get(groupPosition).remove(assign);
                notifyDataSetChanged();
            }
            if(selectListener != null)
            {
                selectListener.onSelectChanged(false, assign);
            }
        }

    }

    @Override
    public int getGroupCount()
    {
        return assignGroups.size();
    }

    /**
     * Size of the group's getOrgTeamDet list, or 0 when there are no groups, the slot is null or
     * the list is null.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        if(assignGroups.size() > 0 && assignGroups.get(groupPosition) != null &&
                assignGroups.get(groupPosition).getOrgTeamDet() != null)
        {
            return assignGroups.get(groupPosition).getOrgTeamDet().size();
        }
        else
        {
            return 0;
        }

    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    /**
     * Binds one member row. A view with no holder in its tag is inflated fresh; otherwise the
     * cached holder is reused.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        AssignGroup.Assign assign = getAssign(groupPosition, childPosition);
        AssignChildHolder holder;
        if(convertView == null || convertView.getTag() == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_select_assign_child, null);
            holder = new AssignChildHolder(convertView);
            convertView.setTag(holder);
        }else
        {
            holder = (AssignChildHolder) convertView.getTag();
        }
        // Detach the old listener before setChecked. A recycled row still carries the listener
        // bound to its previous position, and setting the state here would otherwise add or remove
        // that earlier child.
        holder.checkBox.setOnCheckedChangeListener(null);
        if(this.singleChoice)
        {
            if(singleSelected != null && getAssign(groupPosition, childPosition).equals(singleSelected))
            {
                holder.checkBox.setChecked(true);
            }
            else
            {
                holder.checkBox.setChecked(false);
            }
        }
        else
        {
            if(this.checkedAssigns.get(groupPosition) != null && this.checkedAssigns.get(groupPosition).contains(getAssign(groupPosition, childPosition)))
            {
                holder.checkBox.setChecked(true);
            }
            else
            {
                holder.checkBox.setChecked(false);
            }
        }

        final AssignChildHolder clickHolder = holder;
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    addAssign(groupPosition, childPosition, getAssign(groupPosition, childPosition));
                }
                else
                {
                    removeAssignAt(groupPosition, childPosition, getAssign(groupPosition, childPosition));
                }
            }
        });
        // Clicking anywhere on the row flips the checkbox against the stored state. For example,
        // an unchecked row in multi mode gets setChecked(true), and the listener above then calls
        // addAssign.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(singleChoice)
                {
                    if(singleSelected != null && getAssign(groupPosition, childPosition).equals(singleSelected))
                    {
                        clickHolder.checkBox.setChecked(false);
                    }
                    else
                    {
                        clickHolder.checkBox.setChecked(true);
                    }
                }
                else
                {
                    if(checkedAssigns.get(groupPosition) != null && checkedAssigns.get(groupPosition).contains(getAssign(groupPosition, childPosition)))
                    {
                        clickHolder.checkBox.setChecked(false);
                    }
                    else
                    {
                        clickHolder.checkBox.setChecked(true);
                    }
                }
            }
        });
        holder.nameView.setText(assign.getStaffName());
        holder.avatar.setAvatarUrlUserHead(assign.getImgUrl());
        return convertView;
    }

    /**
     * Binds a team header; configurePinnedHeader repeats the same work for the floating header.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        AssignGroupHolder holder;
        if(convertView != null && convertView.getTag() != null)
        {
            holder = (AssignGroupHolder) convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_select_person_group, null);
            holder = new AssignGroupHolder(convertView);
            convertView.setTag(holder);
        }
        if(this.checkedAssigns.get(groupPosition) != null && this.checkedAssigns.get(groupPosition).size() == getChildrenCount(groupPosition))
        {
            holder.checkBox.setChecked(true);
        }
        else
        {
            holder.checkBox.setChecked(false);
        }
        final AssignGroupHolder groupHolder = holder;
        // CheckedTextView does not toggle itself on click, so isChecked still holds the state
        // bound above. A fully checked group is cleared; anything less gets every child added.
        // Example: with 2 of 4 checked, addAssign runs four times, skips the 2 already listed, and
        // the header redraws checked.
        holder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(groupHolder.checkBox.isChecked())
                {
                    for(int i=0; i<getChildrenCount(groupPosition); i++)
                    {
                        removeAssignAt(groupPosition, i, getAssign(groupPosition, i));
                    }
                }
                else
                {
                    for(int i=0; i<getChildrenCount(groupPosition); i++)
                    {
                        addAssign(groupPosition, i, getAssign(groupPosition, i));
                    }
                }
            }
        });
        // The group checkbox is offered only in multi-choice mode.
        if(singleChoice)
        {
            holder.checkBox.setVisibility(View.GONE);
        }
        else
        {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(assignGroups.get(groupPosition).getTeamName());
        return convertView;

    }

    public AssignGroup.Assign getAssign(int groupPosition, int childPosition)
    {
        return assignGroups.get(groupPosition).getOrgTeamDet().get(childPosition);
    }

    /**
     * The pinned header view is reused, so its holder is built once and cached in the tag.
     */
    @Override
    public void configurePinnedHeader(View header, final int position, int alpha)
    {
        AssignGroupHolder holder;
        if(header.getTag() == null)
        {
            holder = new AssignGroupHolder(header);
            header.setTag(holder);
        }
        else
        {
            holder = (AssignGroupHolder) header.getTag();
        }
        if(singleChoice)
        {
            holder.checkBox.setVisibility(View.GONE);
        }
        else
        {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // Unlike getGroupView, the position is range-checked before the all-checked test; an
        // out-of-range position shows unchecked.
        if(position < assignGroups.size() && checkedAssigns.get(position) != null && checkedAssigns.get(position).size() == getChildrenCount(position))
        {
            holder.checkBox.setChecked(true);
        }
        else
        {
            holder.checkBox.setChecked(false);
        }
        final AssignGroupHolder groupHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupHolder.checkBox.isChecked()) {
                    for (int j = 0; j < getChildrenCount(position); j++) {
                        removeAssignAt(position, j, getAssign(position, j));
                    }
                } else {
                    for (int j = 0; j < getChildrenCount(position); j++) {
                        addAssign(position, j, getAssign(position, j));
                    }
                }
            }
        });
        if(this.assignGroups != null && this.assignGroups.size() > position)
        {
            holder.titleView.setText(assignGroups.get(position).getTeamName());
        }
        else
        {
            // One-based numbered fallback title, e.g. position 0 gives "第1组".
            holder.titleView.setText("第" + (position + 1) + "组");
        }
    }

    /**
     * Holds the checkbox and title of a team header. Both group rows and the pinned header are
     * read through these ids.
     */
    public class AssignGroupHolder
    {
        public CheckedTextView checkBox;
        public TextView titleView;
        public AssignGroupHolder(View view)
        {
            checkBox = (CheckedTextView) view.findViewById(R.id.ListViewSelectPersonGroup_cbSelect);
            titleView = (TextView) view.findViewById(R.id.ListViewSelectPersonGroup_tvTitle);
        }
    }

    public class AssignChildHolder
    {
        public CheckBox checkBox;
        public RoundImageView avatar;
        public TextView nameView;
        public AssignChildHolder(View view)
        {
            checkBox = (CheckBox) view.findViewById(R.id.ListViewSelectAssignChild_cbSelect);
            avatar = (RoundImageView) view.findViewById(R.id.ListViewSelectAssignChild_ivAvatar);
            nameView = (TextView) view.findViewById(R.id.ListViewSelectAssignChild_tvName);
        }
    }

    public interface AssignSelectListener
    {
        //isAdd true 添加 false 删除
        public void onSelectChanged(boolean isAdd, AssignGroup.Assign assign);
    }
    private AssignSelectListener selectListener;

    /**
     * Drops the Assign, matched by equals, from the first group list that holds it and redraws. It
     * does not call the listener and does not touch singleSelected, so only multi-choice state
     * changes.
     */
    public void removeAssign(AssignGroup.Assign assign)
    {
        for(Map.Entry<Integer, List<AssignGroup.Assign>> entry : checkedAssigns.entrySet())
        {
            if(entry.getValue().contains(assign))
            {
                entry.getValue().remove(assign);
                notifyDataSetChanged();
                break;
            }
        }
    }


    public void setSelectListener(AssignSelectListener selectListener)
    {
        this.selectListener = selectListener;
    }

    /**
     * Copies the given groups into the adapter's own list; null or empty just clears it. The
     * selection is left keyed to the same positions.
     */
    public void setAssignGroups(List<AssignGroup> assignGroups)
    {
        this.assignGroups.clear();
        if(assignGroups != null && assignGroups.size() > 0)
        {
            this.assignGroups.addAll(assignGroups);
        }
        notifyDataSetChanged();
    }


    /**
     * Switching mode redraws but keeps both states, so turning single mode off shows whatever
     * checkedAssigns still holds.
     */
    public void setSingleChoice(boolean singleChoice)
    {
        this.singleChoice = singleChoice;
        notifyDataSetChanged();
    }

    public AssignGroup getAssignGroup(int position)
    {
        return assignGroups.get(position);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getAssign(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getAssignGroup(groupPosition);
    }

    /**
     * Scans groups, then children, for the first child whose userId and teamId both match, and
     * selects it through addAssign. The listener is therefore told, and an already-checked child
     * is left as is. No match does nothing.
     */
    public void checkAssign(AssignGroup.Assign assign)
    {
        for(int i=0; i<getGroupCount(); i++)
        {
            for(int j=0; j<getChildrenCount(i); j++)
            {
                if(assign.getUserId() == getAssign(i, j).getUserId() && assign.getTeamId() == getAssign(i, j).getTeamId())
                {
                    addAssign(i, j, getAssign(i, j));
                    return;
                }
            }
        }
    }
}
