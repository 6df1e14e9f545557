/*
 * Fills one medication row from a PrescribleDetail: drug name, specification in parentheses,
 * per-dose amount with unit, and frequency.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.workbench.bean.PrescribleDetail;

class CurrentMedicationViewHolder extends BaseViewHolder<PrescribleDetail>{

    @ViewId(R.id.itemCurrentMedication_tvDrugName)
    public TextView tvDrugName;
    @ViewId(R.id.itemCurrentMedication_tvDrugStandard)
    public TextView tvDrugStandard;
    @ViewId(R.id.itemCurrentMedication_tvDrugPeriod)
    public TextView tvDrugPeriod;
    @ViewId(R.id.itemCurrentMedication_tvDrugDosage)
    public TextView tvDrugDosage;
    
    public CurrentMedicationViewHolder(View view) {
        super(view);
    }

    @Override
    public void bindData(PrescribleDetail data) {
        PrescribleDetail drug = data;
        tvDrugName.setText(drug.drugName);

        // The specification is wrapped in parentheses, e.g. 10mg becomes (10mg). A null value
        // shows as (null) because Java string concatenation prints null.
        tvDrugStandard.setText("("+drug.drugSpecifications+")");
        // Amount and unit follow the per-dose prefix with no space, e.g. acount 2 and acountUnit
        // mg give 每次2mg.
        tvDrugDosage.setText("每次"+drug.acount+drug.acountUnit);
        tvDrugPeriod.setText(drug.frequency);
    }
}
