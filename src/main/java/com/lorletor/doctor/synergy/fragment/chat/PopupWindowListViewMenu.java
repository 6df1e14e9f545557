/*
 * Long-press menu for a chat message, shown as a popup with copy, collect, resend and withdraw
 * items. bindMessage stores the message, derives the direction and session from its cmd, and
 * decides which items show; showNear then measures the content and places the popup above or below
 * the anchor. Taps go to the OnMenuActionListener along with the bound message. disableCollect
 * only takes effect if called before bindMessage, since the collect item is decided there.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTDensityUtil;

/**
 * 信息列表的长安弹出菜单
 * 
 */
public class PopupWindowListViewMenu extends PopupWindow implements View.OnClickListener {
	
	public enum MsgType {
		SEND, RECEIVE
	}
	
	public interface OnMenuActionListener {
		public void onCollect(MessageItem msgItem);
		public void onCopy(MessageItem msgItem);
		public void onResend(MessageItem msgItem);
		public void onWithdraw(MessageItem msgItem);
	}

	// 视图
	private View contentView;
	private TextView withdrawText;
	private TextView copyText;
	private TextView collectText;
	private TextView resendText;
    private ImageView line1;
    private ImageView line2;
    private ImageView line3;


	// 支持
	private OnMenuActionListener listener;
	private Context context;

	// 参数
	private int popupHeight = 0;
	private int popupWidth = 0;
	/**
	 * Read only in updateMenu, so disableCollect affects the next bindMessage.
	 */
	private boolean collectEnabled = true;
	private MsgType msgType = MsgType.SEND;

	/**
	 * Set by bindMessage; setDirection, updateMenu and every click callback read it.
	 */
	private MessageItem messageItem;
	/**
	 * Session of the other party, derived in setDirection; its tag decides whether collect can
	 * show.
	 */
	private SessionItem sessionItem;

	public PopupWindowListViewMenu(Context context) {
		this.context = context;
		contentView = LayoutInflater.from(context)
				.inflate(R.layout.popupwindow_listview_menu, null);
		collectText = (TextView) contentView.findViewById(R.id.PopupWindowListViewMenu_tvMsgCollcetion);
		copyText = (TextView) contentView.findViewById(R.id.PopupWindowListViewMenu_tvMsgCopy);
		resendText = (TextView) contentView.findViewById(R.id.PopupWindowListViewMenu_tvMsgResend);
		withdrawText = (TextView) contentView.findViewById(R.id.PopupWindowListViewMenu_tvMsgWithdraw);
        line1= (ImageView) contentView.findViewById(R.id.line_schedule1);
        line2= (ImageView) contentView.findViewById(R.id.line_schedule2);
        line3= (ImageView) contentView.findViewById(R.id.line_schedule3);

		collectText.setOnClickListener(this);
		copyText.setOnClickListener(this);
		resendText.setOnClickListener(this);
		withdrawText.setOnClickListener(this);
		
		//measureWidh
		contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Initial size only; showNear measures again after updateMenu has changed item visibility.
		popupHeight = contentView.getMeasuredHeight();
		popupWidth = contentView.getMeasuredWidth();

		initWindow();
	}
	
	
	public void disableCollect(){
		collectEnabled = false;
	}
	
	/**
	 * 2分钟后 不显示撤回
	 */
	private void updateMenu(String type) {

		//复制控件修改
		if (type.equals("Text")) {
			// Copy shows only for Text messages, together with its divider line2.
			copyText.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
		} else {
			copyText.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}

		//发送人发送的2分钟内撤回
		if (messageItem.getCmd() == 0) {
			// A cmd of 0 marks a message this user sent; Event messages never offer withdraw.
			if(type.equals("Event")){
				withdrawText.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			} else {
				// 取服务器消息id
				long time = (IMUtil.getIMTime() - messageItem.getMsgId()) / 1000 / 60;
				if (time < 2) {
					withdrawText.setVisibility(View.VISIBLE);
					line3.setVisibility(View.VISIBLE);
				} else {
					withdrawText.setVisibility(View.GONE);
					line3.setVisibility(View.GONE);
				}
			}
		} else {//接收人不显示撤回
			withdrawText.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
		}

		// 只有“DOCTOR_USER_GROUP”和“WORK_GROUP”才可以使用收藏
		if (TextUtils.equals(sessionItem.getTag(), "DOCTOR_USER_GROUP") || TextUtils.equals(sessionItem.getTag(), "WORK_GROUP")) {
			// 只有文字、图片、语音才可以收藏
			if (TextUtils.equals(messageItem.getType(), "Text") || TextUtils.equals(messageItem.getType(), "Image") || TextUtils.equals(messageItem.getType(), "Audio") ) {
				
				if(collectEnabled){
					collectText.setVisibility(View.VISIBLE);
					line1.setVisibility(View.VISIBLE);
					// 刷新状态
					MessageItem dbMessageItem = MessageDao.getInstance().getMessageItem(messageItem.getMsgId());
					if (dbMessageItem != null) {//首先查询数据库，有的话根据bookmark 更改收藏状态
						if(dbMessageItem.getBookMark() == 1){//收藏状态
							collectText.setText("已收藏");
						} else {
							collectText.setText("收藏");
						}
					} else {
						if(messageItem.getBookMark() == 1){//收藏状态
							collectText.setText("已收藏");
						} else {
							collectText.setText("收藏");
						}
					}
				} else {
					collectText.setVisibility(View.GONE);
					line1.setVisibility(View.GONE);
				}
			} else {
				collectText.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
			}
		} else {
			collectText.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}
		
	}
	

