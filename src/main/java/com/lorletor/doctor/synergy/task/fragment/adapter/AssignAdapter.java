/*
 * A list adapter for Assign entries that shows each entry's avatar and staff name and filters them
 * by a case-insensitive prefix of the staff name. Rows come only from filteredItems, not from the
 * inherited items. filteredItems starts empty and is replaced only by filter results, so no rows
 * show until a filter has run with non-empty text.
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
import com.lorletor.doctor.synergy.model.AssignGroup.Assign;
import com.lorletor.doctor.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class AssignAdapter extends BaseListAdapter<Assign> implements Filterable {
	private AssignFilter filter;
	/**
	 * The list the view actually shows; getCount, getItem and getView all index into it.
	 */
	private List<Assign> filteredItems = new ArrayList<>();

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Filter getFilter() {
		// Created once on first use and reused after that.
		if (filter == null) {
			filter = new AssignFilter();
		}
		return filter;
	}

	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssignViewHolder vh;
		// Reuses a recycled row only if it carries a holder tag; otherwise a new row is inflated
		// and tagged.
		if (convertView != null && convertView.getTag() != null) {
			vh = (AssignViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.listview_select_assign_child, null);
			vh = new AssignViewHolder(convertView);
			convertView.setTag(vh);
		}

		vh.avatar.setAvatarUrlUserHead(filteredItems.get(position).getImgUrl());
		vh.name.setText(filteredItems.get(position).getStaffName());
		return convertView;
	}

	private class AssignFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = null;
			// Empty or null text returns null results, so publishResults keeps the previous
			// matches. For example, "li" matches "Liang" and "LI Ming" but not "Ali".
			if (constraint != null && constraint.length() != 0) {
				List<Assign> newItems = new ArrayList<>();
				String prefixString = constraint.toString().toLowerCase();
				for (int i = 0; i < items.size(); i ++) {
					if (items.get(i).getStaffName().toLowerCase().startsWith(prefixString)) {
						newItems.add(items.get(i));
					}
				}
				results = new FilterResults();
				results.values = newItems;
				results.count = newItems.size();
			}

			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Rows are redrawn from filteredItems, replaced here on the UI thread when results exist.
			if (results != null) {
				filteredItems = (List<Assign>) results.values;
			}
			notifyDataSetChanged();
		}
	}

	public class AssignViewHolder {
		public CheckBox checkBox;
		public RoundImageView avatar;
		public TextView name;

		public AssignViewHolder(View v) {
			checkBox = (CheckBox) v.findViewById(R.id.ListViewSelectAssignChild_cbSelect);
			// The row layout's checkbox is always hidden in this list.
			checkBox.setVisibility(View.GONE);
			avatar = (RoundImageView) v.findViewById(R.id.ListViewSelectAssignChild_ivAvatar);
			name = (TextView) v.findViewById(R.id.ListViewSelectAssignChild_tvName);
		}
	}
}
