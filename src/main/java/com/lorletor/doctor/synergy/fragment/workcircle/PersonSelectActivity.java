/*
 * Lets the user pick people for a discussion group, either creating a new group or adding members
 * to an existing one. The candidate list, the locked people and any earlier picks arrive as JSON
 * intent extras. Picks are held in selectedPersons, which feeds both the horizontal avatar strip
 * and the count on the create/finish button. Locked people are shown checked but disabled, and in
 * edit mode they are left out of the request. The server reply comes back to responseListener,
 * which closes the screen with a "finish" result on success. Pressing back instead returns the
 * current picks as JSON.
 */
package com.lorletor.doctor.synergy.fragment.workcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.utils.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.widget.AvatarView;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.entity.FriendListEntity;
import com.ixrelor.imkit.entity.FriendListEntity.FriendEntity;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择成员
 */
public class PersonSelectActivity extends BaseFragmentActivity {

	@ViewId(R.id.lv_person)
	private ListView lvPerson;
	@ViewId(R.id.iv_back)
	private ImageView ivBack;
	@ViewId(R.id.tv_creat)
	private TextView tvCreat;
	@ViewId(R.id.lv_selectedPerson)
	private RecyclerView recyclerView;// 已经选择的人缩略图
	private FriendAvatarAdapter selectedAdapter;
	/**
	 * This is taken from the "isEdit" extra. When true, the button adds members to groupName; when
	 * false, it creates a new group.
	 */
	private boolean editMode;
	private List<GroupInfo> groups;
	private String groupName;
	private PersonAdapter personAdapter;
	// 已经选择的数据item
	private List<FriendEntity> selectedPersons = new ArrayList<FriendEntity>();// 列表中选中的item
	private List<FriendEntity> lockedPersons = new ArrayList<FriendEntity>();// 锁定不可取消的item

	@Override
	protected void initView() {
		// Each GroupInfo entry here is one candidate person. Its user name is used as the key that
		// is compared with relation names.
		groups = TTJSONUtil.convertJsonToObj(getIntent().getStringExtra("memberList"), new TypeReference<List<GroupInfo>>() {
		});// 成员列表
		if (groups != null) {
			personAdapter = new PersonAdapter();
			lvPerson.setAdapter(personAdapter);
			personAdapter.replaceItems(groups);
		}
		List<FriendListEntity.FriendEntity> locked = TTJSONUtil.convertJsonToObj(getIntent()
				.getStringExtra("canNotCancelPerson"), new TypeReference<List<FriendEntity>>() {
		});
		if (locked != null) {
			lockedPersons.addAll(locked);
		}

		List<FriendListEntity.FriendEntity> persons = TTJSONUtil.convertJsonToObj(
				getIntent().getStringExtra("selectPerson"), new TypeReference<List<FriendEntity>>() {
				});// 选中的item

		// Locked people enter selectedPersons only when a "selectPerson" extra parses. They go in
		// first and as the same objects held in lockedPersons. For example, locked [A] plus picks
		// [B, C] give [A, B, C].
		if (persons != null) {// 已经选中的联系人
			selectedPersons.addAll(lockedPersons);
			selectedPersons.addAll(persons);
			scrollToLastSelected();// 滑动到最后一个
			// This needs selectedAdapter, which initData creates, to exist already.
			selectedAdapter.notifyDataSetChanged();
		}
		editMode = getIntent().getBooleanExtra("isEdit", false);
		groupName = getIntent().getStringExtra("groupName");
		updateCreateButton();
	}

