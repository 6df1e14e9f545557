/*
 * Turns incoming, sent, history and command messages into rows in the message and session stores
 * through singleton DAOs, then fires MessageCallBack and IMMessageStatusManager notifications and,
 * when the app is in the background, notices through IMMessageNotifyManager. Group-info fetches
 * start in normalMsg, which parks the message in mSessionTaskMap under the name being fetched and
 * calls getGroupInfo. The reply returns through onResponse, which routes by tag to
 * updateGroupInfo, where parked notices are released, or to updateRelationInfo. Offline sessions
 * are paged by SessionLoader: each score range is recorded in UnfinishedSessionDao before its
 * request and deleted after a successful reply, and getUnfinishedSession then picks the next
 * stored range or announces the end of loading.
 */
package com.ixrelor.imkit.manager;

import com.alibaba.fastjson.TypeReference;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.CmdType;
import com.ixrelor.imkit.consts.IMConst;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.db.dao.RelationDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.db.dao.UnfinishedSessionDao;
import com.ixrelor.imkit.entity.CmdEntity;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.Session;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.entity.UnfinishedSession;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.FriendLoadPOJO;
import com.ixrelor.imkit.pojo.GroupInfoPOJO;
import com.ixrelor.imkit.pojo.UnReadSessionPOJO;
import com.ixrelor.imkit.rxjava.IMBus;
import com.ixrelor.imkit.rxjava.IMEvents;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 存储管理类
 */
public class IMMessageSaveManager extends BaseManager implements OnResponseListener {
	// 单例
	private static volatile IMMessageSaveManager instance = null;
	private MessageDao messageDao = null;
	private SessionDao sessionDao = null;
	private RelationDao relationDao = null;
	private GroupInfoDao groupInfoDao = null;

	// 会话拉群组信息任务队列
	private HashMap<String, MessageItem> mSessionTaskMap = new HashMap<String, MessageItem>();
	// 已读的会话列表
	private List<String> hasReadSession = new ArrayList<String>();

	/**
	 * The DAO handles are fetched once, here; after reset() a new manager is built by the next
	 * getInstance call and fetches them again.
	 */
	private IMMessageSaveManager() {
		messageDao = MessageDao.getInstance();
		sessionDao = SessionDao.getInstance();
		relationDao = RelationDao.getInstance();
		groupInfoDao = GroupInfoDao.getInstance();
	}

