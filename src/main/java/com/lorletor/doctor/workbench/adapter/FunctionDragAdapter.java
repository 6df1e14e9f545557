/*
 * Backs a draggable grid of function entries (TaskRemind) that supports drag reordering and, after
 * enterDeleteMode, deletion of entries whose status is not 0. The drag callbacks beginDrag,
 * reorder, endDrag and commitDrag share selectedPosition and movedPosition, and reorder edits the
 * list in place while hiding the row at the drop target. After each reorder or removal, the
 * FunctionDragListener gets a copy of the list with an extra 设置 entry at the end; the adapter's
 * own list never holds that entry. commitDrag reports where the entry that was first at
 * construction time now sits.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.workbench.bean.TaskRemind;
import com.lorletor.doctor.workbench.listener.IconResolver;
import com.lorletor.draggridview.adapter.BaseDragAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能大全的拖动适配器
 */
public class FunctionDragAdapter extends BaseDragAdapter<TaskRemind> {

    private ArrayList<TaskRemind> tasks;
    /**
     * Index of the row drawn GONE during a drag; -1 means none.
     */
    private int movedPosition = -1;
    private int selectedPosition = -1;
    private Context context;
    private boolean deleteMode = false;
    /**
     * First entry captured at construction, used by commitDrag to locate the original head after
     * reordering; it stays null if the list was empty.
     */
    private TaskRemind firstTask;
    private FunctionDragListener listener;

    public FunctionDragAdapter(Context context, ArrayList<TaskRemind> data) {
        this.context = context;
        this.tasks = data;
        if (!data.isEmpty()) {
            this.firstTask = data.get(0); // 将数据的第一个作为参考
        }
    }

    /**
     * 在数据的末尾添加一条 ”设置“
     */
    private void appendSettingsItem(ArrayList<TaskRemind> data) {
        // Works on a copy so the listener gets the extra entry while tasks itself is left
        // unchanged; the copy holds the same TaskRemind objects.
        ArrayList<TaskRemind> temp = new ArrayList<>();
        for (TaskRemind item : data) {
            temp.add(item);
        }
        TaskRemind task = new TaskRemind();
        task.functionCode = "more";
        task.functionName = "设置";
        task.isCheck = true;
        // This string is Integer.MAX_VALUE written in decimal.
        task.sort = "2147483647";
        temp.add(task);
        if (listener != null) {
            listener.onItemsChanged(temp);
        }
    }


    public TaskRemind getTask(int position) {
        // Returns null only for a null or empty list; any other out-of-range position still throws
        // from List.get.
        return tasks == null || tasks.size() == 0 ? null : tasks.get(position);
    }

    @Override
    public void commitDrag() {
        int i = 0;
        for (; i < tasks.size(); i++) {
            // Example: if the first entry A was dragged from index 0 to index 2, the loop stops at
            // i = 2 and the listener is told 2.
            if (firstTask.functionCode.equals(tasks.get(i).functionCode)) {
                break;
            }
        }
        // 未找到参考项时使用 0
        if (i >= tasks.size()) {
            i = 0;
        }
        movedPosition = -1;
        if (listener != null) {
            listener.onOrderRestored(tasks, i);
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void reorder(int draggedPosition, int targetPosition) {
        // The row now at the drop target is hidden by getView until commitDrag resets this to -1.
        this.movedPosition = targetPosition;
        TaskRemind dragTask = getTask(draggedPosition);
        // The entry is inserted before the old copy is removed, so the removal index allows for
        // the shift. For [A,B,C,D,E], dragging 1 to 3 adds B at 4 and then removes index 1, giving
        // [A,C,D,B,E]. Dragging 3 to 1 adds D at 1 and then removes index 4, giving [A,D,B,C,E].
        // Either way the dragged entry ends at targetPosition.
        if (draggedPosition < targetPosition) {
            tasks.add(targetPosition + 1, dragTask);
            tasks.remove(draggedPosition);
        } else {
            tasks.add(targetPosition, dragTask);
            tasks.remove(draggedPosition + 1);
        }
        this.selectedPosition = targetPosition;
        this.appendSettingsItem(tasks);
        this.notifyDataSetChanged();
    }

    public void setListener(FunctionDragListener listener) {
        this.listener = listener;
    }

    public void removeItem(TaskRemind item) {
        // List.remove(Object) drops the first element equal to item; the shortened list plus the
        // settings entry is then reported.
        this.tasks.remove(item);
        this.appendSettingsItem(tasks);
        this.notifyDataSetChanged();
    }

    public void enterDeleteMode() {
        this.deleteMode = true;
        notifyDataSetChanged();
    }

    @Override
    public void beginDrag(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void endDrag() {
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no icon or
        // visibility carries over from a previous row; this is why the icon below is set only when
        // one is found.
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.item_workfragment_function, parent, false);
        TextView unreadTv = (TextView) itemView
                .findViewById(R.id.FunctionItem_tvUnRead);
        ImageView mainImage = (ImageView) itemView
                .findViewById(R.id.FunctionItem_ivFunctionImg);
        TextView title = (TextView) itemView
                .findViewById(R.id.FunctionItem_tvFunctionName);
        LinearLayout rightView = (LinearLayout) itemView
                .findViewById(R.id.FunctionItem_llRightView);

        final TaskRemind task = tasks.get(position);
        title.setText(task.functionName);

        // 移动指定位置的item时，给我一个空的itemView
        if (movedPosition == position) {
            itemView.setVisibility(View.GONE);
        }

        int resId = IconResolver.getIconResId(AppConfig.appContext, task.functionCode);
        if (resId != -1) {
            mainImage.setImageResource(resId);
        }

        // 删除模式下，status 为 "0" 的功能不可删除
        if (deleteMode) {
            if (!"0".equals(task.status)) {
                rightView.setVisibility(View.VISIBLE);
                unreadTv.setBackgroundResource(R.drawable.icon_home_edit_del);
                rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears isCheck, removes the task and refreshes, then reports the task
                        // with the position captured when this row was drawn; after the removal
                        // that index holds the next entry.
                        task.isCheck = false;
                        removeItem(task);
                        if (listener != null) {
                            listener.onItemDelete(task, position);
                        }
                    }
                });
            } else {
                rightView.setVisibility(View.GONE);
            }

        } else {
            rightView.setVisibility(View.GONE);
        }

        return itemView;
    }


    /**
     * onItemsChanged gets the list copy with the 设置 entry, onItemDelete gets a removed task, and
     * onOrderRestored gets the live list and the original head's index after a drag.
     */
    public interface FunctionDragListener {
        void onItemsChanged(ArrayList<TaskRemind> taskReminds);

        void onItemDelete(TaskRemind taskRemind, int position);

        void onOrderRestored(List<TaskRemind> taskRemindList, int newPos);
    }

}