	@Override
	protected void initData() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(currentActivity);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);// 设置成横向显示
		recyclerView.setLayoutManager(linearLayoutManager);

		// The avatar strip adapter shares the selectedPersons list itself. Changes made elsewhere
		// therefore only need a notifyDataSetChanged on this adapter.
		selectedAdapter = new FriendAvatarAdapter(selectedPersons);
		recyclerView.setAdapter(selectedAdapter);

		ivBack.setOnClickListener(this);
		tvCreat.setOnClickListener(this);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_person_select;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	class PersonAdapter extends BaseListAdapter {

		public class ViewHolder {
			public CheckBox checkBox;
			public AvatarView avatarView;
			public TextView nameView;

			public ViewHolder(View view) {
				checkBox = (CheckBox) view.findViewById(R.id.ListViewSelectPersonChild_cbSelect);
				avatarView = (AvatarView) view.findViewById(R.id.ListViewSelectPersonChild_ivAvatar);
				nameView = (TextView) view.findViewById(R.id.ListViewSelectPersonChild_tvName);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if ((convertView != null) && (convertView.getTag() != null)) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				Context context = parent.getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.listview_select_person_child, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			final GroupInfo groupInfo = (GroupInfo) getItem(position);
			// 点击checkBox事件
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A new entity is built with only the relation name set. Selection checks
					// compare relation names, not other fields.
					FriendListEntity.FriendEntity friendEntity = new FriendEntity();
					friendEntity.setRelationName(groupInfo.getUserName());
					if (isChecked) {
						if (!isSelected(groupInfo.getUserName())) {// 判断列表有无含有已点击
							selectedPersons.add(friendEntity);
						}

					} else {
						// Only the first entry with a matching relation name is removed. The break
						// is required, because continuing a for-each loop after removing from the
						// list it iterates would throw ConcurrentModificationException.
						for (FriendEntity fe : selectedPersons) { // 循环判断已点击是否在列表存在
							if (fe.getRelationName().equals(friendEntity.getRelationName())) {
								selectedPersons.remove(fe);
								break;
							}
						}
					}
					scrollToLastSelected();// 每次选中事件，都滚动到最后一个
					updateCreateButton();
					selectedAdapter.notifyDataSetChanged();
				}
			});

			// 点击整个item事件
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Locked rows ignore taps. For other rows the tap only flips the checkbox, and
					// the checked-change listener above updates the selection.
					if (!isSelectable(groupInfo.getUserName())) {
						return;
					}
					boolean isSelect = isSelected(groupInfo.getUserName());
					if (isSelect) {
						holder.checkBox.setChecked(false);
					} else {
						holder.checkBox.setChecked(true);
					}
				}
			});

			if (groupInfo != null) {
				String nickName = groupInfo.getNickName();
				holder.nameView.setText(nickName);

				// 显示名取昵称中"-"和"("之前的部分
				String displayName;
				{
					// The name is cut at the first "-", then at the first "(", each only when that
					// character is not at index 0. For example, "Li(Chief)" is shown as "Li".
					if (nickName.indexOf("-") > 0) {
						displayName = nickName.substring(0, (nickName.indexOf("-")));
					} else {
						displayName = nickName;
					}

					if (displayName.indexOf("(") > 0) {
						displayName = displayName.substring(0, (displayName.indexOf("(")));
					}

					if (displayName.length() == 0) {
						displayName = nickName;
					}
				}

				String relationAvatar = groupInfo.getAvatar();
				String avatarUrl = UserApplication.buildUrl(relationAvatar);
				holder.avatarView.setAvatar(displayName, avatarUrl);

				// The listener is already attached, so this call may fire it. Because the new
				// state equals isSelected for this person, that callback neither adds nor removes
				// anyone; it only refreshes the strip and the button.
				holder.checkBox.setChecked(isSelected(groupInfo.getUserName()));
				holder.checkBox.setEnabled(isSelectable(groupInfo.getUserName()));
			}
			return convertView;
		}
	}

	/**
	 * 是否已被选中
	 */
	private boolean isSelected(String cloudId) {
		for (FriendEntity fe : selectedPersons) {
			if (fe.getRelationName().equals(cloudId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A person is selectable unless a locked entry has the same relation name.
	 */
	private boolean isSelectable(String cloudId) {
		for (FriendEntity fe : lockedPersons) {
			if (fe.getRelationName().equals(cloudId)) {
				return false;
			}
		}
		return true;
	}

	// 点击完成or创建
	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			onBackPressed();
		} else if (v == tvCreat) {
			// In edit mode only newly picked people are sent. The locked entries were added to
			// selectedPersons as the same objects, so removeAll drops them.
			if (editMode) {
				List<String> users = new ArrayList<String>();
				// 移除锁定的再取全部的
				List<FriendEntity> addPersons = new ArrayList<FriendEntity>(selectedPersons);
				addPersons.removeAll(lockedPersons);
				for (int i = 0; i < addPersons.size(); i++) {
					users.add(addPersons.get(i).getRelationName());
				}
				DiscussionGroupApi.getInstance().addGroupUser(responseListener, groupName, users);
				ProgressDialogHelper.getInstance().show(PersonSelectActivity.this);
			} else {
				// In create mode every pick, locked ones included, is sent together with the
				// current user's own id.
				List<String> users = new ArrayList<String>();
				for (FriendListEntity.FriendEntity friendEntity : selectedPersons) {
					users.add(friendEntity.getRelationName());
				}
				users.add(IMUtil.getInstance().getUid());
				DiscussionGroupApi.getInstance().creatGroup(responseListener, users, "DISCUSS_GROUP");// 群组类型“DISCUSS_GROUP”讨论组
				ProgressDialogHelper.getInstance().show(PersonSelectActivity.this);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// 返回已选择的成员
		Intent intent = new Intent();
		// The result carries every current pick, locked ones included, whenever the user leaves by
		// back.
		intent.putExtra("selectPerson", TTJSONUtil.convertObjToJson(selectedPersons));
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

	private void scrollToLastSelected() {
		// The strip scrolls to the newest avatar. For example, with 3 picks it scrolls to position
		// 2.
		int indexLast = selectedAdapter.getItemCount() - 1;
		recyclerView.scrollToPosition(indexLast);
	}

	// 创建or完成的按钮状态设置
	private void updateCreateButton() {
		String label;
		if (editMode) {
			label = "完成";
		} else {
			label = "创建";
		}

		// With picks, the button is enabled and shows the count, for example "创建(2)". With none,
		// it is disabled and shows only the label.
		if (selectedPersons.size() > 0) {
			tvCreat.setEnabled(true);
			tvCreat.setText(label + "(" + selectedPersons.size() + ")");
		} else {
			tvCreat.setEnabled(false);
			tvCreat.setText(label);
		}
	}

	/**
	 * Replies are matched by request key. The progress dialog is dismissed only when a reply
	 * object is present.
	 */
	private OnResponseListener responseListener = new OnResponseListener() {// 创建群组,与添加成员到群组

		@Override
		public boolean isDisable() {
			return false;
		}

		@Override
		public void onResponse(Object relObject, String requestUrl, boolean isSuccess) {
			if (relObject != null) {
				ProgressDialogHelper.getInstance().dismiss();
				if (requestUrl.equals("task_url_creategroup")) {// 创建群组
					BasePOJO postResultPOJO = TTJSONUtil.convertJsonToCommonObj(relObject.toString(), BasePOJO.class);
					if (postResultPOJO != null) {
						if (postResultPOJO.isResultSuccess()) {
							ToastUtil.show("创建成功");
							finishWithResult();
						} else {
							ToastUtil.show(postResultPOJO.getMessage());
						}
					}
				} else if (requestUrl.equals("task_url_add_group_user")) {// 添加成员
					BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(relObject.toString(), BasePOJO.class);
					if (basePOJO != null) {
						if (basePOJO.isResultSuccess()) {
							ToastUtil.show("添加成功");
							finishWithResult();
						} else {
							ToastUtil.show(basePOJO.getMessage());
						}
					}
				}
			}
		}

		// Closes with RESULT_OK and a "finish" flag set to true. This is different from the back
		// path, which returns the picks instead.
		private void finishWithResult() {
			Intent intent = new Intent();
			intent.putExtra("finish", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
}
