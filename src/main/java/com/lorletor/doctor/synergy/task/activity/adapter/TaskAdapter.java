/*
 * Feeds an expandable list from a list of TaskGroup objects: each group becomes a header row with
 * a title and an optional show-all toggle, and each Task becomes a swipeable child row with title,
 * time range and either icons or assignee plus status. setGroups replaces the data and refreshes
 * the list. getChildrenCount reads the adapter-wide expanded flag to cut the first group to three
 * rows when its local tag type is 1. The header button flips that flag and triggers a redraw. Taps
 * on child rows and their modify and delete actions go to an OnTaskClickListener with the
 * positions and task captured at bind time.
 */
package com.lorletor.doctor.synergy.task.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.model.Task;
import com.lorletor.doctor.synergy.model.TaskGroup;
import com.lorletor.doctor.widget.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Shared by every child bind; "M/dd" renders an all-day date such as 3/05, while
     * dateTimeFormat adds the time, as in 3/05 14:30.
     */
    private SimpleDateFormat dayFormat;

    private SimpleDateFormat dateTimeFormat;

    private List<TaskGroup> groups;

    private OnTaskClickListener listener;

    /**
     * The five status colors are resolved once in the constructor and used by bindAssignee for
     * each status code.
     */
    private int waitColor;

    private int executingColor;

    private int expiredColor;
    private int rejectedColor;
    private int finishedColor;

    /**
     * One flag for the whole adapter, not per group; it only changes counts for group 0 when that
     * group's local tag type is 1. setGroups does not reset it.
     */
    private boolean expanded = false;

    public TaskAdapter(Context context) {
        this.dayFormat = new SimpleDateFormat("M/dd");
        this.dateTimeFormat = new SimpleDateFormat("M/dd HH:mm");
        this.groups = new ArrayList<>();
        this.context = context;
        waitColor = context.getResources().getColor(R.color.task_status_wait);
        executingColor = context.getResources().getColor(R.color.task_status_ex);
        expiredColor = context.getResources().getColor(R.color.task_status_expire);
        finishedColor = context.getResources().getColor(R.color.task_status_finish);
        rejectedColor = context.getResources().getColor(R.color.task_status_disable);
    }

    /**
     * Indexes the group's full list, not the truncated count, so positions past the list size
     * throw IndexOutOfBoundsException.
     */
    public Task getTask(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getList().get(
                childPosition);
    }

    public TaskGroup getTaskGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setOnTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * The elements are copied into the adapter's own list, so later adds or removes on the
     * caller's list do not reach the adapter; null or empty input leaves no groups.
     */
    public void setGroups(List<TaskGroup> list) {
        groups.clear();
        if (list != null && !list.isEmpty()) {
            groups.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getTask(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0; this is consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final Task task = getTask(groupPosition, childPosition);

        final ChildViewHolder holder;

        // A recycled view without a holder tag is treated like a fresh one and re-inflated;
        // inflating with a null parent means the root's layout params are not applied.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.listview_task_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // A recycled row may still be swiped open from its previous task, so it is snapped shut
        // without animation before rebinding.
        if (holder.swipeLayout.isOpen()) {
            holder.swipeLayout.closeImmediately();
        }
        //listener
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are re-set on every bind so the captured positions and task match the
                // row's current content; a tap on an open row only closes it instead of opening
                // the task.
                if (holder.swipeLayout.isOpen()) {
                    holder.swipeLayout.close();
                } else if (listener != null) {
                    listener.onItemClick(groupPosition, childPosition, task);
                }
            }
        });

        holder.modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onModifyClick(groupPosition, childPosition, task);
                }
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteClick(groupPosition, childPosition, task);
                }
            }
        });

        holder.titleView.setText(task.getTTitle());

        // Builds "start ~ end" with each side formatted by its own all-day flag; a missing side
        // stays blank, so an all-day start with no end gives "3/05 ~ " and two missing dates give
        // " ~ ".
        String startTime = "";
        if (task.getDateStartTime() != null) {

            if (task.isStartAllDay()) {
                startTime += dayFormat.format(task.getDateStartTime());
            } else {
                startTime += dateTimeFormat.format(task.getDateStartTime());
            }
        }

        startTime += " ~ ";

        if (task.getDateEndTime() != null) {

            if (task.isEndAllDay()) {
                startTime += dayFormat.format(task.getDateEndTime());
            } else {
                startTime += dateTimeFormat.format(task.getDateEndTime());
            }
        }

        holder.timeView.setText(startTime);

        // Types 2 and 6 show assignee and status, and types 1, 3, 4, 5 and 7 show icons; any other
        // type changes neither set of views.
        switch (getTaskGroup(groupPosition).getTaskGroupLocalTagType()){
            case 2:
            case 6:
                bindAssignee(task, holder);
                break;
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
                bindTaskIcons(task, holder);
                break;
        }

        return convertView;
    }

    /**
     * All three icons are hidden first so a recycled row does not keep icons from its last task;
     * only priority 3, a remind type above 0 and the comment flag turn them back on.
     */
    private void bindTaskIcons(Task task, ChildViewHolder holder){
        holder.iconLayout.setVisibility(View.VISIBLE);
        holder.statusView.setVisibility(View.GONE);

        holder.priorityIcon.setVisibility(View.GONE);
        holder.remindIcon.setVisibility(View.GONE);
        holder.commentIcon.setVisibility(View.GONE);

        if (task.getTPriority() == 3) {
            holder.priorityIcon.setVisibility(View.VISIBLE);
        }

        if (task.getTRemindType() > 0) {
            holder.remindIcon.setVisibility(View.VISIBLE);
        }

        if (task.istIsComment()) {
            holder.commentIcon.setVisibility(View.VISIBLE);
        }

        holder.assignContent.setText(task.getpShowName());
    }

    /**
     * Null-safe; true only for local tag type 1, which both the header button and getChildrenCount
     * depend on.
     */
    private boolean isLocalTagGroup(TaskGroup group){
        return group != null && group.getTaskGroupLocalTagType() == 1;
    }

    private void bindAssignee(Task task, ChildViewHolder holder){

        holder.iconLayout.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.VISIBLE);

        holder.assignLabel.setText("参与者：");


        // Turns a '|'-separated name list into a comma list. For example, "|A|B|" becomes ", A, B,
        // ", the leading ", " is stripped to give "A, B, ", and the last two characters are cut to
        // give "A, B".
        String assignName = task.getTUserName();
        if(assignName == null){
            assignName = "";
        } else {
            assignName = assignName.replace("|",", ");
            if(assignName.startsWith(",")){
                assignName = assignName.replaceFirst("^,\\s*","");
            }

            if(assignName.trim().endsWith(",")){
                assignName = assignName.substring(0,assignName.length()-2);
            }

        }
        holder.assignContent.setText(assignName);

        // Status codes 0, 1, 2, 3 and -1 each set a label and color; any other code leaves the
        // text and color from the row's previous bind.
        switch (task.getTStatus()) {
            case 0:
                holder.statusView.setTextColor(waitColor);
                holder.statusView.setText("待接受");
                break;
            case 1:
                holder.statusView.setTextColor(executingColor);
                holder.statusView.setText("待执行");
                break;
            case 2:
                holder.statusView.setTextColor(expiredColor);
                holder.statusView.setText("已过期");
                break;
            case 3:
                holder.statusView.setTextColor(finishedColor);
                holder.statusView.setText("已完成");
                break;
            case -1:
                holder.statusView.setTextColor(rejectedColor);
                holder.statusView.setText("已拒绝");
                break;
        }
    }



    /**
     * Caches the child row's views so a recycled row skips the findViewById lookups.
     */
    class ChildViewHolder {

        SwipeLayout swipeLayout;
        View modifyView;
        View deleteView;
        View containerView;
        TextView titleView;
        TextView timeView;
        ImageView priorityIcon;
        ImageView remindIcon;
        ImageView commentIcon;
        TextView statusView;
        TextView assignLabel;
        TextView assignContent;
        LinearLayout iconLayout;

        public ChildViewHolder(View view) {

            // The cast requires the inflated item layout's root to be a SwipeLayout.
            swipeLayout = (SwipeLayout) view;

            modifyView = view.findViewById(R.id.ListViewTaskSingle_llModify);
            deleteView = view.findViewById(R.id.ListViewTaskSingle_llDelete);
            containerView = view.findViewById(R.id.ListViewTaskSingle_llContainer);
            titleView = (TextView) view
                    .findViewById(R.id.ListViewTaskSingle_tvTitle);
            timeView = (TextView) view
                    .findViewById(R.id.ListViewTaskSingle_tvTime);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            iconLayout = (LinearLayout) view.findViewById(R.id.ll_icon);
            assignLabel = (TextView)view.findViewById(R.id.tv_assign);
            assignContent = (TextView)view.findViewById(R.id.tv_assign_content);

            priorityIcon = (ImageView) view.findViewById(R.id.iv_jiaji);
            remindIcon = (ImageView) view.findViewById(R.id.iv_tixing);
            commentIcon = (ImageView) view.findViewById(R.id.iv_comment);

        }
    }


    /**
     * For group 0 with local tag type 1, five tasks give 3 while collapsed and 5 while expanded;
     * an empty or null list gives 0. Other groups report their full list size.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        final TaskGroup taskGroup = getTaskGroup(groupPosition);
        if (groupPosition == 0 && isLocalTagGroup(taskGroup)) {
            if (getTaskGroup(groupPosition).getList() == null
                    || getTaskGroup(groupPosition).getList().isEmpty()) {
                return 0;
            }

            if (expanded) {
                return getTaskGroup(groupPosition).getList().size();
            } else {
                return Math.min(3, getTaskGroup(groupPosition).getList().size());
            }
        } else {
            return getTaskGroup(groupPosition).getList().size();
        }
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
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        final GroupViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            // Inflating against the parent without attaching keeps the root's layout params from
            // the XML.
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.listview_task_all_list_group, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The toggle is shown for every local tag group but, per the check below, can only be
        // pressed on group 0.
        if (isLocalTagGroup(getTaskGroup(groupPosition))) {

            // Only the first group is truncated, so the button is enabled only when that group
            // holds more than three tasks.
            if (groupPosition != 0 || getTaskGroup(groupPosition).getList() == null
                    || getTaskGroup(groupPosition).getList().size() <= 3) {// 本地标签分组下可以展开的内容不足3个
                holder.showAllButton.setEnabled(false);
            } else {
                holder.showAllButton.setEnabled(true);
            }
            holder.showAllButton.setVisibility(View.VISIBLE);
        } else {
            holder.showAllButton.setVisibility(View.GONE);
        }

        // The button's tag mirrors expanded on every bind: null means collapsed, 1 means expanded.
        // Each toggle calls notifyDataSetChanged so that getChildrenCount is re-read.
        holder.showAllButton.setTag(expanded ? 1 : null);
        holder.showAllButton.setText(expanded ? "收起" : "显示全部");
        // The click reads the button's tag rather than the field; both are kept in step, and the
        // redraw rebinds every header from expanded.
        holder.showAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.showAllButton.getTag() == null) {
                    expanded = true;
                    holder.showAllButton.setTag(1);
                    holder.showAllButton.setText("收起");
                } else {
                    expanded = false;
                    holder.showAllButton.setTag(null);
                    holder.showAllButton.setText("显示全部");
                }
                TaskAdapter.this.notifyDataSetChanged();
            }
        });

        // A null title hides the title view entirely instead of showing empty text.
        String groupTitle = getTaskGroup(groupPosition).getTaskGroupLocalTagName();
        if (groupTitle != null) {
            holder.groupTitle.setText(groupTitle);
            holder.groupTitle.setVisibility(View.VISIBLE);
        } else {
            holder.groupTitle.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable through the list; taps reach the listener only through the
        // container view's own click handler.
        return false;
    }

    /**
     * Callbacks receive the group and child positions captured when the row was last bound,
     * together with that Task.
     */
    public interface OnTaskClickListener {
        void onItemClick(int groupPosition, int childPosition, Task task);

        void onModifyClick(int groupPosition, int childPosition, Task task);

        void onDeleteClick(int groupPosition, int childPosition, Task task);
    }

    /**
     * Caches the header's title and toggle views; the toggle is a TextView used as a button.
     */
    class GroupViewHolder {
        public TextView groupTitle;
        public TextView showAllButton;

        public GroupViewHolder(View view) {
            groupTitle = (TextView) view
                    .findViewById(R.id.ListViewTaskAllListGroup_tvTitle);
            showAllButton = (TextView) view
                    .findViewById(R.id.ListViewTaskAllListGroup_tvShowAll);
        }
    }

}
