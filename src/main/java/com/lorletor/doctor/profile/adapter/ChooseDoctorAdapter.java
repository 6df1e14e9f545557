/*
 * List adapter for doctor choices that inflates listitem_choose_doctor rows and backs each one
 * with a ChooseDoctorViewHolder, chosen in createViewHolder2.
 */
package com.lorletor.doctor.profile.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.List;

public class ChooseDoctorAdapter extends BaseListAdapter {

    public ChooseDoctorAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listitem_choose_doctor;
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return createViewHolder2(view);
    }

    protected ChooseDoctorViewHolder createViewHolder2(View view) {
        return new ChooseDoctorViewHolder(view);
    }

}
