/*
 * Shows work function entries, each with a name, an icon chosen by function code and an
 * unread-count badge. getView inflates a view only when none is passed in, keeps its views in a
 * FunctionViewHolder tag and rebinds them from the TaskRemind at the position.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.workbench.bean.TaskRemind;
import com.lorletor.doctor.workbench.listener.IconResolver;

import java.util.List;

public class TaskRemindAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * The caller's list is held as given. getCount reads its current size, so changes to it appear
     * once the adapter is notified.
     */
    private List<TaskRemind> remindList;

    public TaskRemindAdapter(Context context, List<TaskRemind> tempRemindList) {
        inflater = LayoutInflater.from(context);

        this.remindList = tempRemindList;
    }

    @Override
    public int getCount() {

        return remindList.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        // Item ids are the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_workfragment_function, null);
            viewHolder = new FunctionViewHolder();

            viewHolder.unreadView = (TextView) convertView.findViewById(R.id.FunctionItem_tvUnRead);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.FunctionItem_ivFunctionImg);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.FunctionItem_tvFunctionName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FunctionViewHolder) convertView.getTag();
        }
        TaskRemind remind = remindList.get(position);
        viewHolder.nameView.setText(remind.functionName);

        // -1 means no icon was resolved for the code, and the layout's default image is shown.
        int resId = IconResolver.getIconResId(AppConfig.appContext, remind.functionCode);
        // A resolved icon is used when there is one; otherwise the default image is set
        // explicitly, so a reused view does not keep the previous entry's icon.
        if (resId != -1)
            viewHolder.iconView.setImageResource(resId);
        else
            viewHolder.iconView.setImageResource(R.drawable.im_default_image);
        // The badge shows numInfo when it is present and not "0", for example "3". The "rounds"
        // function never shows a badge, whatever its count.
        if (remind.numInfo != null && !"0".equals(remind.numInfo) && !"rounds".equals(remind.functionCode)) {
            viewHolder.unreadView.setVisibility(View.VISIBLE);
            viewHolder.unreadView.setText(remind.numInfo);
        } else {
            // Hiding the badge in every other case clears one left on a reused view.
            viewHolder.unreadView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class FunctionViewHolder {
        ImageView iconView;
        TextView unreadView, nameView;
    }
}
