/*
 * Lets the user pick a plan template from a two-level expandable list, then either returns it to
 * the caller or moves on to the next editing screen. initView reads the launch arguments into
 * fields, initData fetches template groups for typeCode, and showPlanGroups binds them and wires
 * the click listeners. A child click is routed by typeCode: "healthy" returns the template id,
 * "sports" either fetches criteria or opens value entry, and the other listed codes fetch criteria
 * and open the editor. Screens started with request codes 102 and 300 report back through
 * onActivityResult, which passes their result to this screen's caller and finishes.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.healthplan.adapter.ContextPlanAdapter;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanGroup;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanGroup.Child;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanContants;
import com.lorletor.doctor.helper.ApiCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择健康计划页面
 */
public class ChooseHealthPlanFragment extends BaseFragment {
	@ViewId(R.id.elv_moudles)
	private ExpandableListView elvMoudles;

	/**
	 * Both ids are passed unchanged to later screens; they are empty strings when a key is missing
	 * and null when the fragment has no arguments.
	 */
	private String patientUserId, healthPlanId;
	/**
	 * Selects the template category for the fetch and for both switch statements; it stays
	 * "healthy" when no arguments are given.
	 */
	private String typeCode = "healthy"; // 健康计划
	/**
	 * Read only in the "sports" case: true fetches criteria for the chosen child, false opens
	 * value entry instead.
	 */
	private boolean chooseSubPlan; // 是否选择子计划
	/**
	 * Only passed through to the plan editing screen.
	 */
	private String status;
	/**
	 * Decides how a "healthy" selection leaves this screen: as an activity result, or by opening
	 * the content screen.
	 */
	private boolean isForResult;

	/**
	 * Shared by every group click; disableViewDuringAnimation replaces it before each animation
	 * starts, so it targets the row just clicked.
	 */
	private Animation.AnimationListener animationListener;

	@Override
	protected void initView() {
		elvMoudles.setGroupIndicator(null);
		Bundle args = getArguments();
		if (args != null) {
			patientUserId = args.getString("patientUserId", "");
			healthPlanId = args.getString("healthPlanId", "");
			typeCode = args.getString("typeCode", "healthy");
			chooseSubPlan = args.getBoolean("chooseSubPlan", false);
			status = args.getString("status", "");
			isForResult = args.getBoolean("isForResult", false);
		}
	}

	@Override
	protected void initData() {
		// staffId is inherited from the base class. Only onSuccess is handled, so a failed request
		// leaves the list without an adapter.
		HealthPlanApi.getHealthyPlanTemplate(new ApiCallback() {
			@Override
			protected void onSuccess(String response, String code, String message) {
				showPlanGroups(response);

			}
		}, typeCode, staffId, "Y");
	}

