/*
 * Dropdown of task groups shown under an anchor view, each row with an icon for its tab, its name
 * and its count. The popup owns a list that setItems fills by copy, and the anonymous adapter
 * reads that outer list for its count and rows. Taps hand the tapped group to TaskSelectListener
 * without closing the popup. The context is stored first because the window width and every row
 * inflation use it.
 */
package com.lorletor.doctor.synergy.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.synergy.model.TaskGroupStatistic;

import java.util.ArrayList;
import java.util.List;

public class TaskSelectPopup extends PopupWindow {
    private View contentView;
    private List<TaskGroupStatistic> items = new ArrayList<>();
    private ListView listView;
    private TaskGroupStatistic selected;
    private Context context;

    private TaskSelectListener listener;

    // 数据取自外部类的items，而非适配器自身的列表
    private BaseListAdapter<TaskGroupStatistic> taskAdapter = new BaseListAdapter<TaskGroupStatistic>() {

        @Override
        public int getCount() {
            return TaskSelectPopup.this.items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated for every call; convertView is not reused.
            View rootview = LayoutInflater.from(context).inflate(R.layout.listview_select_task_popup_window, null);
            TextView name = (TextView) rootview.findViewById(R.id.ListViewPopupWindowSelectTask_tvName);
            TextView num = (TextView) rootview.findViewById(R.id.ListViewPopupWindowSelectTask_tvNum);

            TaskGroupStatistic taskGroupStatistic = TaskSelectPopup.this.items.get(position);

            // Every row gets the same background with alpha 205 of 255, so it is partly
            // see-through.
            rootview.setBackgroundColor(Color.argb(205, 0, 153, 255));
            Drawable drawable = null;
            // Tab indices 0 to 5 choose the icon, with 0 and 5 sharing the today image; any other
            // index leaves drawable null and the name shows no icon.
            switch (taskGroupStatistic.getTabInd()) {
                case 0:
                    drawable = context.getResources().getDrawable(R.drawable.task_today);
                    break;
                case 1:
                    drawable = context.getResources().getDrawable(R.drawable.task_tomrrow);
                    break;
                case 2:
                    drawable = context.getResources().getDrawable(R.drawable.task_all);
                    break;
                case 3:
                    drawable = context.getResources().getDrawable(R.drawable.task_reject);
                    break;
                case 4:
                    drawable = context.getResources().getDrawable(R.drawable.task_send);
                    break;
                case 5:
                    drawable = context.getResources().getDrawable(R.drawable.task_today);
                    break;
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            if (drawable != null)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            name.setCompoundDrawables(drawable, null, null, null);
            name.setText(taskGroupStatistic.getTabName());

            // Concatenation turns the count into a string before display.
            num.setText(taskGroupStatistic.getCount() + "");

            return rootview;
        }
    };

    /**
     * Order matters: context must be stored before initWindow reads the width dimension, and the
     * content view inflated before initWindow attaches it and initList finds the list in it.
     */
    public TaskSelectPopup(Context context) {
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_select_task, null);

        initWindow();
        initList();
    }

    private void initList() {
        listView = (ListView) contentView.findViewById(R.id.SelectTaskPopupWindow_listView);
        listView.setAdapter(taskAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Passes the group at the tapped position from the popup's own list; the popup
                    // stays open, and taps do nothing while no listener is set.
                    listener.onTaskSelected(items.get(position));
                }
            }
        });
    }

    private void initWindow() {
        setContentView(contentView);

        setWidth((int) context.getResources().getDimension(R.dimen.popup_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Places the popup's top edge at the anchor's bottom in window coordinates, centered
     * horizontally: an anchor at y 120 with measured height 48 puts the popup at y 168.
     */
    public void showAt(View anchor, TaskGroupStatistic selected) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        int height = anchor.getMeasuredHeight();
        showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, location[1] + height);

        this.selected = selected;

        taskAdapter.notifyDataSetChanged();
    }

    public void setListener(TaskSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given groups into the owned list; null or empty input clears it. Notifying
     * taskAdapter is enough because its count and rows read this list.
     */
    public void setItems(List<TaskGroupStatistic> items) {
        this.items.clear();

        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }

        taskAdapter.notifyDataSetChanged();
    }

    public interface TaskSelectListener {
        void onTaskSelected(TaskGroupStatistic selected);
    }
}
