/*
 * Shows review check items as an expandable list of groups and returns the item the user taps to
 * the calling activity. initData fetches the groups with no parameters, and showPlanGroups parses
 * them into the groups field and binds IndicesPlanAdapter. A child click puts the child's name and
 * id into the result intent and finishes the activity. Group clicks only turn the arrow icon, and
 * the list itself expands and collapses the group.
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
import com.lorletor.doctor.healthcenter.healthplan.adapter.IndicesPlanAdapter;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanGroup;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanGroup.Child;
import com.lorletor.doctor.helper.ApiCallback;

import java.util.ArrayList;

/**
 * 复查检查项选择
 *
 */
public class ChooseReviewItemFragment extends BaseFragment {
	@ViewId(R.id.elv_moudles)
	private ExpandableListView elvMoudles;

	/**
	 * Replaced on each successful fetch; the child listener reads it by position.
	 */
	private ArrayList<PlanGroup> groups;

	private IndicesPlanAdapter adapter;

	/**
	 * Rebuilt by disableViewDuringAnimation on every group click, so it refers to the row just
	 * clicked.
	 */
	private Animation.AnimationListener animationListener;

	@Override
	protected void initView() {
		// Without a logged-in user the login screen is opened, but the setup below still runs.
		if (userInfo == null) {
			Navigator.redirectToLogin(getActivity());
		}
		elvMoudles.setGroupIndicator(null);
	}

	@Override
	protected void initData() {
		HealthPlanApi.getReviewIndicesItems(new ApiCallback(context) {
			@Override
			protected void onSuccess(String response, String code, String message) {
				showPlanGroups(response);
			}
		});
	}

	protected void showPlanGroups(final String response) {
		groups = JsonUtils.fromJson(response, new TypeReference<ArrayList<PlanGroup>>() {
		});
		adapter = new IndicesPlanAdapter(getActivity(), groups);
		elvMoudles.setAdapter(adapter);
		elvMoudles.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				ImageView iv_jiantou = (ImageView) v.findViewById(R.id.iv_moudle_jiantou);
				// The expanded state is read before the list toggles it, so an open group turns
				// its arrow from 90 to 0 degrees and a closed one from 0 to 90.
				if (parent.isGroupExpanded(groupPosition)) {
					// 箭头向下旋转
					RotateAnimation ra = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(200);
					ra.setFillAfter(true);
					// Has to come before setAnimationListener, which reads the listener this call
					// has just stored.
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
				// Not consuming the click lets the list expand or collapse the group itself.
				return false;
			}
		});

		elvMoudles.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {

				// Group and child positions index straight into the parsed list, so its order must
				// match the adapter's.
				Child child = groups.get(groupPosition).childs.get(childPosition);
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("name", child.name);
				// The child's id is returned under the key "code", next to its display name under
				// "name".
				bundle.putString("code", child.id);
				data.putExtras(bundle);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();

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
	 * Disables the group row while its arrow animation runs and enables it again at the end, so
	 * the row can't be toggled in the middle of a turn.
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

}
