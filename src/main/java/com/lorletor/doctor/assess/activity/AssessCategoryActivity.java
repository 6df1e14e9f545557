/*
 * Shows assessment categories grouped by department in an expandable list, for the patient whose
 * id arrives as the "patientId" extra. initView requests the categories, and each response
 * replaces the list and is pushed into a single adapter. Tapping a category opens the template
 * list with request code 1, and a RESULT_OK from it closes this screen as well.
 */
package com.lorletor.doctor.assess.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.assess.adapter.AssessDepAdapter;
import com.lorletor.doctor.assess.bean.AssessDepBean;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.AssessmentApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;

import java.util.ArrayList;

/**
 * 选择评估表分类
 */
public class AssessCategoryActivity extends BaseActivity {
	@ViewId(R.id.activityAssessCategory_elv_assess_category)
	private ExpandableListView elvAssessCategory;

	private ArrayList<AssessDepBean> depBeans;
	private AssessDepAdapter adapter;
	private String patientId;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_assess_category;
	}

	@Override
	protected void initView() {
		patientId = getIntent().getStringExtra("patientId");
		headBar.setTitle("选择评估表分类");
		// Null removes the list's built-in group arrow, since AssessDepAdapter draws its own arrow
		// for each group.
		elvAssessCategory.setGroupIndicator(null);
		loadCategories();
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {

	}


	@Override
	public void onClick(View v) {

	}

	/**
	 * 加载评估表分类数据
	 */
	private void loadCategories() {
		AssessmentApi.getAssessmentCategories(new ApiCallback(currentActivity) {
			@Override
			protected void onSuccess(String resultData, String resultCode, String message) {
				depBeans = JsonUtils.fromJson(resultData, new TypeReference<ArrayList<AssessDepBean>>() {
				});
				refreshAdapter();
			}
		});
	}

	/**
	 * 刷新数据
	 */
	private void refreshAdapter() {
		// The adapter is built once, on the first response, and later responses only swap its
		// list.
		if (adapter == null) {
			adapter = new AssessDepAdapter(currentActivity, depBeans, elvAssessCategory, patientId);
			elvAssessCategory.setAdapter(adapter);
		} else {
			adapter.updateData(depBeans);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the code AssessDepAdapter uses, and the template list returns
		// RESULT_OK only after the chosen assessment page reports completion, so the whole
		// selection flow closes together.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