	/**
	 * Focusable with a non-null background, so a tap outside or the back key closes the popup.
	 */
	private void initWindow() {
		setContentView(contentView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * cmd 0 means sent, so the session is the recipient; 1 means received, so it is the sender.
	 * Other values leave msgType and sessionItem as they were.
	 */
	public void setDirection(int streamType){
		switch (streamType) {
		case 0:
			setMsgType(MsgType.SEND);
			sessionItem = SessionItem.creatSessionItem(messageItem.getToLoginName());
			break;
		case 1:
			setMsgType(MsgType.RECEIVE);
			sessionItem = SessionItem.creatSessionItem(messageItem.getFromLoginName());
			break;
		}
	}
	
	public void showNear(View anchor){
		 // Measured again because updateMenu may have hidden items since construction.
		 contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 popupHeight = contentView.getMeasuredHeight();
		 popupWidth = contentView.getMeasuredWidth();
		
		 int[] location = new int[2]; 
		 anchor.getLocationOnScreen(location);

		 // When the anchor's top, less 50 px, cannot fit the popup, it opens below the anchor with
		 // the upward background; otherwise it opens above, lifted by its height plus 15 dp.
		 if (location[1] - 50 < contentView.getMeasuredHeight()) {
			contentView.setBackgroundResource(R.drawable.bg_chat_pop_up);
			if (msgType == MsgType.RECEIVE) {
				// Received messages open from the anchor's horizontal centre. Sent ones are placed
				// to its left, computed from its on-screen right edge and the measured width.
				showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0] + anchor.getWidth() / 2,
						location[1] + anchor.getHeight());
			} else {
				// Example: an anchor at x 100 that is 400 wide, with a 250-wide popup, gives 100 +
				// 400 - 250 - 200 = 50, so the popup's right edge sits at the anchor's centre,
				// 300.
				showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0] + anchor.getWidth() - popupWidth - anchor.getWidth() / 2,
						location[1] + anchor.getHeight());
			}

		} else {
			contentView.setBackgroundResource(R.drawable.bg_chat_pop_down);
			if (msgType == MsgType.RECEIVE) {
				showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0] + anchor.getWidth() / 2,
						location[1] - popupHeight - TTDensityUtil.dip2px(context, 15));
			} else {
				showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0] + anchor.getWidth() - popupWidth - anchor.getWidth() / 2,
						location[1]- popupHeight - TTDensityUtil.dip2px(context, 15));
			}
		} 
	}
	
	/**
	 * 设置菜单消息类型 
	 * 在show的前调用
	 * @param msgType
	 */
	public void setMsgType(MsgType msgType){
		// The content view's selected state is true only for received messages.
		this.msgType = msgType;
		switch (msgType) {
		case SEND:
			contentView.setSelected(false);
			break;
		case RECEIVE:
			contentView.setSelected(true);
			break;
		}
	}

	public void setOnMenuActionListener(OnMenuActionListener listener) {
		this.listener = listener;
	}

	public void bindMessage(MessageItem msgItem) {
		this.messageItem = msgItem;
		setDirection(msgItem.getCmd());
		updateMenu(msgItem.getType());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.PopupWindowListViewMenu_tvMsgCopy:
			// Copy and resend close the menu before calling back; collect and withdraw leave it
			// open.
			dismiss();
			if (listener != null) {
				listener.onCopy(messageItem);
			}
			break;
		case R.id.PopupWindowListViewMenu_tvMsgCollcetion:
			if (listener != null) {
				listener.onCollect(messageItem);
			}
			break;
		case R.id.PopupWindowListViewMenu_tvMsgResend:
			dismiss();
			if (listener != null) {
				listener.onResend(messageItem);
			}
			break;
		case R.id.PopupWindowListViewMenu_tvMsgWithdraw:
			if (listener != null) {
				listener.onWithdraw(messageItem);
			}
			break;

		}
	}
}
