/*
 * Customises the IM service's notification handling: it relabels article messages in
 * notifications, routes notification taps to a screen chosen by sender and message type, and
 * reacts to login-state changes. Sender checks go through UserApplication. Article URLs are parsed
 * by the private parse helpers, and a branch depends only on whether a helper's result is
 * non-null. onStatusChanged keeps the cached login_status flag, so a forced logout opens the
 * relogin screen only once until the next LoginIn.
 */
package com.lorletor.doctor.synergy;

import android.content.Intent;
import android.text.TextUtils;

import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.LogUtil;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.activity.ReloginActivity;
import com.lorletor.doctor.common.bean.JumpBean;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.synergy.fragment.addfriends.FriendVerifyActivity;
import com.lorletor.doctor.synergy.task.activity.TaskMessageActivity;
import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.service.IMMessageService;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

/**
 * 协同服务类
 */
public class IMService extends IMMessageService {
	// 获取推送内容
	@Override
	public String getNotifyContent(MessageItem entity) {
		if (entity.getType().equals("News")) {
			ArticlesEntity articlesEntity = TTJSONUtil.convertJsonToCommonObj(
					entity.getContent(), ArticlesEntity.class);

			// A URL with classId= or notesId= gets the health-class label; this test runs before
			// the ggId test, so a URL with both kinds of key still gets the health-class label.
			if (parseClassId(articlesEntity.getUrl()) != null
					|| parseNotesId(articlesEntity.getUrl()) != null) {

				return "[健康课堂]";
			}
			
			if(parseGgId(articlesEntity.getUrl()) != null){
				
				return "[公告]";
			}
		}
		// Non-article messages, and articles whose URL has none of the three keys, keep the base
		// class's text.
		return super.getNotifyContent(entity);
	}

	// 判断是否为新通知
	@Override
	public boolean isNewNotify(MessageItem entity) {
		
		// Messages from the push-system sender always count as new, whatever the base class would
		// decide.
		if(UserApplication.isPushSysName(entity.getFromLoginName())){
			return true;
		}
		
		return super.isNewNotify(entity);
	}

	@Override
	public void onMessage(MessageItem entity) {
		if(entity != null && entity.getContent() != null){
			
			LogUtil.log("onMessage", entity.getContent());
		}
		
		// Navigation here happens only while the app is in the foreground, and only for
		// push-system senders.
		if (entity != null && IMUtil.isAppOnForeground()) {
			
			if(UserApplication.isPushSysName(entity.getFromLoginName())){
				
				String routerUrl = JsonUtils.getJsonString(entity.getContent(), "routerUrl");
				if(!TextUtils.isEmpty(routerUrl)){
					
					JumpBean jumpBean = new JumpBean();
					
					jumpBean.analysis(routerUrl);
					
					if(jumpBean.autyority != null && jumpBean.path != null){
						
						// The two parsed parts are joined with no separator, so only a router URL
						// whose parts concatenate to exactly healthyWarming/warmingList opens the
						// push-reminder screen.
						if(TextUtils.equals(jumpBean.autyority+jumpBean.path, "healthyWarming/warmingList")){
							
							Navigator.startPushRemind(getBaseContext());
						}
					}
				}
			}
			
		}
	}

