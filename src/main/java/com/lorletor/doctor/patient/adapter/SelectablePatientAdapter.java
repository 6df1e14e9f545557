/*
 * A patient list where tapping a row adds or removes that patient from a selection set, instead of
 * opening a chat, and each row shows a checkbox reflecting membership. The caller owns the set and
 * this adapter changes it. After each change the optional listener is notified. The
 * showSelectedOnly flag decides which parent filter getFilter returns, and setItems resets it to
 * false.
 */
package com.lorletor.doctor.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.patient.model.PatientWithFilte;

import java.util.HashSet;
import java.util.List;

public class SelectablePatientAdapter extends PatientListAdapter {
    private HashSet<PatientWithFilte> selectedPatients;

    private boolean showSelectedOnly = false;

    private SelectionListener listener;

    public SelectablePatientAdapter(Context context, List<PatientWithFilte> patientWithFilteList, HashSet<PatientWithFilte> selectedPatients, TextView emptyView, UserInfo userInfo, SelectionListener listener) {
        super(context, patientWithFilteList, emptyView, userInfo);

        this.selectedPatients = selectedPatients;

        this.listener = listener;
    }

    @Override
    public PatientViewHolder createPatientViewHolder(ViewGroup parent, int viewType) {
        PatientViewHolder holder = new PatientViewHolder(LayoutInflater.from(context).inflate(R.layout.item_patient_child, parent, false));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A holder that is detached or waiting on a layout pass has no position, so the
                // tap is ignored rather than indexing the list with -1.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                PatientWithFilte patient = patients.get(position);

                // The tap toggles membership. The row's checkbox is not refreshed here; it changes
                // only on a later bind.
                if (selectedPatients.contains(patient)) {
                    selectedPatients.remove(patient);
                } else {
                    selectedPatients.add(patient);
                }

                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });

        return holder;
    }

    @Override
    public void bindViewHolder(PatientViewHolder holder, int position) {
        super.bindViewHolder(holder, position);

        final PatientWithFilte entity = patients.get(position);
        // The checkbox is made visible and set in both branches on every bind, so recycled holders
        // reflect the current selection.
        holder.checkBox.setVisibility(View.VISIBLE);
        if (selectedPatients.contains(entity)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public void setItems(List<PatientWithFilte> patientWithFilteList) {
        // A null list is ignored, which keeps the current items and filter mode.
        if (patientWithFilteList != null) {
            super.setItems(patientWithFilteList);
            showSelectedOnly = false;
        }
    }

    @Override
    public Filter getFilter() {
        // When the flag is set, the payment filter is used; otherwise the name filter from the
        // parent is used.
        if (showSelectedOnly) {
            return createPaymentFilter();
        } else {
            return createNameFilter();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PatientViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPatientViewHolder(parent, viewType);
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }
}
