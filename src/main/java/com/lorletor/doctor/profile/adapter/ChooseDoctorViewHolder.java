/*
 * Shows one doctor's name with a check mark that is visible only while the item's isCheck flag is
 * set; both views are looked up once in the constructor and reused on every bind.
 */
package com.lorletor.doctor.profile.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.profile.model.SimpleDoctor;

class ChooseDoctorViewHolder extends BaseViewHolder<SimpleDoctor> {
    private final ImageView checkIcon;
    private final TextView nameView;

    public ChooseDoctorViewHolder(View view) {
        super(view);
        checkIcon = (ImageView) view.findViewById(R.id.ListItemChooseDoctor_iv_check);
        nameView = (TextView) view.findViewById(R.id.ListItemChooseDoctor_tv_doctorName);
    }

    @Override
    public void bindData(SimpleDoctor t) {
        // Both branches set visibility so a recycled row never keeps the previous doctor's check
        // state.
        if (t.isCheck ) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.GONE);
        }
        nameView.setText(t.STAFF_NAME);
    }
}
