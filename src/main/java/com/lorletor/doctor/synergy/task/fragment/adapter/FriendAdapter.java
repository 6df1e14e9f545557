/*
 * A list adapter for friends that shows each friend's nickname and an avatar and acts as the
 * search box's suggestion source. Its filter matches a case-insensitive prefix of the nickname.
 * Rows are drawn only from filteredItems, which starts empty and is replaced by non-null filter
 * results. Because the fragment sets a threshold of 1, suggestions appear once one character is
 * typed.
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
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.widget.AvatarView;
import com.ixrelor.imkit.entity.FriendListEntity.FriendEntity;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseListAdapter<FriendEntity> implements Filterable {
	private FriendFilter filter;
	/**
	 * The rows on screen; a position from getItem or a click refers to this list, not to the
	 * inherited items.
	 */
	private List<FriendEntity> filteredItems = new ArrayList<>();

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new FriendFilter();
		}
		return filter;
	}

	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder vh;
		// A recycled row is reused only if it carries a holder tag; otherwise a new row is
		// inflated and tagged.
		if (convertView != null && convertView.getTag() != null) {
			vh = (FriendViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.listview_select_person_child, null);
			vh = new FriendViewHolder(convertView);
			convertView.setTag(vh);
		}

		String userName =  filteredItems.get(position).getNickName();
		vh.name.setText(userName);

		// 头像上显示的名字去掉"-"和"("之后的部分
		String cutUseName =userName;
		// The avatar gets a shorter label than the full name. "Zhang-Surgery(Dr)" becomes "Zhang",
		// and "Wang(Dr)" becomes "Wang". A "-" or "(" at index 0 is not cut, because the test is
		// greater than 0.
		if(userName.indexOf("-")>0){
			cutUseName = cutUseName.substring(0,userName.indexOf("-"));
		}
		if(cutUseName.indexOf("(")>0){
			cutUseName = cutUseName.substring(0,cutUseName.indexOf("("));
		}
		// An empty result falls back to the full nickname.
		if(cutUseName.length()==0){
			cutUseName = userName;
		}

		// The relation avatar passes through UserApplication.buildUrl, and the result goes to the
		// avatar view together with the short label.
		String headUrl = UserApplication.buildUrl(filteredItems.get(position).getRelationAvatar());


		vh.avatar.setAvatar(cutUseName,headUrl);

		return convertView;
	}

	private class FriendFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Null or empty text returns null, so publishResults keeps the previous matches
			// instead of clearing them.
			if (constraint != null && constraint.length() != 0) {
				List<FriendEntity> found = new ArrayList<>();
				String prefixString = constraint.toString().toLowerCase();
				for (int i = 0; i < items.size(); i ++) {
					if (items.get(i).getNickName().toLowerCase().startsWith(prefixString)) {
						found.add(items.get(i));
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			return null;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The view reloads from filteredItems, replaced here when results were produced.
			if (results != null) {
				filteredItems = (List<FriendEntity>) results.values;
			}
			notifyDataSetChanged();
		}
	}

	public class FriendViewHolder {
		public CheckBox checkBox;
		public AvatarView avatar;
		public TextView name;

		public FriendViewHolder(View v) {
			checkBox = (CheckBox) v.findViewById(R.id.ListViewSelectPersonChild_cbSelect);
			// The row's checkbox is hidden, so this list is display-only.
			checkBox.setVisibility(View.GONE);
			avatar = (AvatarView) v.findViewById(R.id.ListViewSelectPersonChild_ivAvatar);
			name = (TextView) v.findViewById(R.id.ListViewSelectPersonChild_tvName);
		}
	}
}