	@Override
	public void onNotifyClick(MessageItem entity) {

		if (entity != null && entity.getContent() != null) {

			LogUtil.log("onNotifyClick", entity.getContent());
		}

		if (entity != null) {
			Intent intent = new Intent();
			// The activity is started from the service's context, which Android only allows with
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final String fromLoginName  = entity.getFromLoginName();
			
			
			// Sender checks run in the order work-task, relation, push-system, so a name matching
			// several goes to the first match; only other senders fall through to the type switch.
			if(UserApplication.isWorkTaskName(fromLoginName)){
				// 工作任务通知
				
				intent.setClass(getApplicationContext(), TaskMessageActivity.class);
				startActivity(intent);
				
			}else if(UserApplication.isRelationName(fromLoginName)){
				// 关系通知
				
				intent.setClass(getApplicationContext(), FriendVerifyActivity.class);
				startActivity(intent);
				
			}else if(UserApplication.isPushSysName(fromLoginName)){
				
				String routerUrl = JsonUtils.getJsonString(entity.getContent(), "routerUrl");
				
				if(!TextUtils.isEmpty(routerUrl)){
					
					JumpBean jumpBean = new JumpBean();
					
					jumpBean.analysis(routerUrl);
					
					// Push-system notifications navigate only by the routerUrl in their JSON
					// content; an empty or missing one does nothing.
					jumpBean.jump(getApplicationContext());
				}
				
			}else{
				
				switch (entity.getType()) {
				case "Text":
				case "Audio":
				case "Event":
				case "Image":
				case "Alert":
					intent.setClass(getApplicationContext(), MainActivity.class);
					startActivity(intent);

					break;

				case "News":

					ArticlesEntity articlesEntity = TTJSONUtil
							.convertJsonToCommonObj(entity.getContent(),
									ArticlesEntity.class);

					// A notesId URL wins over a classId URL; an article with neither, such as a
					// ggId one, opens nothing.
					if (parseNotesId(articlesEntity.getUrl()) != null) {

						Navigator.startEduDetailFromArticle(getApplicationContext(), articlesEntity);

					} else {

						if (parseClassId(articlesEntity.getUrl()) != null) {

							Navigator.startHealthClassDetail(getApplicationContext(), parseClassId(articlesEntity.getUrl()));
						}
					}

					break;
					
				default:
					
					break;
					
				}
			}
		}
	}

	// 当IMService状态变化时回调
	@Override
	public void onStatusChanged(String type) {

		LogUtil.log("onStatusChanged", "" + type);

		// The relogin screen opens once per session: the flag is cleared before launching, so
		// repeated LoginOut events do nothing until a LoginIn sets it true again.
		if ("LoginOut".equals(type)) {

			boolean loginStatus = CacheHelper.getBoolean("login_status", false);

			if (loginStatus) {
				CacheHelper.putBoolean("login_status", false);
				// 登录状态失效，跳转重新登录页面
				Intent intent = new Intent(getApplicationContext(),ReloginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else if ("LoginIn".equals(type)) {
			CacheHelper.putBoolean("login_status", true);
		}
	}

	private String parseClassId(String url) {

		String ggId = null;

		if (url != null) {

			// Returns the value after the first "classId=", up to the next "&":
			// "a?classId=12&x=1" gives "12". A key at the very end gives "", which is not null
			// and so still counts as found.
			if (url.contains("classId=")) {
				ggId = url.substring(url.indexOf("classId=")
						+ "classId=".length());
				int end = ggId.indexOf('&');
				if (end >= 0) {
					ggId = ggId.substring(0, end);
				}
			}
		}

		return ggId;
	}

	/**
	 * Unlike parseClassId, keeps everything after notesId= with no cut at &: "x?notesId=7&y=1"
	 * gives "7&y=1", which still satisfies the null checks its callers make.
	 */
	private String parseNotesId(String url) {

		String notesId = null;

		if (url != null) {

			if (url.contains("notesId=")) {
				notesId = url.substring(url.indexOf("notesId=")
						+ "notesId=".length());
			}
		}

		return notesId;
	}
	
	/**
	 * Uses the same remainder rule as parseNotesId; it is static so getGgIdFromItem can call it.
	 */
	public static String parseGgId(String url) {

		String ggId = null;

		if (url != null) {

			if (url.contains("ggId=")) {
				ggId = url.substring(url.indexOf("ggId=")
						+ "ggId=".length());
			}
		}

		return ggId;
	}
	
	/**
	 * Reads the message content as article JSON and returns its URL's ggId remainder, or null when
	 * the URL lacks ggId=.
	 */
	public static String getGgIdFromItem(MessageItem msgItem){
		
		String content = msgItem.getContent();
		
		ArticlesEntity entity = TTJSONUtil.convertJsonToCommonObj(content, ArticlesEntity.class);
		
		String url = entity.getUrl();
		
		return parseGgId(url);
	} 
	
	@Override
	public boolean sendNotice(MessageItem item) {

		// && binds tighter than ||, so notices are suppressed for Alert messages that mention
		// group edits or groups, and for any message sent from the current user's own uid.
		if(item.getType().equals("Alert") 
				&& (item.getContent().contains("修改群") || item.getContent().contains("群组"))
				|| item.getFromLoginName().equals(IMUtil.getInstance().getUid())){
			
			return false;
		}
		
		return super.sendNotice(item);
	}
}