	/**
	 * 检查是否需要拉取群组信息（本地没有或者已过期）
	 */
	private boolean checkGroupInfo(MessageItem messageItem, String loginName) {
		// A fetch is needed when nothing is stored under the name or the message's modified stamp
		// is newer: stored 100 and message 120 gives true, while equal stamps give false.
		GroupInfo groupInfo = groupInfoDao.getGroupInfo(loginName);
		if (groupInfo == null || messageItem.getModified() > groupInfo.getModified()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断此消息是否需要提示
	 */
	private void dealMessageNotify(MessageItem msg) {

		// Notices are only raised while the app is in the background; a message arriving in the
		// foreground gets no notice from this method.
		if (IMUtil.isAppOnForeground()) {
			return;
		}

		if (IMMessageNotifyManager.checkIsNotify(msg))
			IMMessageNotifyManager.getInstance().sendNotice(msg);

	}

	/**
	 * Because the field is volatile, the double-checked lock publishes a fully constructed
	 * instance to other threads.
	 */
	public static IMMessageSaveManager getInstance() {
		// 双重锁定
		if (instance == null) {
			synchronized (IMMessageSaveManager.class) {
				if (instance == null) {
					instance = new IMMessageSaveManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 离线消息的提示
	 */
	private void offlineMsgNotify(long oldScore, List<Session> sessionList) {
		
		// Sessions qualify only if they have unread messages and their name contains neither the
		// SYS nor the APP marker.
		if (IMUtil.isAppOnForeground()) {
			return;
		}
		List<Session> tempList = new ArrayList<Session>();
		for (int i = 0; i < sessionList.size(); i++) {
			Session session = sessionList.get(i);
			String name = session.getSessionName();
			//判断刷新的session是否有未读数
			if (session.getCount() > 0 && !name.contains(IMConst.SYS) && !name.contains(IMConst.APP))
				tempList.add(session);
		}
		/** 未读1个显示具体消息，未读2-n个显示"您有x条消息" */
		if (tempList.size() <= 1) {
			// With zero or one qualifying session, Math.min caps the loop at one pass, and that
			// session's last message goes through the usual per-message notice.
			for (int i = 0, len = Math.min(tempList.size(), 1); i < len; i++) {
				Session session = tempList.get(i);
				MessageItem msg = session.getLastMsg();
				if (msg != null) {
					messageDao.setupMessageItem(msg);
					// 收到消息的提示通知
					dealMessageNotify(msg);
				}
			}
		}
		else {
			// With two or more, a session counts only if its last message id is above oldScore and
			// checkIsNotify accepts it: last ids 50, 80 and 90 with oldScore 60 give a count of 2,
			// and one summary notice is shown.
			int count = 0;
			for (int i = 0; i < tempList.size(); i++) {
				Session session = tempList.get(i);
				MessageItem msg = session.getLastMsg();
				if (msg != null) {
					messageDao.setupMessageItem(msg);
					
					if (msg.getMsgId() > oldScore && session.getCount() > 0) {
						if (IMMessageNotifyManager.checkIsNotify(msg))
							count++;
					}
				}
			}
			// 弹出离线消息通知
			if (count > 0) {
				String text = String.format(IMKitApplication.getContext().getString(com.ixrelor.imkit.R.string.im_contact_you), String.valueOf(count));
				// A synthetic text message from "imkit" carries the summary text under
				// NORMAL_NOTIFY_ID, so it takes the place of individual notices.
				MessageItem item = new MessageItem();
				item.setFromLoginName("imkit");
				item.setContent(text);
				item.setType("Text");
				IMMessageNotifyManager.getInstance().showMessageNotify(text, IMMessageNotifyManager.NORMAL_NOTIFY_ID, item);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private void updateGroupInfo(GroupInfoPOJO pojo) {
		// On success only the parked message keyed by the returned user name is released; other
		// parked entries wait for their own replies. On failure the reply names no one, so every
		// parked message is notified and the map is emptied.
		if (pojo.isResultSuccess()) {
			saveGroupInfo(pojo);
			GroupInfo groupInfo = pojo.getData();
			MessageItem item = mSessionTaskMap.get(groupInfo.getUserName());
			if (item != null) {
				dealMessageNotify(item);
				mSessionTaskMap.remove(groupInfo.getUserName());
			}

		} else {
			Iterator iter = mSessionTaskMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				MessageItem item = (MessageItem) entry.getValue();
				dealMessageNotify(item);
			}
			mSessionTaskMap.clear();
		}
	}

	/**
	 * The stored message is updated first, so status listeners and the session row both see the
	 * new state before the list refresh.
	 */
	public void appEventUpdate(MessageItem msg) {
		messageDao.appEventUpdate(msg);
		IMMessageStatusManager.getInstance().notifyAppEventUpdate(msg);
		sessionDao.updateSession(msg);
		MessageCallBack.getInstance().notifySessionListUpdate();
	}

	/**
	 * 收到命令消息时，整理接到的命令类型，然后执行操作并修改session
	 */
	public void cmd(MessageItem msg) {

		// The content is read as a flat string map whose "name" selects the command; an unknown
		// name returns with no side effects.
		HashMap<String, String> data = TTJSONUtil.convertJsonToObj(msg.getContent(), new TypeReference<HashMap<String, String>>() {
		});
		CmdType cmd = CmdType.getCMD(data.get("name"));

		if (cmd == null)
			return;

		String tempSender = msg.getFromLoginName();
		String tempReceiver = msg.getToLoginName();

		// 处理命令
		switch (cmd) {
		case OPEN:
			// 当拉单聊离线消息时，sender就是自己，此时取receiver就是对方
			String oppo = "";
			// The other party is whichever of sender and receiver is not the current uid.
			if (tempSender.equals(IMUtil.getInstance().getUid())) {
				oppo = tempReceiver;
			}
			else {
				oppo = tempSender;
			}
			sessionDao.readSession(oppo);
			MessageCallBack.getInstance().notifySessionListUpdate();
			break;
		case READ:
			// 此处谁发给我的read命令，receiver就是此群的群组，sender是发给我read命令的那个人
			CmdEntity cmdEntity = TTJSONUtil.convertJsonToCommonObj(msg.getContent(), CmdEntity.class);
			messageDao.readMessage(cmdEntity.getData(), cmdEntity.getUnReadCount());
			IMMessageStatusManager.getInstance().notifyMsgRead(msg);
			break;
		case MARK:
			String markStr = data.get("data");
			// "data" holds the message score; a missing value or "0" leaves the score at 0 and
			// nothing is marked, and a non-numeric value makes Long.parseLong throw
			// NumberFormatException.
			long markScore = 0;
			if (markStr != null)
				markScore = Long.parseLong(markStr);
			if (markScore != 0) {
				messageDao.setMark(markScore, 1);
				IMMessageStatusManager.getInstance().notifyMsgMarked(msg);
			}
			break;
		case CANCEL_MARK:
			String cancelMarkStr = data.get("data");
			long cancelMarkScore = 0;
			if (cancelMarkStr != null)
				cancelMarkScore = Long.parseLong(cancelMarkStr);
			if (cancelMarkScore != 0) {
				// Same as MARK, with flag 0 instead of 1.
				messageDao.setMark(cancelMarkScore, 0);
				IMMessageStatusManager.getInstance().notifyMsgCancelMark(msg);
			}
			break;
		case REMOVE:
			// Both the stored history and the session row for the receiver name are removed.
			messageDao.delHistoryMsg(msg.getToLoginName());
			sessionDao.delSession(msg.getToLoginName());
			MessageCallBack.getInstance().notifySessionListUpdate();
			break;
		case RElATION:
			// The stamp stored by updateRelationInfo limits the request to changes since the last
			// load; the reply comes back with tag task_load_friend_list.
			Long currentTime = KeyValueDao.getInstance().findLong("key_friend_modify");
			FriendApi.getInstance().LoadFriendList(IMMessageSaveManager.this, currentTime);
			break;
		case Modified:
			// session的更新
			String stick = data.get("stick");
			String extension = data.get("extension");
			String muteNotification = data.get("muteNotifucation");
			String toLoginName = msg.getToLoginName();
			// sessio表中的更新

			SessionItem sessionItem = sessionDao.exist(toLoginName);
			if (sessionItem != null) {
				if (stick != null && !stick.isEmpty())
					sessionItem.setStick(Integer.valueOf(stick));
				if (extension != null && !extension.isEmpty())
					sessionItem.setExtension(extension);
				if (muteNotification != null && !muteNotification.isEmpty())
					sessionItem.setMuteNotification(Integer.valueOf(muteNotification));
				sessionItem.setModified(msg.getModified());
				sessionItem.setNickName(msg.getNickName());
				sessionItem.setScore(msg.getMsgId());
				sessionItem.setTag(msg.getTag());
				sessionItem.save();
				// 广播
				MessageCallBack.getInstance().notifySessionListUpdate();
			}
			// 更新groupinfo表
			GroupInfo groupInfo = groupInfoDao.getGroupInfo(toLoginName);
			// The group info row takes the same values, but the mute value goes to its receive
			// mode and no modified stamp or score is set.
			if (groupInfo != null) {
				if (stick != null && !stick.isEmpty())
					groupInfo.setStick(Integer.valueOf(stick));
				if (extension != null && !extension.isEmpty())
					groupInfo.setExtension(extension);
				if (muteNotification != null && !muteNotification.isEmpty())
					groupInfo.setReceiveMode(Integer.valueOf(muteNotification));

				groupInfo.setTag(msg.getTag());
				groupInfo.setNickName(msg.getNickName());
				groupInfo.save();
			}

			break;
		case MultiOpen:
			// With a tag on the info entity, every session with that tag is read; otherwise "data"
			// is a JSON list of names, each read one by one.
			String infoTag = msg.getInfoEntity().getTag();
			if (infoTag != null) {
				sessionDao.readTag(infoTag);
			} else {
				String readData = data.get("data");
				List<String> list = TTJSONUtil.convertJsonToObj(readData, new TypeReference<List<String>>() {
				});
				for (String name : list) {
					sessionDao.readSession(name);
				}
			}
			MessageCallBack.getInstance().notifySessionListUpdate();
			break;
		default:
			break;
		}

	}

	/**
	 * 数据初始化，只是用于初始化静态实例的一些内容
	 */
	@Override
	public void doOnStart() {
		messageDao.doOnStart();
		sessionDao.doOnStart();
		relationDao.doOnStart();
		groupInfoDao.doOnStart();

	}

	/**
	 * 获取群组信息
	 * @param sid 头像名称
	 */
	public void getGroupInfo(String sid) {
		// The request is asynchronous; its reply reaches onResponse with tag
		// task_url_get_group_info.
		IMNewApi.getInstance().getInfo(this, sid);
	}

	/**
	 * 获取剩余的离线会话，包括会话信息
	 */
	public void getLeftSession(long score, long time) {
		TLog.d("getLeftSession").save();
		// score becomes the loader's minScore and time its maxScore.
		SessionLoader sessionLoader = new SessionLoader(score, time);
		sessionLoader.startLoad();
	}

	/**
	 * 获取最新的未完成的离线会话，包括会话信息
	 */
	public void getUnfinishedSession() {

		TLog.d("getUnfinishedSession");
		// Only the first stored range is resumed; its loader calls this method again when done, so
		// ranges are worked through one at a time until none remain.
		List<UnfinishedSession> unfinishedSession = UnfinishedSessionDao.getInstance().getUnfinishedSession();

		if (unfinishedSession != null && unfinishedSession.size() > 0) {

			TLog.d("have unfinishedSession and size = " + unfinishedSession.size()).save();

			UnfinishedSession unfinished = unfinishedSession.get(0);
			SessionLoader sessionLoader = new SessionLoader(unfinished.getMinScore(), unfinished.getMaxScore());
			sessionLoader.startLoad();
		} else {
			TLog.d("CODE_SESSION_LOAD_END");

			// 通知会话加载结束
			if (IMUtil.getInstance().isRxJavaEnable())
				IMBus.getInstance().send(IMEvents.TYPE_SESSION, IMEvents.CODE_SESSION_LOAD_END, null);
		}
	}

	/**
	 * 初始化数据库状态
	 */
	public void initData() {
		// Messages left in the sending state are marked failed, and the user's own group info is
		// fetched, which saveGroupInfo uses to store the own modified stamp and nickname.
		messageDao.setAllSendingMsgFailed();
		getGroupInfo(IMUtil.getInstance().getUid());
		// 每次登陆把已读session列表清空
		hasReadSession.clear();
	}

	@Override
	public boolean isDisable() {
		return false;
	}

	/**
	 * 判断此会话是否已阅读
	 * @param sid 头像名称
	 */
	public boolean isSessionRead(String sid) {
		// Only reflects readMessageAndUpdateSession calls made since the last initData.
		return hasReadSession.contains(sid);
	}

	/**
	 * 当消息为普通消息时，保存到数据库，保存到session，如果uid没有出现在数据库就去拉群组信息同时 通知session更新，通知收到消息
	 * 如果取到信息就更新消息的昵称，更新session的昵称
	 */
	public void normalMsg(MessageItem msg) {
		// The message is marked sent and announced before it is stored; an already stored message
		// is not saved again, but the session update and notice still run.
		msg.setSent(1);
		messageDao.setupMessageItem(msg);
		MessageCallBack.getInstance().notifyMessageReceived(msg);

		if (messageDao.exist(msg) == false) {
			// 先保存消息
			messageDao.saveMessage(msg);
		}

		// 更新session
		sessionDao.updateSession(msg);

		// For cmd 1 the sender is fetched, otherwise the receiver.
		String toRequest = "";

		// 判断需要拉哪个群的群组信息
		if (msg.getCmd() == 1) {
			// 收到消息，有可能是单聊也有可能是群聊
			toRequest = msg.getFromLoginName();
		} else {
			toRequest = msg.getToLoginName();
		}

		// 判断本地时候已经有这个群组的信息
		// 如果要获取的头像名称为系统账号 或者任务队列中的任务超过10个
		// 就直接弹出消息的提示框
		if (toRequest.contains(IMConst.SYS) || toRequest.contains(IMConst.APP) || mSessionTaskMap.size() > 10) {
			// The check is size > 10, so up to 11 messages can be parked before new ones skip the
			// fetch and notify at once.
			MessageCallBack.getInstance().notifySessionListUpdate();
			dealMessageNotify(msg);
			return;
		}

		// When a fetch is needed, the list refresh and notice wait for updateGroupInfo; a second
		// message for the same name while a fetch is pending replaces the parked one and sends
		// another request.
		if (checkGroupInfo(msg, toRequest)) {
			mSessionTaskMap.put(toRequest, msg);
			getGroupInfo(toRequest);
			return;
		}

		MessageCallBack.getInstance().notifySessionListUpdate();
		dealMessageNotify(msg);
	}

	@Override
	public void onResponse(Object data, String tag, boolean result) {
		// Null data is ignored, and the tag selects how the JSON reply is parsed.
		if (data == null)
			return;
		if (tag.equals("task_url_get_group_info")) {
			updateGroupInfo(TTJSONUtil.convertJsonToCommonObj(data.toString(), GroupInfoPOJO.class));
		} else if (tag.equals("task_load_friend_list")) {
			updateRelationInfo(TTJSONUtil.convertJsonToCommonObj(data.toString(), FriendLoadPOJO.class));
		}

	}

	/**
	 * 阅读消息，更新会话未读数
	 */
	public void readMessageAndUpdateSession(SessionItem item) {
		readMessageAndUpdateSession(item.getOppositeName());
	}


	/**
	 * 阅读消息，更新会话未读数
	 * @param oppositeName 头像名称
	 */
	public void readMessageAndUpdateSession(String oppositeName) {
		// 将已读session加入列表
		if (!hasReadSession.contains(oppositeName))
			hasReadSession.add(oppositeName);

		// 将阅读消息放在子线程中操作
		new Thread() {
			// The database write and list refresh run on a new thread, so notifySessionListUpdate
			// fires from that thread, while hasReadSession above was updated on the caller's
			// thread.
			@Override
			public void run() {
				super.run();
				sessionDao.readSession(oppositeName);
				MessageCallBack.getInstance().notifySessionListUpdate();
			}
		}.start();
		// The server is told at once, with a null listener, without waiting for the local write to
		// finish.
		IMNewApi.getInstance().readSession(null, oppositeName, null);
	}

	/**
	 * 批量阅读消息，更新会话未读数
	 * @param sessiionList 头像名称
	 */
	public void readSessionList(List<String> sessiionList) {

		// Unlike the single-session version, these reads run on the caller's thread, followed by
		// one refresh and one batch request.
		for (String oppositeName : sessiionList) {
			sessionDao.readSession(oppositeName);
		}

		MessageCallBack.getInstance().notifySessionListUpdate();
		IMNewApi.getInstance().readSessionList(null, sessiionList);
	}

	public void readTagAndUpdateSession(String tag) {
		// All sessions carrying the tag are read locally, then the list is refreshed and the
		// server is told.
		sessionDao.readTag(tag);
		MessageCallBack.getInstance().notifySessionListUpdate();
		IMNewApi.getInstance().readSessionTag(null, tag);
	}

	/**
	 * 把我@消息记录删除掉，并刷新sessionlist
	 */
	public void removeAtMe(SessionItem item) {

		sessionDao.removeAtMe(item);
		MessageCallBack.getInstance().notifySessionListUpdate();
	}

	public void resend(MessageItem msg) {
		// A resent message ends with dealMessageNotify, the same as a newly received one.
		messageDao.resend(msg);
		IMMessageStatusManager.getInstance().notifyResend(msg);
		sessionDao.updateSession(msg);
		MessageCallBack.getInstance().notifySessionListUpdate();
		dealMessageNotify(msg);// 收到消息
	}

	/**
	 * 重置单例，把单例的值都设为空
	 */
	@Override
	public void reset() {
		// The static reference is cleared first, so the next getInstance builds a new manager; the
		// DAOs are reset through the handles this one holds.
		instance = null;
		messageDao.reset();
		sessionDao.reset();
		relationDao.reset();
		groupInfoDao.reset();
	}

	/**
	 * 保存群组信息，群组信息和会话信息同时更新
	 */
	public void saveGroupInfo(GroupInfoPOJO pojo) {
		// A null reply or reply data leaves everything unchanged.
		if (pojo == null || pojo.getData() == null) {
			return;
		}

		GroupInfo groupInfo = pojo.getData();
		TLog.d("TASK_URL_GET_GROUP_INFO,user name =  " + groupInfo.getUserName()).save();

		// Info for the user's own account also updates the saved modified stamp and nickname.
		if (groupInfo.getUserName().equals(IMUtil.getInstance().getUid())) {
			IMUtil.getInstance().saveModified(groupInfo.getModified());
			IMUtil.getInstance().saveNickName(groupInfo.getNickName());
		}
		// The group info is stored and copied into matching session rows before the list refresh.
		groupInfoDao.put(groupInfo);
		sessionDao.updateGroupInfo(groupInfo);
		MessageCallBack.getInstance().notifySessionListUpdate();
	}

	public void saveHistoryMessage(MessageItem msg) {
		// A message already stored is ignored; history is always marked sent and action-sent.
		// ReSend, Voip and app-event messages update existing records instead of inserting.
		if (!messageDao.exist(msg)) {
			msg.setSent(1);
			msg.setActionSend(1);// 历史消息均为已成功发送
			messageDao.setupMessageItem(msg);
			if (msg.getType().equals("ReSend")) {
				messageDao.resend(msg);
			} else if (msg.getType().equals("Voip")) {
				messageDao.voip(msg);
			} else if (IMUtil.isAppEventUpdate(msg)) {
				messageDao.appEventUpdate(msg);
			} else {
				msg.setAtMe(msg.isAtMe());

				// The tag comes from the partner's session row when it has one, otherwise from the
				// stored group info, otherwise it stays as it is.
				SessionItem sessionItem = null;
				String sender = "";
				if (msg.getCmd() == 1)
					sender = msg.getFromLoginName();
				else
					sender = msg.getToLoginName();

				sessionItem = sessionDao.exist(sender);

				if (sessionItem != null && sessionItem.getTag() != null) {
					msg.setTag(sessionItem.getTag());
				} else {
					GroupInfo groupInfo = groupInfoDao.getGroupInfo(sender);
					if (groupInfo != null && groupInfo.getTag() != null) {
						msg.setTag(groupInfo.getTag());
					}
				}
				messageDao.setupMessageItem(msg);
				messageDao.saveMessage(msg);
			}
		}
	}

	/**
	 * 当发出消息时保存消息
	 */
	public void saveSendMessge(MessageItem msg) {
		// A sent message is stored and its session row updated, but no notice is raised.
		messageDao.setupMessageItem(msg);
		messageDao.saveMessage(msg);
		sessionDao.updateSession(msg);
		MessageCallBack.getInstance().notifySessionListUpdate();
	}

	/**
	 * 发送失败，更新消息状态
	 */
	public void updateNotReceiveMsg(MessageItem msg) {
		// cmd is reset to 0 before the receipt update; on failure only the message row changes,
		// while the success path also updates the session receipt.
		msg.setCmd(0);
		messageDao.updateReceipt(msg);
		IMMessageStatusManager.getInstance().notifyMsgSendFailed(msg);
	}

	/**
	 * 发送成功，更新消息状态
	 */
	public void updateReceiveMsg(MessageItem msg) {
		msg.setCmd(0);
		messageDao.updateReceipt(msg);
		sessionDao.updateReceipt(msg);
		IMMessageStatusManager.getInstance().notifyMsgSendSuccess(msg);
	}

	/**
	 * update relation infomation
	 */
	public void updateRelationInfo(FriendLoadPOJO pojo) {

		// The modify stamp is stored only on success and is what the next RElATION command sends
		// to the server.
		if (pojo == null || !pojo.isResultSuccess())
			return;
		KeyValueDao.getInstance().put("key_friend_modify", pojo.getModify());

		relationDao.updateRelation(pojo);
		groupInfoDao.updateRelation(pojo);
	}

	/**
	 * updataSession
	 */
	public void updateSessinList(UnReadSessionPOJO data, long score) {

		// score is passed on as oldScore, so offlineMsgNotify counts only messages newer than it.
		if (data == null || !data.isResultSuccess()) {
			return;
		}

		List<Session> updataSession = data.getSessions();
		TLog.i("updataSession.size() =" + updataSession.size());
		sessionDao.updateSessionFromNet(updataSession, data.getRemovesessions());
		messageDao.setSessionTag(data.getSessions());
		MessageCallBack.getInstance().notifySession();
		offlineMsgNotify(score, updataSession);
	}

	/**
	 * 有消息需要把sessionlist中的显示内容刷新，收到的消息，自己已读的消息，刷新一下消息和时间和未读数
	 */
	public void updateSession(MessageItem msg) {
		sessionDao.updateSession(msg);
		MessageCallBack.getInstance().notifySessionListUpdate();
	}

	/**
	 * 更新语音来电状态，并刷新sessionlist
	 */
	public void voip(MessageItem msg) {
		messageDao.voip(msg);
		MessageCallBack.getInstance().notifyMessageReceived(msg);
		sessionDao.updateSession(msg);
		MessageCallBack.getInstance().notifySessionListUpdate();
	}

	/**
	 * Each instance pages one score range and is its own response listener, so its minScore moves
	 * forward across requests.
	 */
	class SessionLoader implements OnResponseListener {

		private long minScore;
		private long maxScore;

		public SessionLoader(long minScore, long maxScore) {
			this.minScore = minScore;
			this.maxScore = maxScore;
		}

		/**
		 * The new range is recorded before the request, and the previous one was already deleted
		 * in onResponse, so an interrupted load leaves the current range for getUnfinishedSession.
		 */
		private void continueLoad() {
			TLog.d("=======continueLoad======== " + minScore + " " + maxScore).save();
			UnfinishedSessionDao.getInstance().add(minScore, maxScore);

			IMNewApi.getInstance().getUnReadSession(this, minScore, maxScore);
		}

		/**
		 * 是否需要再次请求会话
		 * 当拉取的会话大于等于100条时需要再去拉取
		 */
		private void getMoreSession(final UnReadSessionPOJO pojo) {
			// A page of 100 or more is taken as possibly incomplete. The next minScore is the
			// score of the last session in the page, raised by one if it hasn't moved: minScore
			// 500 with last score 730 gives 730, and last score 500 gives 501.
			int sessionSize = pojo.getSessions().size();
			if (sessionSize >= 100) {

				long min = pojo.getSessions().get(sessionSize - 1).getScore();

				if (minScore == min) {
					minScore++;
				} else {
					minScore = min;
				}
				continueLoad();
			} else {
				// A short page ends this range: the list refreshes and the next stored range, if
				// any, is loaded.
				TLog.d("=========sesssion load end======== " + maxScore).save();

				MessageCallBack.getInstance().notifySessionListUpdate();
				getUnfinishedSession();
			}
		}

		@Override
		public boolean isDisable() {
			return false;
		}

		@Override
		public void onResponse(Object data, String tag, boolean result) {
			// Any other tag is ignored; a failed result stops this loader and keeps its range
			// stored for a later retry.
			if (tag.equals("task_url_unreadsession")) {
				final UnReadSessionPOJO pojo = TTJSONUtil.convertJsonToCommonObj(data.toString(), UnReadSessionPOJO.class);
				if (pojo.isResultSuccess()) {
					// 成功后删除UNFINISHED表的数据
					UnfinishedSessionDao.getInstance().delete(minScore, maxScore);
					if (IMUtil.getInstance().isRxJavaEnable()) {
						// 在io线程更新会话，完成后回到主线程继续拉取
						Observable.just(pojo).map(new Func1<UnReadSessionPOJO, Void>() {

							@Override
							public Void call(UnReadSessionPOJO data) {
								TLog.i("use io thread update unreadsession");
								TLog.i("updataSession.size() =" + pojo.getSessions().size());
								sessionDao.updateSessionFromNet(pojo.getSessions(), pojo.getRemovesessions());
								messageDao.setSessionTag(pojo.getSessions());
								return null;
							}
						}).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {

							@Override
							public void call(Void t) {
								getMoreSession(pojo);
							}
						});
					} else {
						TLog.i("updataSession.size() =" + pojo.getSessions().size());
						sessionDao.updateSessionFromNet(pojo.getSessions(), pojo.getRemovesessions());
						messageDao.setSessionTag(pojo.getSessions());
						getMoreSession(pojo);
					}
				}
			}

		}

		/**
		 * The range is recorded and requested, then the load-start event is sent when RxJava is
		 * enabled.
		 */
		public void startLoad() {
			TLog.d("=======session load start======== " + minScore + " " + maxScore).save();
			UnfinishedSessionDao.getInstance().add(minScore, maxScore);
			IMNewApi.getInstance().getUnReadSession(this, minScore, maxScore);

			// 通知会话加载开始
			if (IMUtil.getInstance().isRxJavaEnable())
				IMBus.getInstance().send(IMEvents.TYPE_SESSION, IMEvents.CODE_SESSION_LOAD_START, null);
		}
	}
}
