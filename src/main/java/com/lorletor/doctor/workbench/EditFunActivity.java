/*
 * Shows the user's workbench functions in two grids and lets the user open, reorder and add them.
 * The top grid is draggable and shows the home functions; the bottom grid shows further choosable
 * functions. Both lists come from the CacheHelper cache, or from the server when the cached home
 * list is empty. The server reply is split by status, a trailing "more" entry is appended to the
 * home list, and both lists are cached. The adapters' listeners replace or change homeReminds and
 * chooseableReminds as the user edits, and refreshGrids rebuilds both grids from those fields.
 */
package com.lorletor.doctor.workbench;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.workbench.adapter.FunctionAdapter;
import com.lorletor.doctor.workbench.adapter.FunctionDragAdapter;
import com.lorletor.doctor.workbench.bean.TaskRemind;
import com.lorletor.draggridview.draggridview.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：功能设置页面
 */
public class EditFunActivity extends BaseActivity {

	@ViewId(R.id.ViewHeadBar_ivLeft)
	private ImageView ivLeft;
	@ViewId(R.id.ViewHeadBar_tvTitle)
	private TextView tvTitle;
	@ViewId(R.id.activityEditFun_tvNotice)
	private TextView tvNotice;
	@ViewId(R.id.ViewHeadBar_tvRight)
	private TextView tvRight;
	@ViewId(R.id.activityEditFun_dg_had)
	private DragGridView mDgHad;
	@ViewId(R.id.activityEditFun_dg_chooseable)
	private GridView mDgChooseable;
	private ArrayList<TaskRemind> chooseableReminds;
	/**
	 * Home list behind the draggable grid; loadFunctions and onAddClick keep the "more" entry as
	 * its last element, so it is shown and reported through withoutMoreEntry.
	 */
	private ArrayList<TaskRemind> homeReminds;
	private ArrayList<TaskRemind> allReminds;
	/**
	 * Toggled by the right header button; while true, taps on either grid open nothing.
	 */
	private boolean editMode = false;

