/*
 * Drives the IM session: connect() first pulls unread sessions over HTTP, and onResponse stores
 * them and then requests the friend list, while socketConnect opens the socket after the friend
 * list arrives or after any failed result. onConnect sends the login frame, and onMessage handles
 * the server replies. A main-looper Handler carries a repeating heartbeat, a 10-second reconnect
 * timer and per-message send timeouts. Status is cached in a field and mirrored to the stored key
 * "key_connect_status", and isConnecting blocks overlapping connect() calls until login succeeds,
 * a request fails, or reset runs.
 */
package com.ixrelor.imkit.manager;

import android.os.Handler;
import android.os.Message;

import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.broadcast.NetworkChangeReceiver;
import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.db.dao.UnfinishedSessionDao;
import com.ixrelor.imkit.entity.MessageInfoEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.pojo.FriendLoadPOJO;
import com.ixrelor.imkit.pojo.UnReadSessionPOJO;
import com.ixrelor.imkit.updown.UploadFileTask;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * IMSDK的socket消息连接管理类
 * <br/>重连策略：等待应答超时（10秒）且网络可用时重连
 * <br/>心跳检查：每隔55秒，向服务器发送心跳
 * <br/>逻辑处理：处理socket的各种返回消息
 * 
 *
 */
public class IMConnectManager extends BaseManager  implements OnResponseListener{
	/**
	 * volatile so the double-checked locking in getInstance never hands out a half-built object.
	 */
	private static volatile IMConnectManager instance;
	/**在收到消息后，需要把对应的消息从等待发送队列中剔除*/
	private List<MessageItem> sendFailedMsg = new ArrayList<MessageItem>();

	/**心跳间隔为55s*/
	private final int TIME_BEET = 55*1000;
	
	/**
	 * Negative codes cannot clash with per-message timeout codes, which are clientMsgId % 60000
	 * and so fall in 0..59999 for positive timestamps.
	 */
	private final int TYPE_RECONNECT=-1;
	private final int TYPE_BEET=-2;
	/**是否正在连接，防止屡次重连，在connect的时候置为true，获取网络请求后置为false，防止屡次重连，在关闭连接的时候置为false*/
	public boolean isConnecting = false;
	/**
	 * Both are set from the stored max message id in connect(); firstSessionScore bounds the
	 * unfinished-session range and unreadSessionTime is passed to the session-list update.
	 */
	public long firstSessionScore;
	public long unreadSessionTime;
	private ConnectStatus connectStatus;
	
