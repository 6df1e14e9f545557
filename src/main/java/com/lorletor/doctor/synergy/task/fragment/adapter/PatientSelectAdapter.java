/*
 * Backs a pinned-header expandable list of patients grouped by team, where patients are ticked
 * singly or several at a time. Each child row's CheckBox change listener is the only place that
 * calls addPatient or removePatientAt for that row. Row clicks just flip that checkbox, while
 * header clicks and checkPatient call the two methods directly. The two methods change the
 * selection, report to the PatientSelectListener and call notifyDataSetChanged, so rows and
 * headers redraw from the stored state. Single mode tracks one singleSelected Patient; multi mode
 * tracks a list per group position. clearSelection, removePatient and checkPatient let outside
 * code reset or adjust the selection.
 */
package com.lorletor.doctor.synergy.task.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.model.PatientGroup;
import com.lorletor.doctor.widget.RoundImageView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientSelectAdapter extends PinnedHeaderListAdapter
{
    /**
     * Multi-choice state: group position mapped to that group's checked patients. Lists appear on
     * first add or remove and can stay empty. A header counts as all-checked when list size equals
     * child count.
     */
    private Map<Integer, List<PatientGroup.Patient>> checkedPatients = new HashMap<Integer, List<PatientGroup.Patient>>();
    private List<PatientGroup> patientGroups = new ArrayList<PatientGroup>();
    /**
     * When true, rows are drawn from singleSelected; when false, from checkedPatients. Neither
     * state is cleared when this flips.
     */
    private boolean singleChoice = false;
    private PatientGroup.Patient singleSelected = null;

    /**
     * In single mode the new patient simply overwrites singleSelected, so the listener hears true
     * for it and nothing for the previous one. In multi mode the contains test uses the list's
     * child at the position, but the passed patient is what gets stored. checkPatient passes its
     * caller's object, so later contains checks depend on Patient.equals matching the two.
     */
    private void addPatient(int groupPosition, int childPosition, PatientGroup.Patient patient)
    {
        if(singleChoice)
        {
            singleSelected = patient;
            if(selectListener != null)
            {
                selectListener.onSelectChanged(true, patient);
            }
            // Redraw so the previously chosen row reads singleSelected again and unticks.
            notifyDataSetChanged();
        }
        else
        {
            if(checkedPatients.get(groupPosition) == null)
            {
                List<PatientGroup.Patient> patients = new ArrayList<PatientGroup.Patient>();
                checkedPatients.put(groupPosition, patients);
            }
            if(checkedPatients.get(groupPosition).contains(getPatient(groupPosition, childPosition)) == false)
            {
                checkedPatients.get(groupPosition).add(patient);
                if(selectListener != null)
                {
                    selectListener.onSelectChanged(true, patient);
                }
                notifyDataSetChanged();
            }
        }


    }

    /**
     * In multi mode the listener always hears false, even if nothing was removed, while the redraw
     * happens only on a real removal. In single mode the pick is cleared regardless of which
     * patient is passed.
     */
    private void removePatientAt(int groupPosition, int childPosition, PatientGroup.Patient patient)
    {
        if(singleChoice)
        {
            singleSelected = null;
            if(selectListener != null)
            {
                selectListener.onSelectChanged(false, patient);
            }
            notifyDataSetChanged();
        }
        else
        {
            if(checkedPatients.get(groupPosition) == null)
            {
                List<PatientGroup.Patient> patients = new ArrayList<PatientGroup.Patient>();
                checkedPatients.put(groupPosition, patients);
            }
            if(checkedPatients.get(groupPosition).contains(getPatient(groupPosition, childPosition)))
            {
                checkedPatients.get(groupPosition).remove(patient);
                notifyDataSetChanged();
            }
            if(selectListener != null)
            {
                selectListener.onSelectChanged(false, patient);
            }
        }

    }

    @Override
    public int getGroupCount()
    {
        return patientGroups.size();
    }

    /**
     * Size of the group's getUsers list; 0 if there are no groups, the slot is null or the list is
     * null.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        if(patientGroups.size() > 0 && patientGroups.get(groupPosition) != null
                && patientGroups.get(groupPosition).getUsers() != null)
        {
            return patientGroups.get(groupPosition).getUsers().size();
        }
        else
        {
            return 0;
        }

    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        PatientGroup.Patient patient = getPatient(groupPosition, childPosition);
        PatientChildHolder holder;
        if(convertView == null || convertView.getTag() == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_select_patient_child, null);
            holder = new PatientChildHolder(convertView);
            convertView.setTag(holder);
        }else
        {
            holder = (PatientChildHolder) convertView.getTag();
        }
        // Clear the listener first. Recycled rows keep the listener of their former position, and
        // the setChecked calls below would otherwise select or deselect that old child.
        holder.checkBox.setOnCheckedChangeListener(null);
        if(this.singleChoice)
        {
            if(singleSelected != null && getPatient(groupPosition, childPosition).equals(singleSelected))
            {
                holder.checkBox.setChecked(true);
            }
            else
            {
                holder.checkBox.setChecked(false);
            }
        }
        else
        {
            if(this.checkedPatients.get(groupPosition) != null && this.checkedPatients.get(groupPosition).contains(getPatient(groupPosition, childPosition)))
            {
                holder.checkBox.setChecked(true);
            }
            else
            {
                holder.checkBox.setChecked(false);
            }
        }

        final PatientChildHolder clickHolder = holder;
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    addPatient(groupPosition, childPosition, getPatient(groupPosition, childPosition));
                }
                else
                {
                    removePatientAt(groupPosition, childPosition, getPatient(groupPosition, childPosition));
                }
            }
        });
        // The whole row acts as a toggle: it sets the checkbox opposite to the stored state, and
        // the checkbox listener then does the add or remove.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(singleChoice)
                {
                    if(singleSelected != null && getPatient(groupPosition, childPosition).equals(singleSelected))
                    {
                        clickHolder.checkBox.setChecked(false);
                    }
                    else
                    {
                        clickHolder.checkBox.setChecked(true);
                    }
                }
                else
                {
                    if(checkedPatients.get(groupPosition) != null && checkedPatients.get(groupPosition).contains(getPatient(groupPosition, childPosition)))
                    {
                        clickHolder.checkBox.setChecked(false);
                    }
                    else
                    {
                        clickHolder.checkBox.setChecked(true);
                    }
                }
            }
        });
        holder.nameView.setText(patient.getUserName());
        holder.avatar.setAvatarUrlUserHead(patient.getImgUrl());
        return convertView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PatientGroupHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (PatientGroupHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_select_person_group, null);
            holder = new PatientGroupHolder(convertView);
            convertView.setTag(holder);
        }
        // All-checked only when the group's list size matches its child count, e.g. 5 of 5. A
        // group with no list shows unchecked.
        if (this.checkedPatients.get(groupPosition) != null && this.checkedPatients.get(groupPosition).size() == getChildrenCount(groupPosition)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        final PatientGroupHolder groupHolder = holder;
        // CheckedTextView does not toggle itself on click, so isChecked is still the bound state.
        // A full group is emptied; otherwise every child goes through addPatient, which skips
        // those already listed. Example: 1 of 3 checked leads to 2 additions, 2 callbacks and a
        // checked header.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupHolder.checkBox.isChecked()) {
                    for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                        removePatientAt(groupPosition, i, getPatient(groupPosition, i));
                    }
                } else {
                    for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                        addPatient(groupPosition, i, getPatient(groupPosition, i));
                    }
                }
            }
        });
        // Group-wide selection is shown only in multi-choice mode.
        if (singleChoice) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        holder.titleView.setText(patientGroups.get(groupPosition).getTeamName());
        return convertView;

    }

    /**
     * Direct lookup without bounds or null checks.
     */
    public PatientGroup.Patient getPatient(int groupPosition, int childPosition)
    {
        return patientGroups.get(groupPosition).getUsers().get(childPosition);
    }

    /**
     * Same binding as getGroupView for the floating header. The holder is cached in the reused
     * header's tag.
     */
    @Override
    public void configurePinnedHeader(View header, final int position, int alpha) {
        PatientGroupHolder holder;
        if (header.getTag() == null) {
            holder = new PatientGroupHolder(header);
            header.setTag(holder);
        } else {
            holder = (PatientGroupHolder) header.getTag();
        }
        if (singleChoice) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // The position is checked against the group count first; out of range reads unchecked.
        if (position < patientGroups.size() && checkedPatients.get(position) != null && checkedPatients.get(position).size() == getChildrenCount(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        final PatientGroupHolder groupHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupHolder.checkBox.isChecked()) {
                    for (int j = 0; j < getChildrenCount(position); j++) {
                        removePatientAt(position, j, getPatient(position, j));
                    }
                } else {
                    for (int j = 0; j < getChildrenCount(position); j++) {
                        addPatient(position, j, getPatient(position, j));
                    }
                }
            }
        });
        if (this.patientGroups != null && this.patientGroups.size() > position) {
            holder.titleView.setText(patientGroups.get(position).getTeamName());
        } else {
            // One-based fallback title when no group exists at this position, e.g. position 2
            // gives "第3组".
            holder.titleView.setText("第" + (position + 1) + "组");
        }
    }

    /**
     * Holds the checkbox and title shared by group rows and the pinned header.
     */
    public class PatientGroupHolder
    {
        public CheckedTextView checkBox;
        public TextView titleView;
        public PatientGroupHolder(View view)
        {
            checkBox = (CheckedTextView) view.findViewById(R.id.ListViewSelectPersonGroup_cbSelect);
            titleView = (TextView) view.findViewById(R.id.ListViewSelectPersonGroup_tvTitle);
        }
    }

    /**
     * Row holder kept in the view tag. Unlike the assign row, the avatar gets the default head
     * drawable both while loading and on error.
     */
    public class PatientChildHolder
    {
        public CheckBox checkBox;
        public RoundImageView avatar;
        public TextView nameView;
        public PatientChildHolder(View view)
        {
            checkBox = (CheckBox) view.findViewById(R.id.ListViewSelectPatientChild_cbSelect);
            avatar = (RoundImageView) view.findViewById(R.id.ListViewSelectPatientChild_ivAvatar);
            avatar.setPlaceholderId(R.drawable.icon_user_head_80);
            avatar.setErrorId(R.drawable.icon_user_head_80);
            nameView = (TextView) view.findViewById(R.id.ListViewSelectPatientChild_tvName);
        }
    }

    public interface PatientSelectListener
    {
        //isAdd true 添加 false 删除
        public void onSelectChanged(boolean isAdd, PatientGroup.Patient patient);
    }
    private PatientSelectListener selectListener;

    /**
     * Removes the patient, matched by equals, from the first group list holding it and redraws. No
     * listener call, and singleSelected is untouched.
     */
    public void removePatient(PatientGroup.Patient patient)
    {
        for(Map.Entry<Integer, List<PatientGroup.Patient>> entry : checkedPatients.entrySet())
        {
            if(entry.getValue().contains(patient))
            {
                entry.getValue().remove(patient);
                notifyDataSetChanged();
                break;
            }
        }
    }


    public void setSelectListener(PatientSelectListener selectListener)
    {
        this.selectListener = selectListener;
    }

    /**
     * Replaces the adapter's own copy of the groups; null or empty leaves it empty. The selection
     * keeps its position keys.
     */
    public void setPatientGroups(List<PatientGroup> patientGroups)
    {
        this.patientGroups.clear();
        if(patientGroups != null && patientGroups.size() > 0)
        {
            this.patientGroups.addAll(patientGroups);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws in the new mode while both selection states survive.
     */
    public void setSingleChoice(boolean singleChoice)
    {
        this.singleChoice = singleChoice;
        notifyDataSetChanged();
    }

    public PatientGroup getPatientGroup(int position)
    {
        return patientGroups.get(position);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getPatient(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getPatientGroup(groupPosition);
    }

    /**
     * Empties both states but does not redraw or call the listener. Callers must trigger
     * notifyDataSetChanged themselves for visible rows to untick.
     */
    public void clearSelection()
    {
        this.checkedPatients.clear();
        this.singleSelected = null;
    }

    /**
     * Finds the first patient across all groups whose userId equals the given one, so a patient
     * listed in several groups is checked only in the first. The caller's object, not the list's,
     * is stored and reported. No match does nothing.
     */
    public void checkPatient(PatientGroup.Patient patient)
    {
        for(int i=0; i<getGroupCount(); i++)
        {
            for(int j=0; j<getChildrenCount(i); j++)
            {
                if(patient.getUserId().equals(getPatient(i, j).getUserId()))
                {
                    addPatient(i, j, patient);
                    return;
                }
            }
        }
    }
}
