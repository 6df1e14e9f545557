/*
 * Feeds an expandable list of plan groups. Each group row shows the group's standardName and each
 * child row shows the child's name. Positions from the list view index straight into groups and
 * into each group's childs list, and those indexes also serve as ids. Group rows keep their
 * looked-up views in a tag holder for reuse, while child rows look up their text view on every
 * bind.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanGroup;

import java.util.ArrayList;

public class ContextPlanAdapter extends BaseExpandableListAdapter {
    /**
     * The constructor always replaces this empty list with its argument, which may be null;
     * getGroupCount counts a null list as no groups.
     */
    private ArrayList<PlanGroup> groups = new ArrayList<PlanGroup>();
    private ArrayList<String>    names  = new ArrayList<String>();
    private Context              context;

    public ContextPlanAdapter(Context context, ArrayList<PlanGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Both indexes must be below the counts this adapter reports, and the group's childs must be
     * non-null, or the list access throws.
     */
    public PlanGroup.Child getChildItem(int groupPosition, int childPosition) {
        return groups.get(groupPosition).childs.get(childPosition);
    }

    public PlanGroup getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child's index within its group is its id, so an id follows the position rather than
        // the data; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // A recycled child view keeps its inflated layout, and only the name text is overwritten.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_healthplan_moudel_child, null);
        }
        PlanGroup.Child item = getChildItem(groupPosition, childPosition);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_moudle_name);
        nameView.setText(item.name);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose childs is null counts as having 0 children, so it expands to nothing
        // instead of throwing.
        return (groups.get(groupPosition).childs != null) ? groups.get(groupPosition).childs.size()
                : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (groups != null) ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            // Only newly inflated rows get a holder, and it is stored as the row's tag. Recycled
            // rows take the else branch and read it back, skipping the findViewById calls.
            convertView = View.inflate(context, R.layout.item_moudel_group, null);
            viewHolder = new GroupViewHolder();
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_moudle_jiantou);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_ill_name);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_group_root);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(getGroupItem(groupPosition).standardName);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they cannot stay stable when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches a group row's views and is stored as that row's tag.
     */
    class GroupViewHolder {
        public TextView     nameView;
        public ImageView    arrowView;
        public RelativeLayout rootLayout;

    }
}
