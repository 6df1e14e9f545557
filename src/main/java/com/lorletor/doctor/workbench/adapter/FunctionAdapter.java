/*
 * Shows function entries (TaskRemind) with an icon and a name, plus an add control on each row in
 * edit mode. The adapter keeps its own reference to the same list it hands to BaseViewAdapter and
 * reads rows from it directly. enterEditMode switches every row to show the control. Tapping the
 * control marks the task checked, redraws the list and reports the task, its position and the full
 * list to the registered FunctionClickListener.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.workbench.bean.TaskRemind;
import com.lorletor.doctor.workbench.listener.IconResolver;

import java.util.ArrayList;

/**
 * 功能管理列表适配器
 */
public class FunctionAdapter extends BaseViewAdapter<TaskRemind> {

    /**
     * Only enterEditMode changes this flag in this class, and nothing here sets it back to false.
     */
    private boolean editMode = false;
    private LayoutInflater inflater;
    private ArrayList<TaskRemind> tasks;
    private FunctionClickListener listener;

    public FunctionAdapter(ArrayList<TaskRemind> data, Context context) {
        super(data, context);
        this.inflater = LayoutInflater.from(context);
        this.tasks = data;
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        // Inflated with a null parent, so layout_ attributes on the row's root element are not
        // applied.
        View itemView = this.inflater.inflate(
                R.layout.item_workfragment_function, null);
        FunctionViewHolder holder = new FunctionViewHolder();
        holder.unread = (TextView) itemView.findViewById(R.id.FunctionItem_tvUnRead);
        holder.icon = (ImageView) itemView.findViewById(R.id.FunctionItem_ivFunctionImg);
        holder.name = (TextView) itemView.findViewById(R.id.FunctionItem_tvFunctionName);
        holder.rightView = (LinearLayout) itemView.findViewById(R.id.FunctionItem_llRightView);
        itemView.setTag(holder);
        return itemView;
    }

    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(final int position, View itemView,
                            ViewGroup parent) {
        FunctionViewHolder holder = (FunctionViewHolder) itemView.getTag();

        // Rows are read from tasks, the same list object passed to super, so both refer to the
        // same data.
        final TaskRemind task = this.tasks.get(position);
        holder.name.setText(task.functionName);

        // -1 means no icon is mapped for this code, and the layout's default image is shown.
        int id = IconResolver.getIconResId(this.context, task.functionCode);
        // Both branches set an image, so a reused row never keeps the icon of a previous task.
        if (id != -1) {
            holder.icon.setImageResource(id);
        } else {
            holder.icon.setImageResource(R.drawable.im_default_image);
        }

        if (editMode) {
            holder.rightView.setVisibility(View.VISIBLE);
            // An already checked task shows the check icon and has its click listener cleared, so
            // it cannot be added twice; an unchecked one shows the add icon.
            if (task.isCheck) {
                holder.unread.setBackgroundResource(R.drawable.icon_home_edit_check);
                holder.rightView.setOnClickListener(null);
            } else {
                holder.unread.setBackgroundResource(R.drawable.icon_home_edit_add);
                holder.rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The task is marked before notifyDataSetChanged so the redraw already
                        // shows it checked. The listener then receives that updated task and the
                        // position captured when the row was bound.
                        task.isCheck = true;
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onAddClick(task, position, tasks);
                        }
                    }
                });
            }
        } else {
            holder.rightView.setVisibility(View.GONE);
        }

    }

    public void setListener(FunctionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the add control; mDatas is the adapter's whole list, not a copy.
     */
    public interface FunctionClickListener {
        void onAddClick(TaskRemind taskRemind, int position, ArrayList<TaskRemind> mDatas);
    }

    private class FunctionViewHolder {
        TextView unread;
        ImageView icon;
        TextView name;
        LinearLayout rightView;
    }

}
