/*
 * Shows the indexed patient list with a checkbox on every patient row, checked when that patient
 * is in the selected set the caller passes in. The set is only read here. Binding lets the parent
 * fill the row first and then sets the checkbox. Creating a row makes its checkbox visible.
 */
package com.lorletor.doctor.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lorletor.doctor.patient.model.PatientWithFilte;

import java.util.HashSet;

public class CheckablePatientAdapter2 extends PatientIndexAdapter2 {
    private HashSet<PatientWithFilte> selectedPatients;

    public CheckablePatientAdapter2(Context context, HashSet<PatientWithFilte> selectedPatients) {
        super(context);

        this.selectedPatients = selectedPatients;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, PatientWithFilte entity) {
        super.onBindViewHolder(holder, entity);

        // The checkbox is set in both branches because holders are recycled, so a row never keeps
        // the checked state of a patient bound to it earlier.
        if (selectedPatients.contains(entity)) {
            ((ChildViewHolder)holder).checkBox.setChecked(true);
        } else {
            ((ChildViewHolder)holder).checkBox.setChecked(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder childVH = super.onCreateChildViewHolder(parent);

        CheckBox checkBox = ((ChildViewHolder)childVH).checkBox;
        // Visibility is set once per holder when it is created, not on each bind, since every
        // child row this adapter creates shows the checkbox.
        checkBox.setVisibility(View.VISIBLE);
        return childVH;
    }
}
