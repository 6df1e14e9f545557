/*
 * Adapter for the task list that inflates item_profiletask rows, caches their views in a holder
 * stored as the row tag, and fills them from ProfileTask items. Each row's button forwards its
 * position and task to an optional OnTaskClickListener.
 */
package com.lorletor.doctor.profile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.profile.model.ProfileTask;

import java.util.List;

public class ProfileTaskAdapter extends BaseViewAdapter<ProfileTask> {

    public ProfileTaskAdapter(List<ProfileTask> datas, Context mContext) {
        super(datas, mContext);
    }

    @Override
    protected View createView(final int position, ViewGroup parent) {
        ProfileTaskViewHolder holder = new ProfileTaskViewHolder();
        View convertView = View.inflate(context, R.layout.item_profiletask, null);
        holder.timeView = (TextView) convertView.findViewById(R.id.tv_record_time);
        holder.sexAgeView = (TextView) convertView.findViewById(R.id.tv_patientSexAge);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_flupPatient);
        holder.statusView = (TextView) convertView.findViewById(R.id.tv_flupStatus);
        holder.followUpButton = (Button) convertView.findViewById(R.id.btn_seeFlup);
        // bindView reads the holder back from this tag, so rows passed to it must come from
        // createView.
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            ProfileTaskViewHolder convertViewHolder = (ProfileTaskViewHolder) convertView.getTag();
            final ProfileTask task = getItem(position);
            convertViewHolder.timeView.setText(task.orderTime);
            convertViewHolder.nameView.setText(task.patientUserName);
            // Sex and age are joined inside full-width parentheses, for example sex M and age 40
            // give （M|40）.
            convertViewHolder.sexAgeView.setText("（" + task.patientSex + "|" + task.patientAge + "）");
            convertViewHolder.statusView.setText(task.statusName);
            // The handler captures this bind's position and task and reads the listener only when
            // tapped, so a listener set after binding still receives clicks, and with none set the
            // tap is ignored.
            convertViewHolder.followUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onTaskClick(position, task);
                    }
                }
            });
        }
    }

    class ProfileTaskViewHolder {
        public TextView timeView;
        public TextView nameView;
        public TextView sexAgeView;
        public TextView statusView;
        public Button followUpButton;
    }

    private OnTaskClickListener listener;

    public void setOnTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    public interface OnTaskClickListener {
        void onTaskClick(int position, ProfileTask data);
    }

}
