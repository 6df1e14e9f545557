/*
 * Lets the user pick chat sessions to forward one message to. initView reads the message from the
 * intent, loads sessions from SessionDao, drops the kinds that cannot receive it and shows the
 * rest as checkable rows. selectedUsers, a list of the chosen opposite names, is shared by the row
 * checkboxes, the send-button label and the contacts screen, which gets the selection as JSON and
 * returns a replacement under request code 12. Send shows a progress dialog and calls
 * forwardMessage with this activity as listener, and onResponse opens the main activity when the
 * result reports success.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.app.Activity;
import android.content.Intent;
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
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.widget.AvatarView;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgTransmitActivity extends BaseFragmentActivity implements OnResponseListener {

	@ViewId(R.id.lv_person)
	private ListView	lvPerson;
	@ViewId(R.id.iv_back)
	private ImageView	ivBcak;
	@ViewId(R.id.tv_contacts)
	private TextView	tvContacts;
	@ViewId(R.id.tv_creat)
	private TextView	tvSend;

	/**
	 * Holds opposite names in the order they were picked. addSelected adds no duplicates, but the
	 * list returned from the contacts screen replaces it as it is.
	 */
	private List<String>	selectedUsers=new ArrayList<>();
	private List<SessionItem>	sessionList;
	private SessionAdapter adapter;

	private MessageItem		messageItem;
	
	private void addSelected(String oppositeName) {
		for (String user : selectedUsers) {
			if (user.equals(oppositeName)) {
				return;
			}
		}
		selectedUsers.add(oppositeName);
	}

	/**
	 * Removes only the first equal entry.
	 */
	private void removeSelected(String oppositeName) {
		for (int i = 0; i < selectedUsers.size(); i++) {
			String selectedUser = selectedUsers.get(i);
			if (selectedUser.equals(oppositeName)) {
				selectedUsers.remove(i);
				break;
			}
		}
	}

	private boolean isSelected(String oppositeName) {
		for (String user : selectedUsers) {
			if (user.equals(oppositeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With three names selected, the button is enabled and reads "发送(3)". With none, it is
	 * disabled and reads just "发送".
	 */
	private void updateSendButton() {
		if (selectedUsers.size() > 0) {
			tvSend.setEnabled(true);
			tvSend.setText("发送(" + selectedUsers.size() + ")");
		} else {
			tvSend.setEnabled(false);
			tvSend.setText("发送");
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_msg_transmit;
	}

	@Override
	protected void initView() {
		messageItem = getIntent().getParcelableExtra("MessageItem");
		sessionList = SessionDao.getInstance().getList();

		// The iterator is needed to remove items during the scan, which a for-each loop would not
		// allow. It drops DOCTOR_USER_GROUP sessions (any case), the PUSH@SYS session, and
		// work-task and relation sessions.
		Iterator<SessionItem> iterator =  sessionList.iterator();
		while (iterator.hasNext()) {
			SessionItem item = iterator.next();
			if ("DOCTOR_USER_GROUP".equalsIgnoreCase(item.getTag()) || item.getOppositeName().equalsIgnoreCase("PUSH@SYS")) {
				iterator.remove();
				continue;
			}
			if (UserApplication.isWorkTaskItem(item)) {
				iterator.remove();
				continue;
			}
			if (UserApplication.isRelationItem(item)) {
				iterator.remove();
				continue;
			}
		}

		lvPerson.setAdapter(adapter = new SessionAdapter());
		// getSession reads sessionList directly, so the filtering above must be finished before
		// the list is shown.
		adapter.replaceItems(sessionList);



		// Sets the button's starting state; it is disabled while nothing is selected.
		updateSendButton();
	}
	

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected void initData() {
		// All three clicks go to onClick, which tells them apart by view identity.
		ivBcak.setOnClickListener(this);
		tvContacts.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code must match the 12 passed to startActivityForResult. The returned JSON
		// replaces the whole selection rather than merging into it.
		if (resultCode == Activity.RESULT_OK && requestCode == 12) {
			String string = data.getStringExtra("selectPerson");
			List<String> ass =TTJSONUtil.convertJsonToObj(string,  new TypeReference<List<String>>(){});
			selectedUsers.clear();
			selectedUsers.addAll(ass);
	        
			// Rebinding the rows makes each checkbox show the new selection.
			adapter.notifyDataSetChanged();
			updateSendButton();
		}
	}

	@Override
	public boolean isDisable() {
		return false;
	}

	@Override
	public void onClick(View v) {

		if (v == ivBcak) {
			onBackPressed();
		} else if (v == tvContacts) {
			Intent intent = new Intent(this, MsgTransmitSeconedActivity.class);
			// Sends the current selection so the contacts screen can start from it.
			intent.putExtra("selectPerson", TTJSONUtil.convertObjToJson(selectedUsers));
	        intent.putExtra("MessageItem", messageItem);
			startActivityForResult(intent, 12);
		} else if (v == tvSend) {
			
			ProgressDialogHelper.getInstance().show(this);
			
			
			// Runs with no further checks here; its result arrives in onResponse.
			IMNewApi.getInstance().forwardMessage(this, messageItem, selectedUsers);
		}

	}

	@Override
	public void onResponse(Object value, String url, boolean isSuccess) {
		
		// Dismissed before parsing, so the dialog closes whatever the outcome. On failure the
		// screen stays open with its selection.
		ProgressDialogHelper.getInstance().dismiss();
		BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(value.toString(), BasePOJO.class);

		if(basePOJO.isResultSuccess()){
			Navigator.startMainActivity(this);
		}
	}



	class SessionAdapter extends BaseListAdapter {

		public SessionItem getSession(int position) {
			return sessionList.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getSession(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;

			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_select_person_child, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}

			final SessionItem session = getSession(position);

			// The listener is swapped before the setChecked call at the end of binding, so a
			// recycled row's check event goes to this row's session. Because that value equals
			// isSelected, the add or remove it triggers changes nothing.
			viewHolder.checkBox.setOnCheckedChangeListener(null);

			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						addSelected(session.getOppositeName());
					} else {
						removeSelected(session.getOppositeName());
					}
					updateSendButton();
				}
			});

			final ViewHolder finalHolder = viewHolder;

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A row tap flips the box, and the checkbox listener then updates
					// selectedUsers and the button.
					finalHolder.checkBox.setChecked(!isSelected(session.getOppositeName()));
				}
			});

			if (session != null) {

				String nickName = session.getNickName();
				viewHolder.nameView.setText(nickName);

				// The avatar label cuts the name before the first '-' and then before the first
				// '(' when either appears after position 0, so "Li-Ward(2)" becomes "Li". The full
				// nickname stays in the text view.
				if (nickName.indexOf("-") > 0) {
					nickName = nickName.substring(0, nickName.indexOf("-"));
				}

				if (nickName.indexOf("(") > 0) {
					nickName = nickName.substring(0, nickName.indexOf("("));
				}

				if (nickName.length() == 0) {
					nickName = session.getNickName();
				}

				String url = TaskApi.buildUserImageDescUrl(session.getOppositeName());
				viewHolder.avatarView.setNameAndUrl(nickName, url);

				viewHolder.checkBox.setChecked(isSelected(session.getOppositeName()));

			}
			return convertView;
		}

		/**
		 * Keeps the row's three child views so that recycled rows skip findViewById.
		 */
		public class ViewHolder {

			public CheckBox			checkBox;
			public AvatarView		avatarView;
			public TextView			nameView;

			public ViewHolder(View view) {
				checkBox = (CheckBox) view.findViewById(R.id.ListViewSelectPersonChild_cbSelect);
				avatarView = (AvatarView) view.findViewById(R.id.ListViewSelectPersonChild_ivAvatar);
				nameView = (TextView) view.findViewById(R.id.ListViewSelectPersonChild_tvName);
			}

		}
	}

}
