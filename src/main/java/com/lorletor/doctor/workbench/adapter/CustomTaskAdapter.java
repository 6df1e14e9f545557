/*
 * Fills list rows from UserSchedule entries, showing each schedule's title, content, start time as
 * minute text and a status icon. createView inflates item_customtask and stores a
 * CustomTaskViewHolder in the view's tag. bindView reads that tag back to fill the row, so the two
 * methods depend on the same tag convention.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.workbench.bean.UserSchedule;

import java.util.List;

/**
 * 自定义日程Adapter
 */
public class CustomTaskAdapter extends BaseViewAdapter<UserSchedule> {

    public CustomTaskAdapter(Context context, List<UserSchedule> items) {
        super(items, context);
    }

    @Override
    protected View createView(int postion, ViewGroup parent) {
        View itemView = View.inflate(context, R.layout.item_customtask, null);
        CustomTaskViewHolder holder = new CustomTaskViewHolder();
        holder.title = (TextView) itemView.findViewById(R.id.tv_customTaskName);
        holder.content = (TextView) itemView.findViewById(R.id.tv_customTaskContent);
        holder.time = (TextView) itemView.findViewById(R.id.tv_customTaskTime);
        holder.status = (ImageView) itemView.findViewById(R.id.iv_customTaskStatus);
        itemView.setTag(holder);
        return itemView;
    }

    @Override
    protected void bindView(int position, View itemView, ViewGroup parent) {
        // A row with no view, or with no holder in its tag, is skipped silently rather than
        // filled.
        if (itemView != null) {
            CustomTaskViewHolder holder = (CustomTaskViewHolder) itemView.getTag();
            if (holder != null) {
                UserSchedule customTask = getItem(position);

                holder.time.setText(DateUtils2.toMinuteTextQuiet(customTask.beginTime));
                // Appending an empty string turns the field into a String before it is passed to
                // setText.
                holder.content.setText(customTask.scheduleCon + "");
                holder.title.setText(customTask.scheduleTitle + "");

                // Only status R shows the icon; C and any other value hide it, so a reused row
                // never keeps the icon from an earlier R row.
                switch (customTask.status) {
                    case "C"://完成
                        holder.status.setVisibility(View.GONE);
                        break;
                    case "R"://未完成
                        holder.status.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.status.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Plain holder of the row's views, stored in the row's tag by createView.
     */
    class CustomTaskViewHolder {
        public TextView time;
        public TextView content;
        public TextView title;
        public ImageView status;//状态
    }
}