	@Override
	protected void initView() {
		ivLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		if (userInfo != null) {
			tvTitle.setText(userInfo.staffRoleName);
		}

		// Detaching the right-button listener while dragging keeps the edit toggle, which rebuilds
		// both grids, from firing mid-drag; onDragEnd restores it.
		mDgHad.setOnDragChangeListener(new DragGridView.DragChangeListener() {
			@Override
			public void onDragStart() {
				tvRight.setOnClickListener(null);
			}

			@Override
			public void onDragEnd() {
				tvRight.setOnClickListener(EditFunActivity.this);
			}
		});

		mDgHad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!editMode) {
					// The grid shows withoutMoreEntry(homeReminds), which keeps every element but
					// the last in the same order, so each shown position indexes the same item in
					// homeReminds.
					openFunction(homeReminds.get(position).functionCode);
				}
			}

		});

		mDgChooseable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!editMode) {
					openFunction(chooseableReminds.get(position).functionCode);
				}
			}

		});
	}

	/**
	 * 描述：去除正常显示中的“更多按钮”
	 */
	private ArrayList<TaskRemind> withoutMoreEntry(
			ArrayList<TaskRemind> reminds) {
		// Copies every element except the last, whatever it is: [A, B, more] gives [A, B], and an
		// empty or one-element list gives an empty list. The result is a new list, not homeReminds
		// itself.
		ArrayList<TaskRemind> list = new ArrayList<TaskRemind>();
		for (int i = 0; i < reminds.size(); i++) {
			if (i != reminds.size() - 1) {
				list.add(reminds.get(i));
			}
		}
		return list;
	}

	/**
	 * Needs userInfo to be non-null, since the role fields are written into it and then stored in
	 * the session before the function list is decoded.
	 */
	private void loadFunctions(String response) {
		String functionList = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject == null) {
				return;
			}
			functionList = jsonObject.optString("functionList");
			String staffRole = jsonObject.optString("staffRole");
			String staffRoleName = jsonObject.optString("staffRoleName");
			userInfo.staffRole = staffRole;
			userInfo.staffRoleName = staffRoleName;
			UserSession.setUserInfo(userInfo);

			allReminds = JsonUtils.fromJson(functionList,
					new TypeReference<ArrayList<TaskRemind>>() {
					});
			// TaskRemind itself serves as the comparator, so the order within each bucket below
			// follows that sort.
			Collections.sort(allReminds, new TaskRemind());

			ArrayList<TaskRemind> indexList = new ArrayList<TaskRemind>();
			ArrayList<TaskRemind> sameList = new ArrayList<TaskRemind>();
			ArrayList<TaskRemind> chooseableList = new ArrayList<TaskRemind>();
			// Status "0" entries are marked checked and go to the top of the home list; statuses
			// outside the listed cases are dropped.
			for (TaskRemind remind : allReminds) {
				switch (remind.status) {
				case "0":
					remind.isCheck = true;
					indexList.add(remind);
					break;
				case "1":
					remind.isCheck = true;
					sameList.add(remind);
				case "2":
					chooseableList.add(remind);
					break;
				default:
					break;
				}
			}

			// The choosable list is cached here, before homeReminds is built.
			CacheHelper.put(UserPrefKeys.choosableListKey, chooseableList);

			homeReminds = new ArrayList<TaskRemind>();

			// 首页list中顶部加入indexList的数据
			homeReminds.addAll(indexList);

			//首页list中底部加入sameList的数据
			homeReminds.addAll(sameList);

			// 首页list中加入“更多功能”按钮数据
			TaskRemind remind = new TaskRemind();
			// The "more" entry is appended last so withoutMoreEntry can strip it from display; its
			// code "more" makes openFunction start this page.
			remind.functionCode = "more";
			remind.functionName = "更多功能";
			remind.sort = "2147483647";
			homeReminds.add(remind);

			CacheHelper.put(UserPrefKeys.localChooseListKey, homeReminds);
			chooseableReminds = chooseableList;

			// isDismiss true skips the cache write in refreshGrids, since both lists were cached
			// just above; drag is off.
			refreshGrids(false, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh FunctionDragAdapter on every call and, in edit mode, puts it in delete mode.
	 * onItemsChanged makes the adapter's list the new homeReminds, so reorders reach later cache
	 * writes and onStop.
	 */
	private void showHadFunctions(ArrayList<TaskRemind> reminds,
			final boolean inEditMode) {
		FunctionDragAdapter hadFunctionAdapter = new FunctionDragAdapter(
				currentActivity, reminds);
		if (inEditMode) {
			hadFunctionAdapter.enterDeleteMode();
		}
		mDgHad.setAdapter(hadFunctionAdapter);
		hadFunctionAdapter
				.setListener(new FunctionDragAdapter.FunctionDragListener() {
					@Override
					public void onOrderRestored(
							List<TaskRemind> homeReminds,
							int lastInvisableIndex) {
					}

					@Override
					public void onItemDelete(TaskRemind r, int lastInvisableIndex) {
						// Only a remind already present in chooseableReminds triggers a rebuild of
						// the choosable grid; others are ignored.
						int index = chooseableReminds.indexOf(r);
						if (index != -1) {
							chooseableReminds.set(index, r);
							showChooseableFunctions(chooseableReminds,
									inEditMode);
						}
					}

					@Override
					public void onItemsChanged(ArrayList<TaskRemind> reminds) {
						homeReminds = reminds;
					}
				});
	}

	/**
	 * Builds a fresh FunctionAdapter on every call, in edit mode when asked. onAddClick adopts the
	 * adapter's list as chooseableReminds and inserts the added remind into homeReminds just
	 * before its last entry, then rebuilds the home grid in the same mode.
	 */
	private void showChooseableFunctions(ArrayList<TaskRemind> reminds,
			final boolean inEditMode) {
		FunctionAdapter chooseableFunctionAdapter = new FunctionAdapter(
				reminds, currentActivity);
		if (inEditMode) {
			chooseableFunctionAdapter.enterEditMode();
		}
		mDgChooseable.setAdapter(chooseableFunctionAdapter);
		chooseableFunctionAdapter
				.setListener(new FunctionAdapter.FunctionClickListener() {
					@Override
					public void onAddClick(final TaskRemind r, int index,
							ArrayList<TaskRemind> chooseables) {
						chooseableReminds = chooseables;
						// With an empty home list, the added remind is not put into homeReminds,
						// though chooseableReminds is still replaced.
						if (!homeReminds.isEmpty()) {
							TaskRemind moreRemind = homeReminds.get(homeReminds
									.size() - 1);
							// Overwriting the last slot with r and re-appending the saved last
							// entry keeps that entry last: [A, B, more] plus C becomes [A, B, C,
							// more].
							homeReminds.set(homeReminds.size() - 1, r);
							homeReminds.add(moreRemind);
							showHadFunctions(
									withoutMoreEntry(homeReminds),
									inEditMode);
						}
					}
				});
	}

	/**
	 * enableDrag both turns on dragging and puts both adapters into edit or delete mode. The cache
	 * is written only when both flags are false, which happens when onClick leaves edit mode. A
	 * grid is rebuilt only for a non-empty list; otherwise it keeps its previous adapter.
	 */
	private void refreshGrids(final boolean enableDrag, boolean isDismiss) {

		if (!enableDrag && !isDismiss) {
			CacheHelper.put(UserPrefKeys.choosableListKey, chooseableReminds);
			CacheHelper.put(
					UserPrefKeys.localChooseListKey, homeReminds);
		}

		if (!enableDrag) {
			mDgHad.setIsOpenDrag(false);
		} else {
			mDgHad.setIsOpenDrag(true);
		}

		if (homeReminds != null && !homeReminds.isEmpty()) {
			showHadFunctions(withoutMoreEntry(homeReminds), enableDrag);
		}
		if (chooseableReminds != null && !chooseableReminds.isEmpty()) {
			showChooseableFunctions(chooseableReminds, enableDrag);
		}
	}

	/**
	 * Maps a function code to a screen through Navigator or SynergyNavigator, and for most codes
	 * records a stats event; unknown codes do nothing, and "more", "noticeWindow" and
	 * "fastInGroup" record no event.
	 */
	private void openFunction(String functionCode) {
		switch (functionCode) {
		case "survey":
			Navigator.startTask(currentActivity, "随访", "survey");
			ActionStats.collectEvent("1", "工作台列表_随访");
			break;
		case "appoint":
			Navigator.startAppointment(currentActivity);
			ActionStats.collectEvent("1", "工作台列表_约诊");
			break;
		case "healthyPlan":
			Navigator.startTask(currentActivity, "健康计划", "healthyPlan");
			ActionStats.collectEvent("1", "工作台列表_健康计划");
			break;
		case "healthyReport":
			Navigator.startTask(currentActivity, "健康报告", "healthyReport");
			ActionStats.collectEvent("1", "工作台列表_健康报告");
			break;
		case "userSchedule":
			Navigator.startTask(currentActivity, "自定义任务", "userSchedule");
			ActionStats.collectEvent("1", "工作台列表_自定义任务");
			break;
		case "workTask":
			SynergyNavigator.startTaskMessage(this);
			ActionStats.collectEvent("1", "工作台列表_协同任务");
			break;
		case "testAlert":
			Navigator.startTask(currentActivity, "预警", "testAlert");
			ActionStats.collectEvent("1", "工作台列表_预警");
			break;
		case "archives":
			Navigator.startTask(currentActivity, "建档", "archives");
			ActionStats.collectEvent("1", "工作台列表_建档");
			break;
		case "evaluate":
			Navigator.startTask(currentActivity, "评估", "evaluate");
			ActionStats.collectEvent("1", "工作台列表_评估");
			break;
		case "rounds":
			Navigator.startChaFang(currentActivity);
			ActionStats.collectEvent("1", "工作台列表_查房");
			break;
		case "more":
			Navigator.startEditFun(currentActivity);
			break;
		case "freePatient":
			Navigator.startFreePatient(currentActivity);
			ActionStats.collectEvent("1", "工作台_随访用户");
			break;
		case "chargePatient":
			Navigator.startChargePatient(currentActivity);
			ActionStats.collectEvent("1", "工作台_收费用户");
			break;
		case "advice":
			Navigator.startBeforeMakePrescrible(currentActivity);
			ActionStats.collectEvent("1", "工作台_用药建议");
			break;
		case "solicitude":
			Navigator.startCareList(currentActivity);
			ActionStats.collectEvent("1", "工作台_医生关怀");
			break;
		case "noticeWindow":
			// The user id is appended as a query parameter of the page URL.
			String url = ApiConfig.BASE_URL+"/ggc/ggc.htm?userId="
			+ userId + "&type=";
			Navigator.startWebView(currentActivity, url, "", false);
			break;
		case "fastInGroup":
			Navigator.startWebViewWithClose(currentActivity,ApiConfig.FAST_IN_GROUP_URL,"快速入组");
			break;
		case "nutritionBank":
			// url reuses the variable declared in the noticeWindow case, because all cases of one
			// switch share one scope.
			url = ApiConfig.NUTRITION_BANK_URL
			+ userId;
			Navigator.startWebViewWithTitle(currentActivity, url, "营养库");
			ActionStats.collectEvent("1", "工具_营养库");
			break;
		case "healthClass":
			Navigator.startHealthClassList(currentActivity);
			ActionStats.collectEvent("1", "工具_健康课堂");
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		// Loads from cache first, and asks the server when nothing usable is cached (an empty home list).
		loadFunctionLists();
	}

	/**
	 * Cached lists default to new empty lists. The server is asked only when the cached home list
	 * is empty, which needs userInfo.staff to be non-null; its reply is parsed only when the
	 * callback's code is "SUCCESS".
	 */
	private void loadFunctionLists() {
		homeReminds = CacheHelper.get(
				UserPrefKeys.localChooseListKey, new ArrayList<TaskRemind>());
		chooseableReminds = CacheHelper.get(
				UserPrefKeys.choosableListKey, new ArrayList<TaskRemind>());

		if (homeReminds != null && !homeReminds.isEmpty() && chooseableReminds != null) {
			refreshGrids(false, true);
		} else {
			DoctorServiceRequests.doctorHomePageFunction(
					new LoadingCallback() {
						@Override
						public void onError(String code, String type) {
						}

						@Override
						public void onError(String response, String code,
								String type) {
							if ("SUCCESS".equals(code)) {
								loadFunctions(response);
							}
						}
					}, userInfo.staff.staffId,
					userInfo.staff.userId + "");
		}
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_editfun;
	}

	@Override
	public void onClick(View v) {
		// Toggling flips editMode, the button label and the notice, then rebuilds with drag
		// matching editMode; leaving edit mode passes both flags false, so both lists are cached.
		switch (v.getId()) {
		case R.id.ViewHeadBar_tvRight:
			if (editMode) {
				editMode = false;
				tvRight.setText("编辑");
				tvNotice.setVisibility(View.GONE);
			} else {
				editMode = true;
				tvRight.setText("完成");
				tvNotice.setVisibility(View.VISIBLE);
			}
			refreshGrids(editMode, false);
			break;
		case R.id.ViewHeadBar_ivLeft:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		Map<String, Object> params = new HashMap<String, Object>();
		// homeReminds must be non-null here, since withoutMoreEntry reads its size; the home list,
		// minus its last entry, is reported on every stop.
		ArrayList<TaskRemind> reminds = withoutMoreEntry(homeReminds);
		params.put("indexFunction", reminds);
		ActionStats.collectEventWithParams("2", "首页功能列表", params);
	}
}
