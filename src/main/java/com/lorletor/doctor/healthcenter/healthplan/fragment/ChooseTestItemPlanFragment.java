/*
 * Shows the template for one test item, found by kpiCode, as a single expanded group, and lets the
 * user open value entry for one of its children. initView reads kpiCode, initData fetches the
 * template, and showPlanGroups wraps the single returned group in a one-element list for
 * StandardPlanAdapter. A child click starts the value screen with request code 104.
 * onActivityResult passes a non-null result for that code to the calling activity and closes this
 * one.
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

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.healthplan.adapter.StandardPlanAdapter;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanGroup;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanGroup.Child;
import com.lorletor.doctor.helper.ApiCallback;

import java.util.ArrayList;

/**
 * 检测项目Kpi选择
 */
public class ChooseTestItemPlanFragment extends BaseFragment {
	@ViewId(R.id.elv_moudles)
	private ExpandableListView elvMoudles;

	/**
	 * Always holds exactly one group after a successful fetch; the child listener reads it by
	 * position.
	 */
	private ArrayList<PlanGroup> groups;

	private StandardPlanAdapter adapter;

	/**
	 * Empty when the argument is missing and null when there are no arguments; it is the only
	 * fetch parameter.
	 */
	private String kpiCode; // kpiCode查询该检测项目模板

	/**
	 * Rebuilt on every group click so that it disables the row just clicked.
	 */
	private Animation.AnimationListener animationListener;

	@Override
	protected void initView() {
		// Without a logged-in user the login screen is opened, but the setup below still runs.
		if (userInfo == null) {
			Navigator.redirectToLogin(getActivity());
		}
		elvMoudles.setGroupIndicator(null);

		Bundle args = getArguments();
		if (args != null) {
			kpiCode = args.getString("kpiCode", "");
		}
	}

	@Override
	protected void initData() {
		HealthPlanApi.getSingleTestTemplate(new ApiCallback(context) {
			@Override
			protected void onSuccess(String response, String code, String message) {
				showPlanGroups(response);
			}
		}, kpiCode);
	}

	protected void showPlanGroups(final String response) {
		// The response is one group object, not an array, so it is wrapped in a list to fit the
		// adapter, which gives one group at position 0.
		PlanGroup group = JsonUtils.fromJson(response, PlanGroup.class);
		groups = new ArrayList<>();
		groups.add(group);
		adapter = new StandardPlanAdapter(getActivity(), groups);
		elvMoudles.setAdapter(adapter);
		// getCount counts the flat rows the adapter exposes, which here includes the single group
		// row, so that group opens at once without a tap.
		if (elvMoudles.getCount() >= 1) {
			elvMoudles.expandGroup(0);
		}
		elvMoudles.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				ImageView iv_jiantou = (ImageView) v.findViewById(R.id.iv_moudle_jiantou);
				// The state is read before the list toggles it, so an open group turns its arrow
				// from 90 to 0 degrees and a closed one from 0 to 90.
				if (parent.isGroupExpanded(groupPosition)) {
					// 箭头向下旋转
					RotateAnimation ra = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(200);
					ra.setFillAfter(true);
					// Must run before setAnimationListener, which reads the listener just stored.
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
				// Returning false leaves the expand or collapse to the list.
				return false;
			}
		});

		elvMoudles.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// groupPosition is always 0 here, since the list has one group; the child's name
				// and id go to the value screen.
				Child child = groups.get(groupPosition).childs.get(childPosition);
				Navigator.startChangePlanValueSingleTest(context, ChooseTestItemPlanFragment.this, child.name, child.id,
						104);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_flup_moudle;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	/**
	 * Disables the group row while its arrow animates and enables it at the end, so the group
	 * can't be toggled mid-turn.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != data) {
			// Only request code 104 is forwarded, as RESULT_OK whatever the child screen set;
			// returning without data keeps this screen open.
			if (requestCode == 104) {
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		}
	}

}