	private void showPlanGroups(final String response) {
		// The response must be a JSON array of groups, each with its childs list; the child
		// listener below reads this same list by position.
		final ArrayList<PlanGroup> groups = JsonUtils.fromJson(response, new TypeReference<ArrayList<PlanGroup>>() {
		});
		elvMoudles.setAdapter(new ContextPlanAdapter(context, groups));
		elvMoudles.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				View childlayout = parent.getChildAt(groupPosition);
				int childHeight = childlayout != null ? childlayout.getMeasuredHeight() : 0;
				int groupHeight = v.getMeasuredHeight();
				System.out.println(childHeight + ",  " + groupHeight);
				ImageView iv_jiantou = (ImageView) v.findViewById(R.id.iv_moudle_jiantou);
				// isGroupExpanded gives the state before the click, because returning false lets
				// the list toggle afterwards: an open group turns its arrow from 90 back to 0
				// degrees, a closed one from 0 to 90, about its centre over 200 ms.
				if (parent.isGroupExpanded(groupPosition)) {// 是否扩展模块
					// 箭头向下旋转
					RotateAnimation ra = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(200);
					// Keeps the arrow at its end angle after the animation stops, so it keeps
					// showing the new state.
					ra.setFillAfter(true);
					// Must run before setAnimationListener, because it builds the listener that
					// the next line reads from the shared field.
					disableViewDuringAnimation(v); // 动画执行完前不能点击
					ra.setAnimationListener(animationListener);
					iv_jiantou.startAnimation(ra);

				} else { // 模块项扩展
					// 箭头向上旋转
					RotateAnimation ra = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(200);
					ra.setFillAfter(true);
					disableViewDuringAnimation(v);
					ra.setAnimationListener(animationListener);
					iv_jiantou.startAnimation(ra);
				}
				// false lets ExpandableListView carry out its normal expand or collapse.
				return false;
			}
		});

		elvMoudles.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {

				// Positions map straight onto the parsed list, so the adapter must show groups and
				// children in the same order.
				Child child = groups.get(groupPosition).childs.get(childPosition);
				// A typeCode that matches no case does nothing on a child click.
				switch (typeCode) {
					case "healthy" : // 常规健康计划
						// 选择子计划
						returnSelectedChild(child);
						break;

					case "sports" : // 运动
						// With chooseSubPlan, the criteria are fetched and the editor opens with
						// request 300; otherwise value entry opens with request 102.
						if (chooseSubPlan) { // 选择子计划
							loadChildCriteria(child);
						} else { // 下一项:填写数值
							openChildSelection(child);
						}
						break;

					case "wards": // 控制目标
					case "nutrition": // 营养
					case "mentality": // 心理
					case "live": // 生活方式
					case "assessment": // 测评
					case "survey": // 随访
					case "medicine": // 用药解读
					case "test":
					case "review":
						loadChildCriteria(child);
						break;
				}

				// The click is left unconsumed.
				return false;
			}
		});
	}

	/**
	 * Builds a new listener bound to the given row that disables the row when the animation starts
	 * and enables it again at the end, so the group can't be toggled again while its arrow turns.
	 */
	private void disableViewDuringAnimation(final View view) {
		animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setEnabled(true);
			}
		};
	}

	// 加载子计划指标
	private void loadChildCriteria(final Child child) {
		// Fetches one sub-template's details by typeCode and child id, and reshapes them into the
		// criteria list the editor expects.
		HealthPlanApi.getSubTemplateDetails(new ApiCallback(getActivity()) {
			@Override
			protected void onSuccess(String response, String code, String message) {

				ArrayList<PlanCriteria> criterias = new ArrayList<>();
				// The response shape depends on typeCode: for "sports" it is one object that
				// becomes a single built criterion, for nutrition, mentality and live it is one
				// criterion object, and for the rest it is an array of criteria.
				switch (typeCode) {
					case "sports":
						try {
							JSONObject o = new JSONObject(response);
							PlanCriteria criteria = new PlanCriteria();
							// For example, sportsTimes "30" gives the target "30min每天"; a missing
							// key gives "min每天", since optString returns an empty string.
							criteria.target = o.optString("sportsTimes") + "min每天";
							criteria.planId = child.id;
							criteria.sportType = JsonUtils.fromJson(o.optString
											("sportsType"),
									new TypeReference<ArrayList<PlanCriteria.SportItem>>() {
									});
							criteria.suggest = "轻柔";
							criterias.add(criteria);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;

					case "nutrition": // 营养
					case "mentality": // 心理
					case "live": // 生活方式
						PlanCriteria c = JsonUtils.fromJson(response, PlanCriteria.class);
						criterias.add(c);
						break;

					case "test": // 检测
					case "medicine": // 用药
					case "wards": // 控制目标
					case "assessment": // 评测
					case "survey": // 随访
					case "review": // 复查
						ArrayList<PlanCriteria> parsedCriterias = JsonUtils.fromJson(response,
								new TypeReference<ArrayList<PlanCriteria>>() {
								});
						// A null parse result is skipped, so criterias keeps whatever it already
						// holds.
						if (parsedCriterias != null) {
							criterias.addAll(parsedCriterias);
						}
						break;
				}

				// Everything is wrapped in one sub-item whose code and title come from typeCode,
				// so the editor receives a list with a single entry.
				ArrayList<HealthPlanSubItem> items = new ArrayList<>();
				HealthPlanSubItem item = new HealthPlanSubItem();
				item.code = typeCode;
				item.title = HealthPlanContants.getPlanName(typeCode);
				item.criterias = criterias;
				items.add(item);
				// Request code 300 is matched in onActivityResult, which forwards the editor's
				// result to this screen's caller.
				Navigator.startEditHealthPlanChoose(getActivity(), ChooseHealthPlanFragment.this, items,
						patientUserId, 0, status, 300);
			}
		}, typeCode, child.id);
	}

	// 常规计划,选择子计划
	private void returnSelectedChild(final Child child) {
		// When true, the chosen template id goes back under "healthPlanTempId" with RESULT_OK and
		// the activity closes; otherwise the activity closes and the content screen opens with the
		// patient, plan and chosen template ids.
		if (isForResult) { // 结果返回给上一个页面
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("healthPlanTempId", child.id);
			data.putExtras(bundle);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		} else { // 页面跳转
			getActivity().finish();
			Navigator.startContent(context, patientUserId, healthPlanId, child.id, true);
		}
	}

	// 运动:选择数值
	private void openChildSelection(Child child) {
		// Passes the child's id and name; request code 102 is matched in onActivityResult.
		Navigator.startChangePlanValueById(context, this, child.id, child.name,
				102);
	}

	// 子页面返回结果后回传给上一个页面
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result from request 102 or 300 is passed on as RESULT_OK, whatever
		// resultCode the child screen set; coming back without data leaves this screen open.
		if (null != data) {
			if (requestCode == 102
					|| requestCode == 300) {
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getContentLayoutId() {
		// All the selection screens in this package use this same list layout.
		return R.layout.activity_flup_moudle;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}
}
