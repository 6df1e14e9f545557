/*
 * Lists the patient's current medication in a vertical RecyclerView. initView reads patientUserId
 * and sets up the layout manager and row dividers. initData then fetches the prescriptions and
 * binds CurrentMedicationAdapter to them once the response arrives.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.healthcenter.healthplan.adapter.CurrentMedicationAdapter;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.widget.ColorDividerDecoration;
import com.lorletor.doctor.workbench.bean.PrescribleDetail;

import java.util.ArrayList;

/**
 * 当前用药<br/>
 *
 */
public class CurrentMedicationFragment extends BaseFragment {
	private String patientUserId;
	/**
	 * Replaced on each successful fetch and handed straight to the adapter.
	 */
	private ArrayList<PrescribleDetail> prescriptions;
	@ViewId(R.id.recyclerView)
	private RecyclerView recyclerView;

	@Override
	protected void initView() {
		// Empty when the key is missing and null when the fragment has no arguments; used only as
		// the fetch parameter.
		if (getArguments() != null) {
			patientUserId = getArguments().getString("patientUserId", "");
		}

		LinearLayoutManager manager = new LinearLayoutManager(context);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		// Draws dividers between the rows of the vertical list.
		recyclerView.addItemDecoration(new ColorDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));

	}

	@Override
	protected void initData() {
		// 当前用药
		HealthPlanApi.getUserCurrentMedication(new ApiCallback() {

			@Override
			protected void onSuccess(String response, String code, String message) {
				// The response must be a JSON array of prescription details.
				prescriptions = JsonUtils.fromJson(response, new TypeReference<ArrayList<PrescribleDetail>>() {
				});

				recyclerView.setAdapter(new CurrentMedicationAdapter(context, prescriptions));
			}
		}, patientUserId, null);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.recycleview;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}
}
