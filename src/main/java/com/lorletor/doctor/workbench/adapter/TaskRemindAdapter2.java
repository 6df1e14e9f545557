/*
 * Shows the to-do reminder rows. Each row gets an icon picked from its function code, its function
 * name, and a count badge that appears only when the count is a positive integer. createView
 * inflates item_remindwarn once and caches its three child views in a TaskRemindHolder on the tag.
 * bindView fills them each time the row is shown.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.workbench.bean.TaskRemind;

import java.util.List;

/**
 * 待办提醒栏Adapter
 */
public class TaskRemindAdapter2 extends BaseViewAdapter<TaskRemind> {  

    public TaskRemindAdapter2(List<TaskRemind> list, Context context) {
        super(list, context);
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        // The holder is kept on the view's tag, so bindView can reach the child views without
        // searching the layout again.
        View view = View.inflate(context, R.layout.item_remindwarn, null);
        TaskRemindHolder holder = new TaskRemindHolder();
        holder.icon = (ImageView) view.findViewById(R.id.iv_Icon);
        holder.name = (TextView) view.findViewById(R.id.tv_itemName);
        holder.status = (TextView) view.findViewById(R.id.tv_itemStatus);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(int position, View view, ViewGroup parent) {

        // A missing view or holder ends the bind early, leaving the row as it was instead of
        // throwing.
        if (view == null) {
            return;
        }
        TaskRemindHolder holder = (TaskRemindHolder) view.getTag();

        if (holder == null) {
            return;
        }

        TaskRemind taskRemind = getItem(position);
        // functionCode selects the icon, and an unknown code shows the layout's default icon.
        // A null code throws NullPointerException in a string switch.
        switch (taskRemind.functionCode) {
            case "appoint": holder.icon.setImageResource(R.drawable.task_appoint);//预约门诊图标
                break;
            case "healthyPlan": holder.icon.setImageResource(R.drawable.task_healthplan);//健康计划图标
                break;
            case "healthyReport": holder.icon.setImageResource(R.drawable.task_report);//健康报告图标
                break;
            case "userSchedule": holder.icon.setImageResource(R.drawable.task_custom);//自定义提醒图标
                break;
            case "workTask": holder.icon.setImageResource(R.drawable.task_synergy);//我的任务图标
                break;
            case "testAlert": holder.icon.setImageResource(R.drawable.icon_home_warning);//我的预警图标
                break;
            case "archives": holder.icon.setImageResource(R.drawable.icon_home_establish_files);//建立档案图标
                break;
            case "evaluate": holder.icon.setImageResource(R.drawable.icon_home_assess);//评估图标
                break;
            case "rounds": holder.icon.setImageResource(R.drawable.icon_home_rounds);//智能查房
                break;
            case "survey": holder.icon.setImageResource(R.drawable.task_flup);//我的随访
                break;
            default: holder.icon.setImageResource(R.drawable.ph_item_icon);
                break;
        }

       holder.name.setText(taskRemind.functionName);

       //相应事项的待办数量
       if(!TextUtils.isEmpty(taskRemind.numInfo)){
           // numInfo must parse as an int. Zero or a negative number hides the badge. When parsing
           // fails, the exception is logged and the badge is hidden.
           try {
               int num = Integer.parseInt(taskRemind.numInfo);
               if (num <= 0) {
                   holder.status.setVisibility(View.GONE);
               } else {
                   // The original string is displayed, not the parsed number, so "05" passes the
                   // check as 5 but is shown as "05".
                   holder.status.setVisibility(View.VISIBLE);
                   holder.status.setText(taskRemind.numInfo);
                   // Every visible badge sets both its background and text colour, because a
                   // recycled view would otherwise keep the first row's look. For example, numInfo
                   // "3" at position 0 shows a white "3" on red, while the same value at position
                   // 2 shows a red "3" on a transparent background.
                   if(position == 0){
                       holder.status.setBackgroundResource(R.drawable.radius_redf8_3);//第一项使用红色背景
                       holder.status.setTextColor(context.getResources().getColor(R.color.white));
                   }else{
                       holder.status.setBackgroundResource(R.drawable.transparent);
                       holder.status.setTextColor(context.getResources().getColor(R.color.red_f8));
                   }

               }
           } catch (Exception e) {
               // A value such as "abc" makes parseInt throw NumberFormatException and lands here.
               e.printStackTrace();
               holder.status.setVisibility(View.GONE);
           }
       }else {
           // A null or empty numInfo hides the badge.
           holder.status.setVisibility(View.GONE);
       }

    }

    /**
     * Per-row cache of the child views, filled once in createView.
     */
    class TaskRemindHolder {
        public ImageView icon;
        public TextView name;
        public TextView status;
    }
}
