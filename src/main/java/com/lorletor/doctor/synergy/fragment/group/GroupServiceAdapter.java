/*
 * Binds Patient items to item_patient rows for the service page of the team screen, caching the
 * row views in a holder stored in the view tag. Each row gets the name, an age label chosen by
 * sex, the diagnosis, the avatar, and an optional test value.
 */
package com.lorletor.doctor.synergy.fragment.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.patient.model.Patient;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.widget.RoundImageView;

public class GroupServiceAdapter extends BaseListAdapter {

    /**
     * The age fills the only %s in whichever format the sex comparison picks.
     */
    private String maleFormat = "(男 %s)";
    private String femaleFormat = "(女 %s)";

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ServiceHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_patient, viewGroup, false);
            holder = new ServiceHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.sexView = (TextView) view.findViewById(R.id.tv_sex);
            holder.illView = (TextView) view.findViewById(R.id.tv_ill_name);
            holder.beetView = (TextView) view.findViewById(R.id.tv_beet);
            holder.avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);
            view.setTag(holder);
        } else {
            holder = (ServiceHolder) view.getTag();
        }
        // Items must be Patient objects, as GroupInfoActivity supplies through setItems.
        Patient item = (Patient) getItem(i);
        holder.nameView.setText(item.userName);
        // Any sex value other than the exact literal uses the second format. A null sex cannot be
        // compared here.
        if (item.sex.equals("男")) {
            holder.sexView.setText(String.format(maleFormat, item.age));
        } else {
            holder.sexView.setText(String.format(femaleFormat, item.age));
        }
        holder.illView.setText(item.illDiagnose);
        holder.avatarView.setAvatarUrlUserHead(item.imgUrl);

        // Visibility is reset on every bind, since a recycled row may still show a previous
        // patient's value. INVISIBLE keeps the space so rows stay aligned.
        if (item.userTestDatas.testValue != null) {
            holder.beetView.setVisibility(View.VISIBLE);
            holder.beetView.setText(item.userTestDatas.testValue);
        } else {
            holder.beetView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    class ServiceHolder {
        TextView nameView;
        TextView sexView;
        TextView illView;
        TextView beetView;
        RoundImageView avatarView;
    }
}
