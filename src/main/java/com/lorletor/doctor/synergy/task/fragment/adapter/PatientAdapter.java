/*
 * A list adapter for patients that shows each patient's avatar and user name and filters them by a
 * case-insensitive prefix of the user name. Rows are drawn only from filteredItems, which starts
 * empty and changes only when a filter run returns matches. Empty search text returns no results,
 * so the last matches stay on screen. getPatient gives typed access to the same filtered rows that
 * getItem returns.
 */
package com.lorletor.doctor.synergy.task.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.synergy.model.PatientGroup.Patient;
import com.lorletor.doctor.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class PatientAdapter extends BaseListAdapter<Patient> implements Filterable {
	private PatientFilter filter;
	private List<Patient> filteredItems = new ArrayList<>();	// 通过查找满足条件的元素数据，放到此集合中

	/**
	 * The position refers to the filtered list, so the patient returned is the one shown in that
	 * row.
	 */
	public Patient getPatient(int position) {
		return filteredItems.get(position);
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Filter getFilter() {
		// Created once on first use and reused after that.
		if (filter == null) {
			filter = new PatientFilter();
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return getPatient(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PatientViewHolder vh;
		// Reuses a recycled row only if it carries a holder tag; otherwise a new row is inflated
		// and tagged.
		if (convertView != null && convertView.getTag() != null) {
			vh = (PatientViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.listview_select_patient_child, null);
			vh = new PatientViewHolder(convertView);
			convertView.setTag(vh);
		}

		vh.avatar.setAvatarUrlUserHead(filteredItems.get(position).getImgUrl());	//设置用户头像
		vh.name.setText(filteredItems.get(position).getUserName());
		return convertView;
	}

	private class PatientFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The text "zh" matches "Zhao" and "ZHANG"; null or empty text returns null.
			if (constraint != null && constraint.length() != 0) {
				List<Patient> matched = new ArrayList<>();
				String prefixString = constraint.toString().toLowerCase();
				for (int i = 0; i < items.size(); i ++) {
					// Only the start of the name is compared; a match in the middle of a name is
					// not found.
					if (items.get(i).getUserName().toLowerCase().startsWith(prefixString)) {
						matched.add(items.get(i));
					}
				}
				FilterResults results = new FilterResults();
				results.values = matched;
				results.count = matched.size();
				return results;
			}

			return null;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// New matches replace filteredItems on the UI thread; the view then reloads from filteredItems.
			if (results != null && results.values != null) {
				filteredItems = (List<Patient>) results.values;
			}
			notifyDataSetChanged();
		}
	}

	public class PatientViewHolder {
		public CheckBox checkBox;
		public RoundImageView avatar;
		public TextView name;

		public PatientViewHolder(View v) {
			checkBox = (CheckBox) v.findViewById(R.id.ListViewSelectPatientChild_cbSelect);
			// The row's checkbox is always hidden here.
			checkBox.setVisibility(View.GONE);
			avatar = (RoundImageView) v.findViewById(R.id.ListViewSelectPatientChild_ivAvatar);
			// The same default head image is shown while the avatar loads and when it fails.
			avatar.setPlaceholderId(R.drawable.icon_user_head_80);
			avatar.setErrorId(R.drawable.icon_user_head_80);
			name = (TextView) v.findViewById(R.id.ListViewSelectPatientChild_tvName);
		}
	}
}