	/**
	 * All three message kinds (heartbeat, reconnect, send timeout) run on the main thread through
	 * this handler.
	 */
	Handler handler = new Handler(IMKitApplication.getContext().getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_BEET:
				// Rescheduling before the ping keeps a beat every 55 s until stopBeet removes it.
				removeMessages(TYPE_BEET);
				sendEmptyMessageDelayed(TYPE_BEET, TIME_BEET);
				sendPing();
				break;
			// Fires 10 s after waiteForResponse unless getResponse cancels it; it is skipped after
			// logout, and with no network it returns without arming another timer.
			case TYPE_RECONNECT:
				if (getConnectStatus() != ConnectStatus.END) {
					TLog.d("message no rev").save();
					if (!NetworkChangeReceiver.isNetworkConnected()) {
						TLog.d("network is not connected").save();
						return;
					}
					// Clears the flag first so the connect() below is not rejected as a duplicate.
					isConnecting = false;
					getResponse();
					setConnectStatus(ConnectStatus.CONNECTING);
					connect();
				}
				break;
			default:
				// A send timed out without a "Rev": on the first timeout the item is queued, and
				// if the same item is already queued from an earlier timeout it is marked failed
				// (sent -1) and saved.
				MessageItem messageItem = (MessageItem)msg.obj;
				synchronized (sendFailedMsg) {
					if (sendFailedMsg.contains(messageItem)) {
						messageItem.setSent(-1);
						IMMessageSaveManager.getInstance().updateNotReceiveMsg(messageItem);
					}else {
						sendFailedMsg.add(messageItem);
					}
				}
				break;
			}
		}

	};
	private IMSocketManager socketManager;
	private IMKeepLiveManager keepLiveManager;
	
	private IMConnectManager(){
		socketManager = IMSocketManager.getInstance();
		keepLiveManager = IMKeepLiveManager.getInstance();
	}
	/**
	 * Double-checked locking: only the first caller pays for the lock.
	 */
	public static IMConnectManager getInstance(){
		if (instance == null) {
			synchronized (IMConnectManager.class) {
				if (instance == null) {
					instance = new IMConnectManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Closes any open socket and records the range [0, max message id] as unfinished before asking
	 * the server for unread sessions, with this class as the response listener.
	 */
	public void connect(){
		TLog.d("IM connect start").save();
		TLog.d("UID = "+IMUtil.getInstance().getUid()).save();
		if (isConnecting) {
			TLog.d("isConnecting ,return").save();
			return;
		}
		isConnecting = true;
		socketManager.endConnect();
		// Clamps a negative stored id to 0, e.g. -1 becomes 0.
		unreadSessionTime = Math.max(IMUtil.getInstance().getMaxMsgId(),0);
		firstSessionScore = unreadSessionTime;
		UnfinishedSessionDao.getInstance().add(0, firstSessionScore);
		IMNewApi.getInstance().getUnReadSession(this, 0L, firstSessionScore);
	}
	
	/**
	 * Socket and keep-alive start before connect() so the later socketConnect has a started socket
	 * manager.
	 */
	@Override
	public void doOnStart() {
		TLog.d("IMConnectManager doOnStart").save();
		socketManager.doOnStart();
		keepLiveManager.doOnStart();
		setConnectStatus(ConnectStatus.STARTED);
		connect();
	}
	
	/**
	 * Loaded lazily from storage with default code 0, so the status survives a process restart.
	 */
	public ConnectStatus getConnectStatus() {
		if (connectStatus == null) {
			connectStatus = ConnectStatus.getConnectStatus(IMUtil.getInstance().getIntVaule("key_connect_status",0));
		}
		return connectStatus;
	}

	/**
	 * Cancels the pending reconnect timer; called when an answer arrives and from reset.
	 */
	public void getResponse() {
		handler.removeMessages(TYPE_RECONNECT);
	}

	/**
	 * Returns the live list, the same object the handler and removeMsgFromFailQueue lock on.
	 */
	public List<MessageItem> getSendFailedMsg() {
		return sendFailedMsg;
	}

	public boolean isConnecting() {
		return isConnecting;
	}

	@Override
	public boolean isDisable() {
		return false;
	}

	/**
	 * reset() clears the status to null, so END is set afterwards; send() and the reconnect timer
	 * then see END.
	 */
	public void logout(){
		TLog.d("you have been logout").save();
		reset();
		setConnectStatus(ConnectStatus.END);
		MessageCallBack.getInstance().notifyStatusChanged("LoginOut");
	}

	/**
	 * Connected status is set only when the "LoginIn" reply reaches onMessage.
	 */
	public void onConnect(){
		TLog.i("======onConnect=======").save();
		sendLogin();
	}
	
	/**
	 * Dispatches on the reply type; every type except "LoginIn" and "LoginOut" stores the message
	 * id as the new max id, which the next connect() uses as its range.
	 */
	public void onMessage(String msgJson){
		TLog.json(msgJson);
		IMUtil imUtil = IMUtil.getInstance();
		MessageItem messageItem = MessageItem.createMessageItem(msgJson);
		String type = messageItem.getType();
 		// Login success ends the connecting phase, starts the heartbeat and resends queued
 		// failures.
 		if(type.equals("LoginIn")){
			TLog.i("======LOGIN_SUCCESS=======").save();
			isConnecting = false;
			startBeet();
			setConnectStatus(ConnectStatus.CONNECTED);
			MessageCallBack.getInstance().notifyStatusChanged("LoginIn");
			IMMessageManager.getInstance().resendFailedMsg();
		}else if(type.equals("LoginOut")){
			logout();
		}else if (type.equals("Rev")) {
			imUtil.saveMaxMsgId(messageItem.getMsgId());
			removeMsgFromFailQueue(messageItem);
			messageItem.setSent(1);
			IMMessageSaveManager.getInstance().updateReceiveMsg(messageItem);
		}else if(type.equals("Cmd")){
			imUtil.saveMaxMsgId(messageItem.getMsgId());
			IMMessageSaveManager.getInstance().cmd(messageItem);
		}else{
			imUtil.saveMaxMsgId(messageItem.getMsgId());
			if (type.equals("ReSend")) {
				IMMessageSaveManager.getInstance().resend(messageItem);
			}else if(type.equals("Voip")){
				IMMessageSaveManager.getInstance().voip(messageItem);
			}else {
				// Messages that are neither app events nor normal types only advance the max id.
				if(IMUtil.isAppEventUpdate(messageItem)){
					IMMessageSaveManager.getInstance().appEventUpdate(messageItem);
				}else if(IMUtil.isNormalMessage(type)){
					IMMessageSaveManager.getInstance().normalMsg(messageItem);
				}	
			}
		}
	}

	

	@Override
	public void onResponse(Object response, String url, boolean isSuccess) {
		if (response == null || url == null) {
			return;
		}
		BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(response.toString(),BasePOJO.class);
		if (connectStatus == ConnectStatus.END||basePOJO.getCode()==4000) {
			isConnecting = false;
			return;
		}
		if(!basePOJO.isResultSuccess()){
			isConnecting = false;
			TLog.d("http unreadsession_list getFailed,but socket connect").save();
			socketConnect();
			return;
		}
		if (url.equals("task_url_unreadsession")) {
			final UnReadSessionPOJO unReadSessionPOJO = TTJSONUtil.convertJsonToCommonObj(response.toString(), UnReadSessionPOJO.class);
			TLog.d("http unreadsession_list getSuccess").save();
			if (IMUtil.getInstance().isRxJavaEnable()) {
				// The database update runs on the io scheduler and dealUnreadSession then runs on
				// the main thread, the same order as the non-Rx branch.
				Observable.just(unReadSessionPOJO).map(new Func1<UnReadSessionPOJO, Void>() {
					@Override
					public Void call(UnReadSessionPOJO unReadSessionPOJO) {
						TLog.i("use io thread update unreadsession");
						IMMessageSaveManager.getInstance().updateSessinList(unReadSessionPOJO,unreadSessionTime);
						return null;
					}
				}).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
					@Override
					public void call(Void t) {
						dealUnreadSession(unReadSessionPOJO);
					}
				});
			}else {
				IMMessageSaveManager.getInstance().updateSessinList(unReadSessionPOJO,unreadSessionTime);
				dealUnreadSession(unReadSessionPOJO);
			}
		}else if (url.equals("task_load_friend_list")) {
			FriendLoadPOJO friendLoadPOJO = TTJSONUtil.convertJsonToCommonObj(response.toString(), FriendLoadPOJO.class);
			TLog.d("http friend_list getSuccess").save();
			IMMessageSaveManager.getInstance().updateRelationInfo(friendLoadPOJO);
			socketConnect();
		}
	}

	/**
	 * Clears the unfinished record written by connect(); only when the reply carries a positive
	 * msgId does it go on to load friends, whose response opens the socket.
	 */
	private void dealUnreadSession(UnReadSessionPOJO unReadSessionPOJO){
		IMMessageSaveManager.getInstance().initData();
		//删除本次拉取范围内的未完成会话记录
		UnfinishedSessionDao.getInstance().delete(0, firstSessionScore);
		if (unReadSessionPOJO.getMsgId()>0) {
			IMUtil.getInstance().saveMaxMsgId(unReadSessionPOJO.getMsgId());
			// Stores the gap between the local clock and the returned msgId under "key_time_gap".
			KeyValueDao.getInstance().put("key_time_gap" , System.currentTimeMillis()-unReadSessionPOJO.getMsgId());
			Long modified = KeyValueDao.getInstance().findLong("key_friend_modify");
			FriendApi.getInstance().LoadFriendList(this, modified);
			int size = unReadSessionPOJO.getSessions().size();
			// A page of 100 or more sessions means more may remain, so paging continues from the
			// last session's score; a shorter page goes to the unfinished sessions instead.
			if (size >= 100) {
				IMMessageSaveManager.getInstance().getLeftSession(unReadSessionPOJO.getSessions().get(size - 1).getScore(),0);
			}else{
				IMMessageSaveManager.getInstance().getUnfinishedSession();
			}	
		}
	}
	
	
	@Override
	public void reset(){
		stopBeet();
		getResponse();
		isConnecting = false;
		socketManager.reset();
		keepLiveManager.reset();
		setConnectStatus(null);
	}
	
	/**
	 * 后台再次发送
	 * 
	 * @param message
	 */
	public void sendFailedMsg(MessageItem message) {
		// Resends without setupMessageItem, so the original clientMsgId is kept; its timeout code
		// and the contains check in the handler then match the queued item.
		send(message);
	}
	
	/**
	 * Assigns ids and persists the item before sending.
	 */
	public void sendNewMsg(MessageItem message){
		setupMessageItem(message);
		send(message);
	}
	
	public void sendPing(){
		socketManager.sendPing();
	}
	public void setConnectStatus(ConnectStatus connectStatus) {
		this.connectStatus = connectStatus;
		// Null removes the stored key, so a later getConnectStatus with a null field falls back to
		// code 0.
		if (connectStatus == null) {
			IMUtil.getInstance().removeValue("key_connect_status");
		}else {
			IMUtil.getInstance().saveValue("key_connect_status", ConnectStatus.getConnectCode(connectStatus));
		}
	}

	public void setIsConning(boolean isConning) {
		this.isConnecting = isConning;
	}

	public void setupMessageItem(MessageItem messageItem){
		// msgId is the max id + 1; clientMsgId and createDate share one timestamp, and clientMsgId
		// later keys both the timeout and the ack match.
		messageItem.setMsgId(IMUtil.getInstance().getMaxMsgId()+1);
		messageItem.setUserName(IMUtil.getInstance().getUid());
		messageItem.setFromLoginName(IMUtil.getInstance().getUid());
		messageItem.setCmd(0);
		messageItem.setSent(0);
		long currentTimeMillis = System.currentTimeMillis();
		messageItem.setClientMsgId(currentTimeMillis);
		messageItem.setCreateDate(currentTimeMillis);
		MessageInfoEntity infoEntity = messageItem.getInfoEntity();
		infoEntity.setNickName(IMUtil.getInstance().getNickName());
		infoEntity.setUserName(IMUtil.getInstance().getUid());
		messageItem.setInfo(TTJSONUtil.convertObjToJson(infoEntity));
		messageItem.setModified(IMUtil.getInstance().getModified());
		IMMessageSaveManager.getInstance().saveSendMessge(messageItem);
	}
	
	public void socketConnect() {
		// Closes any existing socket before opening a new one.
		setConnectStatus(ConnectStatus.CONNECTING);
		socketManager.endConnect();
		socketManager.connect();
	}
	public void startBeet() {
		TLog.i("startBeet!!!!!").save();
		handler.removeMessages(TYPE_BEET);
		// Sends the first beat at once; the handler then repeats it every 55 s.
		handler.sendEmptyMessage(TYPE_BEET);
	}
	public void stopBeet() {
		TLog.i("stopBeet!!!!!!").save();
		handler.removeMessages(TYPE_BEET);
	}
	public void waiteForResponse() {
		handler.removeMessages(TYPE_RECONNECT);
		// Arms the 10-second reconnect timer; a prior one is removed so only one is pending.
		handler.sendEmptyMessageDelayed(TYPE_RECONNECT, 10000L);
	}
	/**获取到应答后，对发送等待的消息队列做处理*/
	private void removeMsgFromFailQueue(MessageItem rev) {
		// Cancels every pending timeout with this code, e.g. clientMsgId 125000 gives 5000.
		handler.removeMessages((int)(rev.getClientMsgId()%60000L));
		MessageItem removeMsg = null;
		synchronized (sendFailedMsg) {
			for (MessageItem sendTimeout : sendFailedMsg) {
				// Matches by clientMsgId rather than equals, since the ack is a separate object.
				if (sendTimeout.getClientMsgId()==rev.getClientMsgId()) {
					removeMsg = sendTimeout;
					break;
				}
			}
			if (removeMsg!=null) {
				sendFailedMsg.remove(removeMsg);
			}
		}
	}
	
	private void send(MessageItem message) {
		// After logout the message is saved as failed and "LoginOut" is reported, and nothing is
		// sent.
		if (getConnectStatus() == ConnectStatus.END) {
			TLog.e("you have been logout");
			message.setUserName(IMUtil.getInstance().getUid());
			message.setFromLoginName(IMUtil.getInstance().getUid());
			message.setSent(-1);
			IMMessageSaveManager.getInstance().saveSendMessge(message);
			MessageCallBack.getInstance().notifyStatusChanged("LoginOut");
			return;
		}
		// A file not yet uploaded (actionSend != 1) goes to the upload task instead of the socket.
		if (message.getFileName()!=null&&message.getActionSend() !=1) {
			sendFile(message);
		}else {
			IMMessageSaveManager.getInstance().updateSession(message);
			String msgJson = TTJSONUtil.convertObjToJson(message);
			// The timeout is armed before the text is sent, so an ack cannot arrive before it
			// exists.
			waiteForSetSendFail(message);
			send(msgJson);
		}
	}
	
	private void send(String message){
		TLog.json(message);
		socketManager.sendText(message);
	}
	
	private void sendFile(MessageItem messageItem){
		new UploadFileTask(messageItem).execute();
	}
	
	/**
	 * Sent straight as text: no END check, no send timeout, and the auth token rides in the
	 * content field.
	 */
	private void sendLogin(){
		long msgId = IMUtil.getInstance().getMaxMsgId()+1;
		long timeStamp = System.currentTimeMillis();
		MessageItem messageItem = new MessageItem();
		messageItem.setAppName(IMUtil.getInstance().getAppName());
		messageItem.setUserName(IMUtil.getInstance().getUid());
		messageItem.setContent(IMUtil.getInstance().getToken());
		messageItem.setMsgId(msgId);
		messageItem.setClientMsgId(timeStamp);
		messageItem.setType("Login");
		MessageInfoEntity infoEntity = messageItem.getInfoEntity();
		infoEntity.setNickName(IMUtil.getInstance().getNickName());
		infoEntity.setUserName(IMUtil.getInstance().getUid());
		messageItem.setInfo(TTJSONUtil.convertObjToJson(infoEntity));
		messageItem.setModified(IMUtil.getInstance().getModified());
		send(TTJSONUtil.convertObjToJson(messageItem));
	}
	
	
	private void waiteForSetSendFail(MessageItem message) {
		// obtain(handler) sets the handler as target; the code is the message's clientMsgId %
		// 60000, the same value removeMsgFromFailQueue cancels.
		Message timeout = Message.obtain(handler);
		timeout.obj = message;
		timeout.what = (int)(message.getClientMsgId()%60000L);
		handler.sendMessageDelayed(timeout, 10000L);
	}
	

}
