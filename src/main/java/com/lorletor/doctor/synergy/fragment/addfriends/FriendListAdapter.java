/*
 * Binds Doctor items into friend rows with avatar, name, staff type and a hospital line, caching
 * the four views in a private holder stored as the row tag. SelectFriendActivity uses it to list a
 * department's doctors.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.UserInfoFile;
import com.lorletor.doctor.model.Doctor;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.widget.RoundImageView;

public class FriendListAdapter extends BaseListAdapter {

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        FriendViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
            viewHolder = new FriendViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder) view.getTag();
        }

        Doctor doctor = (Doctor) getItem(position);
        viewHolder.nameView.setText(doctor.staffName);
        viewHolder.jobView.setText(doctor.staffTypeName);
        viewHolder.avatarView.setAvatarUrlUserHead(doctor.imgUrl);
        // The hospital text is the signed-in user's own organization, read from saved user info on
        // every bind rather than from the doctor, so every row shows the same value.
        viewHolder.hospitalView.setText(UserInfoFile.loadUserInfo(parent.getContext()).staff.orgName);
        return view;
    }

    /**
     * Holds the row's views so getView looks them up only once per inflated row; it is stored as
     * the view tag and cast back on reuse.
     */
    private class FriendViewHolder extends ViewHolder {
        public RoundImageView avatarView;
        public TextView       nameView;
        public TextView       jobView;
        public TextView hospitalView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            avatarView = (RoundImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            jobView = (TextView) findViewById(R.id.tv_job);
            hospitalView = (TextView) findViewById(R.id.tv_hospital);
        }
    }
}
