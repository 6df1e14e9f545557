/*
 * Extends the patient expandable list with checkboxes that reflect a set of checked patients owned
 * by the caller. Group rows and the pinned header show a group as checked when the set holds all
 * of its patients. Child rows are checked when the set holds that patient. setGroups expands
 * exactly the groups that contain at least one checked patient and collapses the rest. The adapter
 * only reads the set, so changes the caller makes to it appear when rows are next bound.
 */
package com.lorletor.doctor.patient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.patient.model.PatientFilteGroup;
import com.lorletor.doctor.patient.model.PatientWithFilte;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class CheckablePatientAdapter extends PatientExpandableAdapter {

	/**
	 * Held by reference, not copied, and read afresh on every bind.
	 */
	private HashSet<PatientWithFilte> checkedPatients;
	/**
	 * Only ever switched off, by hideCheckBoxes. Binding hides group and header boxes when this is
	 * false but never makes them visible again.
	 */
	private boolean showCheckBoxes = true;
	private OnGroupCheckListener listener;

    /**
     * Receives the position of the group whose checkbox was clicked. The click itself does not
     * change checkedPatients.
     */
    public interface OnGroupCheckListener {
        public void onGroupCheckChanged(int groupPosition);
    }

    /**
     * listView may be null, in which case setGroups skips expanding and collapsing.
     */
    public CheckablePatientAdapter(Context context, ArrayList<PatientFilteGroup> arrayList,HashSet<PatientWithFilte> checkedPatients,ExpandableListView listView, OnGroupCheckListener listener){
        super(context, arrayList, listView);
        this.checkedPatients=checkedPatients;
        this.listView=listView;
        this.listener = listener;
    }

    @Override
    public void configurePinnedHeader(View headerView, int firstVisibleGroupPosition,
                                   int firstVisibleChildPosition) {
        super.configurePinnedHeader(headerView, firstVisibleGroupPosition, firstVisibleChildPosition);
        CheckBox checkBox = (CheckBox) headerView.findViewById(R.id.cb_select);
        if (!showCheckBoxes) {
            checkBox.setVisibility(View.GONE);
        }
        PatientFilteGroup group = getGroupItem(firstVisibleGroupPosition);
        // containsAll is true for an empty users list, so an empty group's header box shows as
        // checked.
        if (checkedPatients.containsAll(group.users))
            checkBox.setChecked(true);
        else {
            checkBox.setChecked(false);
        }
    }


    /**
     * Returns true if any element of c1 is also in c2, and false for an empty c1. It scans all of
     * c1 without stopping early.
     */
    public boolean containsAny(HashSet<?> c1, Collection<?> c2) {
        boolean result = false;
        Iterator<?> iterator = c1.iterator();
        while (iterator.hasNext()) {
            if (c2.contains(iterator.next())) {
				result = true;
			}
        }
        return result;
    }

	public void hideCheckBoxes() {
		showCheckBoxes = false;
	}

	@Override
	public void setGroups(ArrayList<PatientFilteGroup> arrayList) {
		super.setGroups(arrayList);
		if (listView != null) {
			// i follows the group position, so expandGroup and collapseGroup address the same
			// index the adapter reports. For example, if only group 1 holds a checked patient,
			// group 0 collapses and group 1 expands.
			int i = 0;
			for (PatientFilteGroup group : arrayList) {
				if (containsAny(checkedPatients,group.users)) {
					listView.expandGroup(i);
				}
                else {
                    listView.collapseGroup(i);
                }
				i++;
			}
		}
	}

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View childView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        ChildViewHolder holder = (ChildViewHolder) childView.getTag();
        // Child boxes are made visible on every bind, whether or not hideCheckBoxes was called.
        holder.checkBox.setVisibility(View.VISIBLE);
		PatientWithFilte patient = getPatient(groupPosition,childPosition);
        if (checkedPatients.contains(patient)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return childView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        GroupViewHolder holder = (GroupViewHolder) groupView.getTag();
        if (!showCheckBoxes) {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.checkBox.setEnabled(true);
        PatientFilteGroup group = getGroupItem(groupPosition);
        if (checkedPatients.containsAll(group.users))
            holder.checkBox.setChecked(true);
        else {
            holder.checkBox.setChecked(false);
        }
        
        // The listener is set again on each bind, so a recycled row reports its current
        // groupPosition rather than the position it was first bound to.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if (listener != null) {
					 listener.onGroupCheckChanged(groupPosition);
				 }
			}
		});

        return groupView;
    }
}
