/*
 * Lists current medication rows. It names the row layout for its base adapter and creates a
 * CurrentMedicationViewHolder for each row view.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.List;

public class CurrentMedicationAdapter extends BaseListAdapter {

    public CurrentMedicationAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_current_medication;
    }

    /**
     * Returns the typed holder from createHolder so the holder type is chosen in one place.
     */
    protected BaseViewHolder onCreateHolder(View view) {
        return createHolder(view);
    }

    protected CurrentMedicationViewHolder createHolder(View view) {
        return new CurrentMedicationViewHolder(view);
    }
}
