/*
 * Lets the user pick a standard check table from groups fetched for a typeCode, opens that table's
 * detail screen, and forwards whatever the detail screen returns. initView reads typeCode,
 * initData requests the groups, and showPlanGroups binds StandardPlanAdapter and sets the
 * listeners. A child click starts the detail screen with request code 100. onActivityResult passes
 * a non-null result for that code to the calling activity and closes this one.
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
import com.lorletor.doctor.healthcenter.healthplan.adapter.StandardPlanAdapter;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanGroup;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanGroup.Child;
import com.lorletor.doctor.helper.ApiCallback;

import java.util.ArrayList;

/**
 * 常规检测项目选择
 *
 */
public class ChooseTablesFragment extends BaseFragment {
	@ViewId(R.id.elv_moudles)
	private ExpandableListView elvMoudles;

	/**
	 * Replaced on each successful fetch; the child listener reads it by position.
	 */
	private ArrayList<PlanGroup> groups;

	private StandardPlanAdapter adapter;

	/**
	 * Empty when the argument is missing and null when there are no arguments; sent to the fetch
	 * as it is.
	 */
	private String typeCode; // 类型代码

	/**
	 * Rebuilt on every group click so that it disables the row just clicked.
	 */
	private Animation.AnimationListener animationListener;

	@Override
	protected void initView() {
		// Without a logged-in user the login screen is opened, but the argument reading below
		// still runs.
		if (userInfo == null) {
			Navigator.redirectToLogin(getActivity());
		}
		elvMoudles.setGroupIndicator(null);

		Bundle args = getArguments();
		if (args != null) {
			typeCode = args.getString("typeCode", "");
		}
	}

	@Override
	protected void initData() {
		HealthPlanApi.getStandardDeptModuleByTypeCode(new ApiCallback(context) {
			@Override
			protected void onSuccess(String response, String code, String message) {
				showPlanGroups(response);
			}
		}, typeCode);
	}

	protected void showPlanGroups(final String response) {
		groups = JsonUtils.fromJson(response, new TypeReference<ArrayList<PlanGroup>>() {
		});
		adapter = new StandardPlanAdapter(getActivity(), groups);
		elvMoudles.setAdapter(adapter);
		elvMoudles.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				ImageView iv_jiantou = (ImageView) v.findViewById(R.id.iv_moudle_jiantou);
				// The state is read before the list toggles it: an open group turns its arrow from
				// 90 to 0 degrees, a closed one from 0 to 90, over 200 ms.
				if (parent.isGroupExpanded(groupPosition)) {
					// 箭头向下旋转
					RotateAnimation ra = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(200);
					ra.setFillAfter(true);
					// Must come before setAnimationListener, which reads the listener that this
					// call stores.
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

				Child child = groups.get(groupPosition).childs.get(childPosition);
				// The id is turned into a string with + "" and passed with the name; request code
				// 100 ties the returned result to onActivityResult.
				Navigator.startTableDetail(getActivity(), ChooseTablesFragment.this, child.name, child.id + "",
						100);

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
	 * Disables the group row while its arrow animates and enables it at the end, so the row can't
	 * be clicked again mid-turn.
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
			// Whatever data the detail screen returns is handed on as RESULT_OK; returning without
			// data keeps this list open.
			if (requestCode == 100) {
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		}
	}
}
