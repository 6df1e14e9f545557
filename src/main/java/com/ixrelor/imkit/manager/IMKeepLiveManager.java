/*
 * Keeps the IM process alive: doOnStart stores a keep-alive flag and starts a foreground service.
 * startKeepLiveActivity launches the keep-alive activity only while that flag holds and no
 * activity is registered, and setKeepLiveActivity registers the instance that reset later finishes
 * after clearing the flag.
 */
package com.ixrelor.imkit.manager;

import android.content.Intent;

import com.ixrelor.imkit.activity.IMKeepLiveActivity;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.service.FregroundService;
import com.ixrelor.imkit.util.IMUtil;

/**
 * 保活的Manager
 * 
 */
public class IMKeepLiveManager extends BaseManager {
	public static final int fregroundPushId = 0x01;
	private static IMKeepLiveManager instance;
	private IMKeepLiveActivity keepLiveActivity;
	
	private IMKeepLiveManager(){ }
	


	/**
	 * Synchronized lazy singleton.
	 */
	public static synchronized IMKeepLiveManager getInstance()
	{
		if (instance == null) {
			instance = new IMKeepLiveManager();
		}
		return instance;
	}
	@Override
	public void doOnStart() {
		IMUtil.getInstance().saveValue("key_boolean_keep_live", true);
		IMKitApplication.getContext().startService(new Intent(IMKitApplication.getContext(),FregroundService.class));
	}

	public void finishKeepLiveActivity() {
		if (keepLiveActivity != null) {
			keepLiveActivity.finish();
			// Clearing the reference lets startKeepLiveActivity launch a new one later.
			keepLiveActivity = null;
		}
	}

	@Override
	public void reset() {
		IMUtil.getInstance().saveValue("key_boolean_keep_live", false);
		TLog.i("keepLive reset").save();
		finishKeepLiveActivity();
	}

	public void setKeepLiveActivity(IMKeepLiveActivity keepLiveActivity) {
		this.keepLiveActivity = keepLiveActivity;
	}
	
	public void startKeepLiveActivity() {
		// An unset flag counts as true; NEW_TASK is required to start an activity from the
		// application context.
		if (IMUtil.getInstance().getBooleanValue("key_boolean_keep_live", true)&&keepLiveActivity==null) {
			Intent intent = new Intent(IMKitApplication.getContext(),IMKeepLiveActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			IMKitApplication.getContext().startActivity(intent);
		}
	}

}
