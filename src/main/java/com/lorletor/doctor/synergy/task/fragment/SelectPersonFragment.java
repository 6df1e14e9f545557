/*
 * Lets the user pick friends, either from an expandable list grouped by relation or by typing a
 * name into a search box, and shows the picks as a horizontal row of avatars. initViews starts the
 * friend-list request; its callback fills the grouped adapter, expands every group and flattens
 * all members into the search candidates. Search picks, checkbox changes, avatar taps and the
 * delete key all change the shared selectedEntities list. notifySelectionChanged then redraws the
 * avatar row and reports the list with selectionIndex to the listener. initViews uses adapters
 * built in initData, so initData must have run first.
 */
package com.lorletor.doctor.synergy.task.fragment;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.base.BaseFragment;
import com.lorletor.doctor.synergy.task.fragment.adapter.FriendAdapter;
import com.lorletor.doctor.synergy.task.fragment.adapter.FriendSelectAdapter;
import com.lorletor.doctor.widget.RoundImageView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.entity.FriendListEntity;
import com.ixrelor.imkit.entity.FriendListEntity.FriendEntity;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.FriendListPOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectPersonFragment extends BaseFragment{

	@ViewId(R.id.FragmentSelectPerson_acTvPerson)
	private AutoCompleteTextView acTvPerson;
	@ViewId(R.id.FragmentSelectPerson_elvPerson)
	private PinnedHeaderExpandableListView elvPerson;

	@ViewId(R.id.FragmentSelectPerson_llSelectPerson)
	private LinearLayout llSelectPerson;
	@ViewId(R.id.FragmentSelectPerson_recyclerView)
	private RecyclerView recyclerView;
	/**
	 * Draws the avatar row straight from selectedEntities by position, so it must be notified
	 * after every change to that list.
	 */
	private SelectedPersonAdapter selectedAdapter;

	private FriendAdapter searchAdapter;
	private FriendSelectAdapter groupAdapter;

	/**
	 * When true, a checkbox change replaces the whole selection, leaving at most one entity.
	 */
	private boolean singleChoice = false;

	private int selectionIndex;


	/**
	 * Replaced only by a non-empty response, so an empty list from the server keeps the groups
	 * already shown.
	 */
	private List<FriendListEntity> friendGroups;
	private OnSelectionChangedListener listener;

	/**
	 * The one selection list; the avatar row adapter reads it and the listener receives it.
	 */
	private List<FriendEntity> selectedEntities = new ArrayList<>();
	/**
	 * Every member of every group in one flat list, rebuilt on each load and handed to the search
	 * adapter.
	 */
	private List<FriendEntity> candidates = new ArrayList<>();

	public SelectPersonFragment() {
		// Required empty public constructor
	}



	private OnResponseListener friendListCallback = new OnResponseListener() {
		@Override
		public boolean isDisable() {
			return false;
		}

		@Override
		public void onResponse(Object responseObj, String requestAPI,
							   boolean requestSuccess) {
			// Only a non-null body for "task_get_friend" is handled; success is judged from the
			// parsed result, not from requestSuccess.
			if (responseObj != null) {
				if (requestAPI.equals("task_get_friend")) {
					onFriendListLoaded(responseObj);
				}
			}
		}
	};

	private void onFriendListLoaded(Object responseObj) {
		FriendListPOJO friendListPOJO = TTJSONUtil.convertJsonToCommonObj(responseObj.toString(), FriendListPOJO.class);
		if (friendListPOJO != null && friendListPOJO.isResultSuccess()) {
			if (friendListPOJO.getData() != null){
				if(friendListPOJO.getData().size() > 0){
					friendGroups = friendListPOJO.getData();
				}
				groupAdapter.setData(friendGroups);
				// Every group is expanded after new data, and initViews expands them as well.
				for(int i = 0; i < groupAdapter.getGroupCount(); i ++){
					elvPerson.expandGroup(i);
				}
				// Cleared first so a repeated load does not add the same members twice.
				candidates.clear();
				if (friendGroups != null) {
					for(FriendListEntity group : friendGroups){
						// Groups that are null or have no members add nothing to the candidates.
						if (group != null && group.getRelationList() != null && group.getRelationList().size() > 0)
						{
							candidates.addAll(group.getRelationList());
						}
					}
				}
				searchAdapter.replaceItems(candidates);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}



	/**
	 * With more than five avatars the row is fixed at five avatar widths and scrolls. If one
	 * measured avatar is 48 px wide, the row becomes 240 px. At five or fewer it wraps its
	 * content.
	 */
	private void adjustSelectedWidth() {
		if (selectedAdapter.getItemCount() > 5) {
			// 宽度设定为5个头像的总宽度
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.listview_image, null);
			RoundImageView avatar = (RoundImageView) v.findViewById(R.id.ListViewImage_niv);
			avatar.setImageResource(R.drawable.icon_default);
			// Measuring with 0 for both specs (UNSPECIFIED) gives the avatar template's natural
			// size without a parent.
			v.measure(0, 0);
			int width = v.getMeasuredWidth();

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
			lp.width = width * 5;
			recyclerView.setLayoutParams(lp);
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			recyclerView.setLayoutParams(lp);
		}

		// 延迟滚动到最后一个
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				recyclerView.scrollToPosition(selectedAdapter.getItemCount() - 1);
			}
		}, 500);
	}

	private void removeSelectedAt(int position) {
		FriendEntity fe = selectedEntities.get(position);
		// Removes by object after the lookup by index, then tells the grouped adapter to clear
		// that entity's check as well. Only the avatar row is notified here, not the listener.
		selectedEntities.remove(fe);
		groupAdapter.removeSelected(fe);

		selectedAdapter.notifyDataSetChanged();
		adjustSelectedWidth();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_select_person;
	}

	@Override
	protected void initData() {
		searchAdapter = new FriendAdapter();
		searchAdapter.replaceItems(candidates);

		// 设置搜索下拉框宽度
		int dW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		acTvPerson.setDropDownWidth(dW);
		acTvPerson.setThreshold(1);
		acTvPerson.setAdapter(searchAdapter);
		acTvPerson.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Backspace in an empty search box removes the last picked avatar; returning true
				// consumes the key so it is not handled again.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
					if (TextUtils.isEmpty(acTvPerson.getText()) && !selectedEntities.isEmpty()) {
						removeSelectedAt(selectedEntities.size() - 1);
						return true;
					}
				}
				return false;
			}
		});
		acTvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The typed text is cleared before the pick is handled; an entity already in the
				// selection is ignored.
				acTvPerson.setText("");
				FriendEntity entity = (FriendEntity) searchAdapter.getItem(position);
				if (!selectedEntities.contains(entity)) {
					selectedEntities.add(entity);
					// Keeps the grouped list's checkbox state in step with a pick made through
					// search.
					groupAdapter.selectEntity(entity);
					notifySelectionChanged();
					adjustSelectedWidth();
				}
			}
		});

		// 分组
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(R.layout.listview_select_person_group, null);
		elvPerson.setHeaderView(header, false);

		groupAdapter = new FriendSelectAdapter();
		elvPerson.setAdapter(groupAdapter);

		groupAdapter.setOnSelectListener(new FriendSelectAdapter.OnSelectListener() {
			@Override
			public void onSelectChanged(boolean isChecked, FriendEntity item) {
				// In single-choice mode the list is cleared first; an unchecked item leaves the
				// selection empty, and the row width is not recalculated.
				if (singleChoice) {
					selectedEntities.clear();
					if (isChecked && !selectedEntities.contains(item)) {
						selectedEntities.add(item);
					}
					notifySelectionChanged();
				} else {
					if (isChecked) {
						if (!selectedEntities.contains(item)) {
							selectedEntities.add(item);
							notifySelectionChanged();
							adjustSelectedWidth();
						}
					} else {
						if (selectedEntities.contains(item)) {
							selectedEntities.remove(item);
							notifySelectionChanged();
							adjustSelectedWidth();
						}
					}
				}
			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		selectedAdapter = new SelectedPersonAdapter();
		recyclerView.setAdapter(selectedAdapter);
		// Returning true consumes group clicks, so groups stay expanded and cannot be collapsed by
		// a tap.
		elvPerson.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
				return true;
			}
		});
	}

	@Override
	protected void initViews() {
        // The request is asynchronous, so this loop only expands groups that already exist; the
        // callback expands the loaded ones.
        FriendApi.getInstance().getFriendList(friendListCallback);

		for(int i = 0; i < groupAdapter.getGroupCount(); i ++){
			elvPerson.expandGroup(i);
		}

		adjustSelectedWidth();
	}


	public void notifySelectionChanged() {
		selectedAdapter.notifyDataSetChanged();
		if (listener != null) {
			listener.onSelectionChanged(selectionIndex, selectedEntities);
		}
	}

	public interface OnSelectionChangedListener {
		void onSelectionChanged(int selectionIndex, List<FriendEntity> friendEntities);

	}

	public class SelectedPersonAdapter extends RecyclerView.Adapter  {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.listview_image, null);
			return new SelectedPersonViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			SelectedPersonViewHolder vh = (SelectedPersonViewHolder) holder;
			vh.avatar.setImageResource(R.mipmap.ic_launcher);
			vh.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured at bind time; every removal calls
					// notifyDataSetChanged, which rebinds all rows with fresh positions.
					removeSelectedAt(position);

				}
			});
			// The launcher icon set above shows until the head image from the entity's avatar
			// loads.
			vh.avatar.setImHeadUrl(selectedEntities.get(position).getRelationAvatar());
		}

		@Override
		public int getItemCount() {
			return selectedEntities.size();
		}

		private class SelectedPersonViewHolder extends RecyclerView.ViewHolder{
			public RoundImageView avatar;

			public SelectedPersonViewHolder(View itemView) {
				super(itemView);
				avatar = (RoundImageView) itemView.findViewById(R.id.ListViewImage_niv);
			}
		}
	}

}
