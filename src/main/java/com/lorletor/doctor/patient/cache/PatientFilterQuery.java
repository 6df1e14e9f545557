/*
 * Runs filtered queries against the stored patient rows and reloads those rows from the server
 * once they are over an hour old. Callers set a SQL where fragment and an order fragment on the
 * shared instance, then call loadPatients. Matching rows are read on an io thread and posted on
 * RxBus as a PatientListHolder, together with the where clause. A stale cache instead calls
 * refreshFromServer, whose response cacheFromJson writes to the table before calling loadPatients
 * again. The update time is stored per user name.
 */
package com.lorletor.doctor.patient.cache;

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
import com.lorletor.doctor.patient.model.PatientWithFilte;

import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 好友列表缓存，根据好友tab的筛选条件来找出匹配的结果
 */
public class PatientFilterQuery {
	private static PatientFilterQuery instance;
	/**
	 * Static flag that stops refreshFromServer from sending a second request. It is cleared by the
	 * two-argument error callback or after cacheFromJson has run.
	 */
	private static boolean loading = false;
	private String whereClause;
	private String orderClause;

	private PatientFilterQuery() {
	}

	/**
	 * Every call after the first clears both clauses, so setters must be chained after this call;
	 * the next getInstance drops whatever was set before.
	 */
	public static PatientFilterQuery getInstance() {
		if (instance == null) {
			instance = new PatientFilterQuery();
		} else {
			instance.whereClause = null;
			instance.orderClause = null;
		}
		return instance;
	}

	/**
	 * Runs on an io thread. A non-empty body replaces all stored rows with its "list" array and
	 * stamps the time; an empty body changes nothing. In both cases loading is cleared before
	 * loadPatients runs, so the reload can start a new request if the stamp is still old.
	 */
	private void cacheFromJson(final String json) {
		Observable.just(json)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.schedulers.Schedulers.io()) // 指定事件流动的线程
				.map(new Func1<String, Void>() {
					@Override
					public Void call(String body) {
						if(!TextUtils.isEmpty(body)) {
							List<PatientWithFilte> list = JSON.parseArray(JsonUtils.getJsonString(body, "list"), PatientWithFilte.class);

							DataSupport.deleteAll(PatientWithFilte.class);
							DataSupport.saveAll(list);

							CacheHelper.putLong(UserPrefKeys.patientsUpdateTimeKey + UserSession.getUserInfo().user.userName, System.currentTimeMillis());
						}
						loading = false;
						return null;
					}
				}).subscribe(new Action1<Void>() {
					@Override
					public void call(Void aVoid) {
						loadPatients();
					}
				});
	}

	/**
	 * Returns the shared instance so setters chain; the clause goes to LitePal's where as raw SQL
	 * text.
	 */
	public PatientFilterQuery setWhereClause(String whereClause) {
		this.whereClause = whereClause;
		return instance;
	}

	public PatientFilterQuery setOrderClause(String orderClause) {
		this.orderClause = orderClause;
		return instance;
	}

	public void loadPatients() {
		// A stamp never written, or removed by clearCache, reads as 0; that is always over an hour
		// old, so the call goes to the server.
		long lastUpdateTime = CacheHelper.getLong(UserPrefKeys.patientsUpdateTimeKey + UserSession.getUserInfo().user.userName, 0);
		final long hourInMillis = 60 * 60 * 1000;
		if (System.currentTimeMillis() - lastUpdateTime > hourInMillis) {
			refreshFromServer();
		} else {
			// The clauses are read now, so a query started later with other clauses does not
			// change what this one reads or the clause its list is posted with.
			final String where = whereClause;
			final String order = orderClause;
			Observable.just(1).observeOn(rx.schedulers.Schedulers.io())
					.subscribeOn(rx.schedulers.Schedulers.io()) // 指定事件流动的线程
					.subscribe(new Action1<Object>() {
						@Override
						public void call(Object o) {
							List<PatientWithFilte> list;
							if (!TextUtils.isEmpty(where)) {
								// The order clause is applied only together with a where clause;
								// with no where clause, all rows come back unordered.
								if (!TextUtils.isEmpty(order)) {
									list = DataSupport.where(where).order(order).find(PatientWithFilte.class);
								} else {
									list = DataSupport.where(where).find(PatientWithFilte.class);
								}
							} else {
								list = DataSupport.findAll(PatientWithFilte.class);
							}

							// The where clause travels with the list so subscribers can tell which
							// filter produced it.
							RxBus.getInstance().postDelayed2(new PatientListHolder(list, where));
						}
					});
		}
	}

	// 从服务器下载好友列表
	public void refreshFromServer() {
		// Does nothing while loading is set or when there is no staff user, and in that case no
		// list is posted.
		if (!loading) {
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
						// 后台更新缓存，完成后重新加载列表
						cacheFromJson(body);
					}
				}, userInfo.staff.staffId);
			}
		}
	}


	/**
	 * Removing the stamp makes the next loadPatients go to the server rather than read the emptied
	 * table.
	 */
	public void clearCache() {
		DataSupport.deleteAll(PatientWithFilte.class);
		CacheHelper.remove(UserPrefKeys.patientsUpdateTimeKey + UserSession.getUserInfo().user.userName);
	}
}
