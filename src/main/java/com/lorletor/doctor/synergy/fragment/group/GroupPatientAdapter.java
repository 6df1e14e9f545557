/*
 * Renders the Patient items of a BaseListAdapter as item_patient rows, recycling each row through
 * a holder kept in its view tag. A row shows the name, a sex-and-age label, the diagnosis, the
 * avatar, and a test value when there is one.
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

public class GroupPatientAdapter extends BaseListAdapter {
    /**
     * Each format takes the age as its single %s. For example, an age of 45 is inserted between
     * the parentheses of the chosen format.
     */
    private String maleFormat = "(男 %s)";
    private String femaleFormat = "(女 %s)";

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PatientHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_patient, viewGroup, false);
            holder = new PatientHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.sexView = (TextView) view.findViewById(R.id.tv_sex);
            holder.illView = (TextView) view.findViewById(R.id.tv_ill_name);
            holder.beetView = (TextView) view.findViewById(R.id.tv_beet);
            holder.avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);
            view.setTag(holder);
        } else {
            holder = (PatientHolder) view.getTag();
        }
        // Every item in the base adapter must be a Patient, or this cast fails.
        Patient item = (Patient) getItem(i);
        holder.nameView.setText(item.userName);
        // Only an exact match of the literal selects the first format, and any other value falls
        // to the second. sex must not be null.
        if (item.sex.equals("男")) {
            holder.sexView.setText(String.format(maleFormat, item.age));
        } else {
            holder.sexView.setText(String.format(femaleFormat, item.age));
        }
        holder.illView.setText(item.illDiagnose);
        holder.avatarView.setAvatarUrlUserHead(item.imgUrl);

        // userTestDatas must be non-null. INVISIBLE keeps the row layout fixed, and the visibility
        // is set on both paths because recycled rows keep their last state.
        if (item.userTestDatas.testValue != null) {
            holder.beetView.setVisibility(View.VISIBLE);
            holder.beetView.setText(item.userTestDatas.testValue);
        } else {
            holder.beetView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    class PatientHolder {
        TextView nameView;
        TextView sexView;
        TextView illView;
        TextView beetView;
        RoundImageView avatarView;
    }
}
