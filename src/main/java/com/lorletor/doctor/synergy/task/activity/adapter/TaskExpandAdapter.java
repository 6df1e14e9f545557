/*
 * Backs an expandable task list: each TaskGroup is a header row and its tasks are swipeable child
 * rows showing title, time range, participants, status label and a priority stripe. setGroups
 * replaces the held groups and refreshes the list. getChildView routes every row action (open,
 * modify, delete, check) to one TaskActionListener with the row's positions and task. When the
 * first group has local tag type 1, it shows only its first task until its header's show-all
 * button sets the adapter-wide expandAll flag, which getChildrenCount reads.
 */
package com.lorletor.doctor.synergy.task.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.synergy.model.Task;
import com.lorletor.doctor.synergy.model.TaskGroup;
import com.lorletor.doctor.widget.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskExpandAdapter extends BaseExpandableListAdapter {

    private List<TaskGroup> groups = new ArrayList<>();
    /**
     * "M/dd" gives 3/07 for all-day dates, and dateTimeFormat's "M/dd HH:mm" gives 3/07 14:05 for
     * timed ones.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd");
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("M/dd HH:mm");
    private TaskActionListener listener;
    /**
     * One flag for the whole adapter, toggled by the header's show-all button and read by
     * getChildrenCount only for the first group.
     */
    private boolean expandAll = false;
    private String userId;

    /**
     * Stores the session user's id as a string when the session holds user info with a user;
     * otherwise userId stays null.
     */
    public TaskExpandAdapter() {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null && userInfo.user != null) {
            userId = userInfo.user.userId + "";
        }
    }

    /**
     * Null-safe test for tag type 1, the only type that gets the show-all button and, in position
     * 0, a collapsible child list.
     */
    private boolean isLocalTagGroup(TaskGroup taskGroup) {
        return taskGroup != null && taskGroup.getTaskGroupLocalTagType() == 1;
    }

    /**
     * A non-Task item in a group's list throws.
     */
    public Task getTask(int groupPosition, int childPosition) {
        // Out-of-range positions throw IndexOutOfBoundsException from the list lookups.
        return groups.get(groupPosition).getList().get(childPosition);
    }

    public TaskGroup getTaskGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setListener(TaskActionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given groups into the adapter's own list; null or empty leaves no groups.
     * expandAll is not reset, so the expanded state carries over to the new data.
     */
    public void setGroups(List<TaskGroup> groups) {
        this.groups.clear();
        if (groups != null && !groups.isEmpty()) {
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getTask(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions and hasStableIds returns false, so an id does not follow a task
        // when the data changes.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        final Task task = getTask(groupPosition, childPosition);

        final ChildViewHolder viewHolder;
        // A recycled row without a holder tag is re-inflated like a missing one, so the cast in
        // the else branch only sees tagged rows.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_single, null);
            viewHolder = new ChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }


        // A recycled row may have been left swiped open for another task; it is closed without
        // animation so the new task's row starts closed.
        if (viewHolder.swipeLayout.isOpen()) {
            viewHolder.swipeLayout.closeImmediately();
        }

        // Hides the divider under only the last visible child of the last group; with 2 groups
        // whose second shows 3 children, only group 1, child 2 lacks it.
        if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1) {
            viewHolder.bottomLineView.setVisibility(View.GONE);
        } else {
            viewHolder.bottomLineView.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind so the positions and task captured here belong to
        // the current row, not to the row the recycled view showed before. A tap on an open row
        // closes it instead of opening the task.
        viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.swipeLayout.isOpen()) {
                    viewHolder.swipeLayout.close();
                } else {
                    if (listener != null) {
                        listener.onTaskClick(groupPosition, childPosition, task);
                    }
                }
            }
        });

        viewHolder.modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskModify(groupPosition, childPosition, task);
                }
            }
        });

        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskDelete(groupPosition, childPosition, task);
                }
            }
        });

        // Reset first because holders are reused; the box is made visible only by the tag-type
        // switch below and ticked only for status 3.
        viewHolder.checkBox.setVisibility(View.GONE);
        viewHolder.checkBox.setChecked(false);
        // Only statuses 1, 2 and 3 make the box and its container clickable; both report to
        // onTaskCheck with the box so the listener can change it. For other statuses both
        // listeners are cleared so a recycled row keeps no earlier task's handler.
        if (task.getTStatus() == 1 || task.getTStatus() == 2 || task.getTStatus() == 3) {
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTaskCheck(groupPosition, childPosition, task, viewHolder.checkBox);
                    }
                }
            });
            viewHolder.checkBoxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTaskCheck(groupPosition, childPosition, task, viewHolder.checkBox);
                    }
                }
            });
        } else {
            viewHolder.checkBox.setOnClickListener(null);
            viewHolder.checkBoxContainer.setOnClickListener(null);
        }

        // Tag types 1 to 4 show the check box and hide the status label, type 6 shows only the
        // label, and any other type shows neither.
        switch (getTaskGroup(groupPosition).getTaskGroupLocalTagType()) {
            case 1:
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.typeView.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.typeView.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.typeView.setVisibility(View.GONE);
                break;
            case 4:
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.typeView.setVisibility(View.GONE);
                break;
            case 6:
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.typeView.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.typeView.setVisibility(View.GONE);
                break;
        }

        viewHolder.titleView.setText(task.getTTitle());

        // Each end is blank when its date is null, and all-day ends drop the time; an all-day
        // start and a timed end give "3/07 ~ 3/09 18:30", and two null dates give " ~ ".
        String start = task.getDateStartTime() != null ? task.isStartAllDay() ? dateFormat.format(task.getDateStartTime()) : dateTimeFormat.format(task.getDateStartTime()) : "";
        String end = task.getDateEndTime() != null ? task.isEndAllDay() ? dateFormat.format(task.getDateEndTime()) : dateTimeFormat.format(task.getDateEndTime()) : "";

        String time = start + " ~ " + end;
        viewHolder.timeView.setText(time);
        // Default colour; statuses 0, 1 and 2 recolour the time below, so this reset keeps a
        // reused row from keeping that colour.
        viewHolder.timeView.setTextColor(Color.parseColor("#999999"));

        String userNames = task.getTUserName();

        // Names are separated by "|"; for "|a|b|" the replace gives ", a, b, ", dropping the
        // leading separator gives "a, b, ", and cutting the end gives "a, b".
        if (userNames == null) {
            userNames = "";
        } else {
            userNames = userNames.replace("|", ", ");
            if (userNames.startsWith(",")) {
                // drop the leading separator and the spaces after it
                userNames = userNames.replaceFirst(",\\s*", "");
            }
            // Trimming only affects the test; the cut removes the last two characters, which for a
            // list ending in "|" is the ", " added above.
            if (userNames.trim().endsWith(",")) {
                userNames = userNames.substring(0, userNames.length() - 2);
            }
        }

        viewHolder.assignsView.setText("参与者:" + userNames + "");

        // Sets the status label's text and colour; statuses 0 to 2 also recolour the time and
        // status 3 ticks the check box. Statuses outside -1 to 3 leave the label as it was.
        switch (task.getTStatus()) {
            case -1:
                viewHolder.typeView.setTextColor(context.getResources().getColor(R.color.task_status_disable));
                viewHolder.typeView.setText("已拒绝");
                break;
            case 0:
                viewHolder.typeView.setTextColor(context.getResources().getColor(R.color.task_status_wait));
                viewHolder.typeView.setText("待接受");
                viewHolder.timeView.setTextColor(Color.parseColor("#FF3366"));
                break;
            case 1:
                viewHolder.typeView.setTextColor(context.getResources().getColor(R.color.task_status_ex));
                viewHolder.typeView.setText("待执行");
                viewHolder.timeView.setTextColor(Color.parseColor("#FF3366"));
                break;
            case 2:
                viewHolder.typeView.setTextColor(context.getResources().getColor(R.color.task_status_expire));
                viewHolder.typeView.setText("已过期");
                viewHolder.timeView.setTextColor(Color.parseColor("#FF3366"));
                break;
            case 3:
                viewHolder.typeView.setTextColor(context.getResources().getColor(R.color.task_status_finish));
                viewHolder.typeView.setText("已完成");
                viewHolder.checkBox.setChecked(true);
                break;
        }

        // Priorities 0 to 3 each pick a stripe colour resource; any other value leaves the
        // stripe's background unchanged.
        switch (task.getTPriority()) {
            case 0:
                viewHolder.priorityView.setBackgroundColor(parent.getResources().getColor(R.color.white));
                break;
            case 1:
                viewHolder.priorityView.setBackgroundColor(parent.getResources().getColor(R.color.task_priority_grey));
                break;
            case 2:
                viewHolder.priorityView.setBackgroundColor(parent.getResources().getColor(R.color.task_priority_yellow));
                break;
            case 3:
                viewHolder.priorityView.setBackgroundColor(parent.getResources().getColor(R.color.task_priority_red));
                break;
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Only the first group, and only with tag type 1, is collapsible: it shows no rows when
        // its list is null or empty, one row while collapsed and all rows once expandAll is set,
        // so 5 tasks show as 1 or 5. Every other group shows its whole list, which must be
        // non-null.
        if (groupPosition == 0 && isLocalTagGroup(getTaskGroup(groupPosition))) {
            if (getTaskGroup(groupPosition).getList() == null || getTaskGroup(groupPosition).getList().isEmpty()) {
                return 0;
            }
            if (expandAll) {
                return getTaskGroup(groupPosition).getList().size();
            }
            return 1;
        }
        return getTaskGroup(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getTaskGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final GroupViewHolder viewHolder;

        // A recycled header without a holder tag is re-inflated like a missing one, so the cast in
        // the else branch only sees tagged headers.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_all_list_group, null);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // "Show all" appears only for local-tag groups. Only the first group is collapsed, so it is
        // enabled only when that group holds more than one task.
        if (isLocalTagGroup(getTaskGroup(groupPosition))) {
            if (groupPosition != 0 || getTaskGroup(groupPosition).getList() == null
                    || getTaskGroup(groupPosition).getList().size() <= 1) {
                viewHolder.showAllView.setEnabled(false);

            } else {
                viewHolder.showAllView.setEnabled(true);
            }

            viewHolder.showAllView.setVisibility(View.VISIBLE);

        } else {
            viewHolder.showAllView.setVisibility(View.GONE);
        }

        // The button's tag mirrors expandAll on every bind: null means collapsed. expandAll is one
        // flag for the whole adapter.
        viewHolder.showAllView.setTag(expandAll ? 1 : null);
        viewHolder.showAllView.setText(expandAll ? "收起" : "显示全部");
        // A click flips expandAll according to the tag and calls notifyDataSetChanged, which makes
        // the list ask getChildrenCount again so the first group grows or shrinks.
        viewHolder.showAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.showAllView.getTag() == null) {
                    expandAll = true;
                    viewHolder.showAllView.setTag(1);
                    viewHolder.showAllView.setText("收起");
                } else {
                    expandAll = false;
                    viewHolder.showAllView.setTag(null);
                    viewHolder.showAllView.setText("显示全部");
                }
                notifyDataSetChanged();
            }
        });

        // The header text is the group's local tag name.
        viewHolder.titleView.setText(getTaskGroup(groupPosition).getTaskGroupLocalTagName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; taps reach the listener through the click handlers set in
        // getChildView.
        return false;
    }


    /**
     * Holds the child row's views. The inflated root must itself be a SwipeLayout, since the
     * constructor casts it.
     */
    public class ChildViewHolder {

        SwipeLayout swipeLayout;
        View modifyView;
        View deleteView;
        View containerView;
        View priorityView;
        View bottomLineView;
        View checkBoxContainer;
        CheckedTextView checkBox;
        TextView titleView;
        TextView timeView;
        TextView assignsView;
        TextView typeView;


        public ChildViewHolder(View view) {
            this.swipeLayout = (SwipeLayout) view;
            this.modifyView = view.findViewById(R.id.ListViewTaskSingle_llModify);
            this.deleteView = view.findViewById(R.id.ListViewTaskSingle_llDelete);
            this.containerView = view.findViewById(R.id.ListViewTaskSingle_llContainer);
            this.priorityView = view.findViewById(R.id.ListViewTaskSingle_view);
            this.bottomLineView = view.findViewById(R.id.ListViewTaskSingle_viewBottomLine);
            this.checkBoxContainer = view.findViewById(R.id.ListViewTaskSingle_llCheckBox);
            this.checkBox = (CheckedTextView) view.findViewById(R.id.ListViewTaskSingle_checkBox);
            this.titleView = (TextView) view.findViewById(R.id.ListViewTaskSingle_tvTitle);
            this.timeView = (TextView) view.findViewById(R.id.ListViewTaskSingle_tvTime);
            this.assignsView = (TextView) view.findViewById(R.id.ListViewTaskSingle_tvAssigns);
            this.typeView = (TextView) view.findViewById(R.id.ListViewTaskSingle_tvType);
        }
    }

    /**
     * Holds the header's title and its show-all button.
     */
    public class GroupViewHolder {

        public TextView titleView;
        public TextView showAllView;

        public GroupViewHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.ListViewTaskAllListGroup_tvTitle);
            this.showAllView = (TextView) view.findViewById(R.id.ListViewTaskAllListGroup_tvShowAll);
        }
    }

    /**
     * Callbacks for child-row actions; each gets the row's group and child positions and its task
     * as captured when the row was bound, and onTaskCheck also gets the check box so the listener
     * can change its state.
     */
    public interface TaskActionListener {

        void onTaskClick(int groupPosition, int childPosition, Task task);

        void onTaskCheck(int groupPosition, int childPosition, Task task, CheckedTextView view);

        void onTaskModify(int groupPosition, int childPosition, Task task);

        void onTaskDelete(int groupPosition, int childPosition, Task task);

    }

}
