/*
 * Shows one conversation's picture messages in a grid and opens a full-size browser on tap.
 * initData asks the local store for image messages, drops those whose content cannot be parsed,
 * and builds imageUrls alongside the kept messages, so both lists share each index. PicAdapter
 * draws thumbnails, names and times from messages. onItemClick passes the tapped index to
 * ImagePopup together with the URL list.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.base.BaseFragment;
import com.lorletor.doctor.synergy.gallery.ImagePopup;
import com.lorletor.doctor.widget.NetworkImageView;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 消息记录图片
 * 
 */
public class MessageHistoryPicFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	@ViewId(R.id.gv_message_record_pic)
	private GridView mGvMessage;
	/**
	 * Entry i is the full-size URL for message i.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private MessageHistoryPicFragment.PicAdapter adapter;
	private List<MessageItem> messages;
	private ImagePopup imageBrowser;
	private String oppositeName;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_message_record_pic;
	}
	
	@Override
	protected void initViews() {
	}
	
	@Override
	protected void initData() {
		messages = MessageDao.getInstance().searchMessage(oppositeName, System.currentTimeMillis(), 50,
				"Image", "");
		// The adapter reads the messages field on each call, so reassigning it to the filtered
		// list below takes effect at notifyDataSetChanged.
		adapter = new PicAdapter();
		mGvMessage.setAdapter(adapter);
		mGvMessage.setOnItemClickListener(this);

		if(messages != null) {
			imageUrls.clear();
			List<MessageItem> shown = new ArrayList<MessageItem>();
			for(MessageItem item : messages) {
				AttachMsgContent content = TTJSONUtil.convertJsonToCommonObj(item.getContent(),
						AttachMsgContent.class);
				// Unparsable messages are left out of both lists, which keeps them aligned.
				if (content == null) {
					continue;
				}

				// The URL is the IM HTTP base, then /launchr, then the file URL. When the file URL
				// is empty, the thumbnail path is used instead.
				String bigImgUrl = IMUtil.getInstance().getIMHTTPIP() + "/launchr" + content.getFileUrl();
				if (TextUtils.isEmpty(content.getFileUrl())) {
					bigImgUrl = IMUtil.getInstance().getIMHTTPIP() + "/launchr" + content.getThumbnail();
				}
				imageUrls.add(bigImgUrl);
				shown.add(item);
			}
			messages = shown;
			adapter.notifyDataSetChanged();
		}

	}
	
	@Override
	public void onClick(View v) {
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup is created on the first tap and reused. The tapped position indexes imageUrls
		// directly because both lists were built in step.
		if (imageBrowser == null) {
			imageBrowser = new ImagePopup(getActivity());
		}
		imageBrowser.showImages(imageUrls, position);
		imageBrowser.showCenter();

	}
	
	public void setOppositeName(String oppositeName) {
		this.oppositeName = oppositeName;
	}
	
	private class PicAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return messages.size();
		}
		
		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PicViewHolder holder;
			if (convertView == null) {
				holder = new PicViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_record_pic, parent,
						false);
				holder.image = (NetworkImageView) convertView.findViewById(R.id.iv_message_record_pic);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_message_record_pic_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_message_record_pic_time);
				convertView.setTag(holder);
			} else {
				holder = (PicViewHolder) convertView.getTag();
			}

			MessageItem item = messages.get(position);
			// A cmd of 1 shows the nickname from the message's info entity; any other value shows
			// the current user's own nickname.
			if(item.getCmd() == 1) {
				holder.nameView.setText(item.getInfoEntity().getNickName());
			} else {
				holder.nameView.setText(IMUtil.getInstance().getNickName());
			}

			// The content is parsed again for each row. Rows exist only for messages whose content
			// parsed in initData.
			AttachMsgContent content = TTJSONUtil.convertJsonToCommonObj(item.getContent(), AttachMsgContent.class);

			String imgThumbnailUrl = IMUtil.getInstance().getIMHTTPIP() + "/launchr" + content.getThumbnail();
			holder.image.loadScaledImage(imgThumbnailUrl, content.getThumbnailWidth(), content.getThumbnailHeight());

			// The client message id is passed as the millisecond timestamp to format.
			String timeStr = formatTime(item.getClientMsgId(), getActivity());
			holder.timeView.setText(timeStr);
			
			return convertView;
		}
		
		private class PicViewHolder {
			public NetworkImageView image;
			public TextView nameView;
			public TextView timeView;
			
		}
		
		public String formatTime(Long timestamp, Context context) {
			long currentTimeMills = System.currentTimeMillis();
			Long tempTimestamp = currentTimeMills - timestamp;
			DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			// Both instants become yyyyMMdd integers, so equal values mean the same calendar day
			// in the default time zone.
			int d1 = Integer.valueOf(df.format(currentTimeMills));
			int d2 = Integer.valueOf(df.format(timestamp));
			String s = "";
			// The same day shows HH:mm. A different day under 24 hours ago shows the last-day
			// string, and anything older shows month and day. For example, a message at 07:00 the
			// previous day, viewed at 08:00, is 25 hours old and gets the month-day form.
			if (d1 - d2 != 0) {
				Long oneDay = 24 * 60 * 60 * 1000l;
				if (tempTimestamp < oneDay) {
					s = context.getString(R.string.timestamp_lastday);
				}else{
					
					String str1 = context.getString(R.string.month);
					String str2  = context.getString(R.string.day);
					DateFormat df2 = new SimpleDateFormat("MM"+str1+"dd"+str2, Locale.getDefault());
					s = df2.format(timestamp);
					
				}
			} else {
				DateFormat df2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
				s = df2.format(timestamp);
			}
			return s;
		}
	}
	
}
