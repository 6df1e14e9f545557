/*
 * Lists the messages that searchAtMeMsg returns for one conversation and opens MessageActivity at
 * the tapped one. initViews loads them from the local store, reverses their order in place, and
 * hands the list to ToMeAdapter. getView and the click handler both read the fragment's messages
 * field, so positions line up. setOppositeName must be called before the views are initialized,
 * because the query reads it.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.base.BaseFragment;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.widget.NetworkImageView;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.MessageItem;

import java.util.Collections;
import java.util.List;

/**
 * @ 我的消息记录
 * 
 */
public class MessageHistoryToMeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	@ViewId(R.id.lv_msg)
	private ListView mLv;
	private List<MessageItem> messages;
	private String oppositeName;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_to_me_msg;
	}
	
	@Override
	protected void initViews() {
		messages = MessageDao.getInstance().searchAtMeMsg(oppositeName);
		// Collections.reverse changes the returned list itself, flipping the store's order.
		Collections.reverse(messages);
		ToMeAdapter adapter = new ToMeAdapter();
		mLv.setAdapter(adapter);
		// The same list goes into the base adapter, while getView reads its rows from the messages
		// field.
		adapter.replaceItems(messages);
		mLv.setOnItemClickListener(this);
		
	}
	
	@Override
	protected void initData() {
	}
	
	public void setOppositeName(String oppositeName) {
		this.oppositeName = oppositeName;
	}
	
	@Override
	public void onClick(View v) {
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MessageHistoryToMeFragment.this.getActivity(), MessageActivity.class);
		// The item goes as the parcelable extra "messageItem", from which MessageActivity takes
		// the conversation name and the starting message id.
		intent.putExtra("messageItem", messages.get(position));
		startActivity(intent);
	}
	
	private class ToMeAdapter extends BaseListAdapter {
		private ForegroundColorSpan highlightSpan;
		private String sendToMeText = MessageHistoryToMeFragment.this.getResources().getString(R.string.sb_send_to_me);
		
		
		
		class ToMeViewHolder {
			NetworkImageView headView;
			TextView nameView;
			TextView contentView;
			TextView timeView;
			ImageView readMarkView;
		}
		
		public ToMeAdapter() {
			highlightSpan = new ForegroundColorSpan(ContextCompat.getColor(MessageHistoryToMeFragment.this.getContext(),
					R.color.orange_f7831));
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ToMeViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark, parent, false);
				holder = new ToMeViewHolder();
				holder.headView = (NetworkImageView) convertView.findViewById(R.id.message_head_iv);
				holder.contentView = (TextView) convertView.findViewById(R.id.message_content);
				holder.nameView = (TextView) convertView.findViewById(R.id.message_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.message_time);
				holder.readMarkView = (ImageView) convertView.findViewById(R.id.iv_message_record_app_read);
				convertView.setTag(holder);
			} else {
				holder = (ToMeViewHolder) convertView.getTag();
			}
			
			MessageItem messageItem = messages.get(position);
			String outLookMessage = messageItem.getContent();
			holder.contentView.setText(outLookMessage);
			// The time here is formatted from the message id, unlike the picture grid, which uses
			// the client message id.
			String timeStr = ChatUtil.formatTime(messageItem.getMsgId());
			holder.timeView.setText(timeStr);
			holder.nameView.setText(messageItem.getNickName());
			// The avatar is looked up by the sender's login name.
			holder.headView.loadAvatarImage(messageItem.getFromLoginName(), 2, 60, 60);
			return convertView;
		}
	}
}
