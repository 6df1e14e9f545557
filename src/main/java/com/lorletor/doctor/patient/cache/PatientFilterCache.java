/*
 * Keeps a local LitePal copy of the staff member's patient list and reloads it from the server. A
 * request goes through PatientApi.findStaffPatientList. The body's "list" array is then parsed on
 * an io thread and de-duplicated by userId. It replaces the stored rows, the update time is
 * stamped, and the result is posted on RxBus as a PatientListHolder. A static loading flag is
 * shared by all three request paths: getPatients and refreshIfIdle only start a request while it
 * is false, and refresh starts one regardless.
 */
package com.lorletor.doctor.patient.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.patient.filteView.FilterState;
import com.lorletor.doctor.patient.model.PatientWithFilte;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 好友列表缓存
 */
public class PatientFilterCache {
	private static PatientFilterCache instance;
	/**
	 * Static, so every caller shares it. It is set true when a request starts and set false in
	 * either error callback once the background parse has been scheduled.
	 */
	private static boolean loading = false;

	public static PatientFilterCache getInstance() {
		if (instance == null) {
			instance = new PatientFilterCache();
		}
		return instance;
	}


	/**
	 * 缓存好友列表信息。
	 */
	private void cachePatients(String body) {
		// The "list" field is extracted on the calling thread; parsing, the table rewrite and the
		// event post run on an io scheduler.
		Observable.just(JsonUtils.getJsonString(body, "list"))
				.observeOn(rx.schedulers.Schedulers.io())
				.subscribeOn(rx.schedulers.Schedulers.io())
				.map(new Func1<String, List<PatientWithFilte>>() {
					@Override
					public List<PatientWithFilte> call(String json) {
						// A missing or empty "list" gives an empty list, which the subscriber
						// handles like an empty server result.
						if (TextUtils.isEmpty(json)) {
							return new ArrayList<>();
						}
						return JSON.parseArray(json, PatientWithFilte.class);
					}
				}).subscribe(new Action1<List<PatientWithFilte>>() {
			@Override
			public void call(List<PatientWithFilte> list) {
				// An empty result posts an empty holder but leaves the stored rows and the update
				// time unchanged.
				if (list == null || list.isEmpty()) {
					RxBus.getInstance().postDelayed2(new PatientListHolder(new ArrayList<PatientWithFilte>()));
					return;
				}

				//进行一次排重
				DataSupport.deleteAll(PatientWithFilte.class);
				// Keeps the first entry for each userId and drops later ones, so userIds 7, 9, 7
				// give two rows, 7 then 9, in server order. indexOf makes this quadratic in the
				// list length.
				List<PatientWithFilte> result = new ArrayList<>();
				List<Integer> ids = new ArrayList<>();
				for (PatientWithFilte filte : list) {
					if (ids.indexOf(filte.userId) == -1) {
						ids.add(filte.userId);
						result.add(filte);
					}
				}

				// The old rows were deleted just above, so after this the table holds only the
				// de-duplicated list.
				DataSupport.saveAll(result);

				// The stamp uses the key with no user-name suffix, and getPatients reads this same
				// key for its one-hour check.
				CacheHelper.putLong(UserPrefKeys.patientsUpdateTimeKey, System.currentTimeMillis());
				RxBus.getInstance().postDelayed2(new PatientListHolder(result));
			}
		});
	}

	// 从服务器下载好友列表
	private void refreshFromServer() {
		// With no logged-in user or no staff record, nothing is requested and loading stays false.
		UserInfo userInfo = UserSession.getUserInfo();
		if (userInfo != null && userInfo.staff != null) {
			loading = true;
			PatientApi.findStaffPatientList(new LoadingCallback() {
				@Override
				public void onError(String message, String errorCode) {
					loading = false;
				}

				// This three-argument callback carries the response body; an empty body ends the
				// load without touching the cache.
				@Override
				public void onError(String body, String errorCode, String message) {
					if (TextUtils.isEmpty(body)) {
						loading = false;
						return;
					}

					cachePatients(body);
					loading = false;
				}
			}, userInfo.staff.staffId);
		}
	}

	/**
	 * Returns the first stored row whose userId matches the bound placeholder, or null when there
	 * is none.
	 */
	public PatientWithFilte findByUserId(String userId){
		return DataSupport.where("userId = ?", userId).findFirst(PatientWithFilte.class);
	}

	/**
	 * Changes attentionStatus on every stored row with this userId, in the local table only.
	 */
	public void updateAttentionStatus(String userId, int attentionStatus) {
		ContentValues values = new ContentValues();
		values.put("attentionStatus", attentionStatus);
		DataSupport.updateAll(PatientWithFilte.class, values, "userId = ?", userId);
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Resets the filters and starts a load only when none is running. It returns true if a load
	 * was started or was already running, and false if idle with no staff user.
	 */
	public boolean refreshIfIdle() {
		if (!loading) {
			//清空所有筛选条件
			FilterState.getInstance().reset();

			//强制从服务器装载最新信息
			UserInfo userInfo = UserSession.getUserInfo();
			if (userInfo != null && userInfo.staff != null) {
				loading = true;
				PatientApi.findStaffPatientList(new LoadingCallback() {
					@Override
					public void onError(String message, String errorCode) {
						loading = false;
					}

					@Override
					public void onError(String body, String errorCode, String message) {
						if (TextUtils.isEmpty(body)) {
							loading = false;
							return;
						}

						cachePatients(body);
						loading = false;
					}
				}, userInfo.staff.staffId);
			}
		}

		return loading;
	}

	/**
	 * Starts a server load even while another is in flight.
	 */
	public void refresh() {
		//强制从服务器装载最新信息
		UserInfo userInfo = UserSession.getUserInfo();
		if (userInfo != null && userInfo.staff != null) {
			loading = true;
			PatientApi.findStaffPatientList(new LoadingCallback() {
				@Override
				public void onError(String message, String errorCode) {
					loading = false;
				}

				@Override
				public void onError(String body, String errorCode, String message) {
					if (TextUtils.isEmpty(body)) {
						loading = false;
						return ;
					}
					cachePatients(body);
					loading = false;
				}
			}, userInfo.staff.staffId);
		}
	}

	/**
	 * Returns null, not an empty list, when nothing is stored, and starts a load if none is
	 * running; the data arrives later through the RxBus post.
	 */
	public List<PatientWithFilte> getPatients() {
		List<PatientWithFilte> patients = DataSupport.findAll(PatientWithFilte.class);
		if (patients == null || patients.isEmpty()) {
			if (!loading) {
				refreshFromServer();
			}
			return null;
		}

		// A missing stamp reads as 0, so a refresh starts. With a stamp 90 minutes old, 5,400,000
		// ms exceeds 3,600,000, so a refresh starts and the stale rows are still returned
		// meanwhile.
		long lastUpdateTime = CacheHelper.getLong(UserPrefKeys.patientsUpdateTimeKey, 0);
		final long hourInMillis = 60 * 60 * 1000;
		if (System.currentTimeMillis() - lastUpdateTime > hourInMillis && !loading) {
			refreshFromServer();
		}

		return DataSupport.findAll(PatientWithFilte.class);
	}
}
