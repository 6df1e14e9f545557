/*
 * Switches a child container between a current-medication view and the patient's prescription
 * list, driven by a two-option radio group. Each child fragment is created on first use and then
 * reused. The current-medication fragment receives this fragment's own arguments, while the
 * prescription list receives only the patient id. When the fragment becomes visible to the user,
 * setUserVisibleHint re-applies whichever option is checked, so the container matches the radio
 * group.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.healthcenter.healthplan.EditHealthPlanActivity;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.workbench.fragment.PrescribleListFragment;

public class EditMedicationFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    @ViewId(R.id.rg_option)
    private RadioGroup rgOption;
    @ViewId(R.id.rb_part)
    private RadioButton rbPart;
    @ViewId(R.id.rb_all)
    private RadioButton rbAll;
    private PrescribleListFragment prescribleFragment;
    private String patientUserId;
    /**
     * Kept so the same argument bundle can be handed unchanged to the current-medication child.
     */
    private Bundle args;
    private EditHealthPlanActivity planActivity;
    private HealthPlanSubItem medicineItem;
    private CurrentMedicationFragment currentMedicationFragment;

    private void showPrescriptionList() {
        if(prescribleFragment == null){
            prescribleFragment = new PrescribleListFragment();
            Bundle bundle = new Bundle( );
            bundle.putString("patientUserId",patientUserId);
            prescribleFragment.setArguments(bundle);
        }
        // replace swaps out whichever child is in fl_bottom; commitAllowingStateLoss lets the swap
        // go through even after the host has saved its state, instead of throwing.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_bottom, prescribleFragment)
                .commitAllowingStateLoss();
    }

    private void showCurrentMedication() {
        if(currentMedicationFragment == null){
            currentMedicationFragment = new CurrentMedicationFragment();
            currentMedicationFragment.setArguments(args);
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_bottom, currentMedicationFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void initView() {
        args = getArguments();
        if (args != null) {
            // A missing "patientUserId" becomes an empty string; with no arguments at all it stays
            // null and the prescription list receives null.
            patientUserId = args.getString("patientUserId","");
            if(getActivity() instanceof EditHealthPlanActivity){
                planActivity = (EditHealthPlanActivity) getActivity();
                medicineItem=planActivity.getSubItemByCode("medicine");
            }
        }

        rbPart.setText("当前用药");
        rbAll.setText("用药建议记录");

        rgOption.setOnCheckedChangeListener(this);
        // The current-medication view is shown first regardless of which radio button is checked
        // at this point.
        showCurrentMedication();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_task;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // rgOption is null until the views are bound, so early visibility calls are skipped; with
        // nothing checked the id is -1 and the switch falls to its no-op default.
        if (isVisibleToUser && rgOption != null){
            onCheckedChanged(rgOption,rgOption.getCheckedRadioButtonId());
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId){
            case R.id.rb_part:
                showCurrentMedication();
                break;
            case R.id.rb_all:
                showPrescriptionList();
                break;
            default:
                break;
        }
    }
}
