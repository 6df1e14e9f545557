/*
 * Shows the health advice titles fetched for a type code, lets the user edit, remove and select
 * them, and returns the selected ones to the calling activity as PlanCriteria objects. initView
 * maps the typeCode argument to adviceType and wires the save button; initData fetches the titles
 * and builds the adapter. Editing an entry launches another screen with request code 201. A result
 * for 101 appends an advice and one for 201 replaces the advice at the returned position, and both
 * rebuild the adapter over the same advices list. Save wraps each selected title in a PlanCriteria
 * with only suggest set.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.healthplan.adapter.EditPlanAdviceAdapter;
import com.lorletor.doctor.healthcenter.healthplan.adapter.EditPlanAdviceAdapter.AdviceType;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.helper.ApiCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAdviceFragment extends BaseFragment {

	@ViewId(R.id.fragmentAddPlanAdvice_list)
	private ListView listView;

	@ViewId(R.id.fragmentAddPlanAdvice_btnSave)
	private Button btnSave;

	/**
	 * Backing list shared with the adapter; after an activity result the adapter is rebuilt rather
	 * than notified.
	 */
	private ArrayList<String> advices;
	private EditPlanAdviceAdapter adapter;

	private String typeCode;
	private Bundle arguments;
	private String adviceType;

	private void setupAdapter() {
		// bindNothing is overridden so that a tap opens the edit screen with the advice at that
		// position; the position comes back in the result, so onActivityResult can replace the
		// right entry.
		adapter = new EditPlanAdviceAdapter(context, advices, AdviceType.ADD) {
			@Override
			public void bindNothing(int position, Object item) {
				super.bindNothing(position, item);
				Navigator.startAdviceWithPosition(ChooseAdviceFragment.this.context,ChooseAdviceFragment.this, "TJJY", position, advices.get(position), "编辑建议", 201);
			}
		};
		adapter.setListener(new OnItemActionListener() {
			@Override
			public void onItemAction(Object item, int position) {
				// Removes the item from the shared list and notifies the existing adapter instead
				// of rebuilding it.
				advices.remove(item);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onItemRemove(Object item, int position) {
			}
		});

		listView.setAdapter(adapter);
	}

	@Override
	protected void initView() {
		arguments = getArguments();
		if (arguments != null) {
			typeCode = arguments.getString("typeCode");
			// Only "nutrition" and "live" set adviceType (to "1" and "2"); any other code leaves
			// it null.
			switch (typeCode) {
			case "nutrition":
				adviceType = "1";
				break;
			case "live":
				adviceType = "2";
				break;
			}

			btnSave.setOnClickListener(this);
		}
	}

	@Override
	protected void initData() {

		HealthPlanApi.getHealthAdvice(new ApiCallback() {
			@Override
			protected void onSuccess(String result, String code, String message) {
				try {
					advices = new ArrayList<String>();

					JSONArray ay = new JSONArray(result);

					// An empty array still produces an empty list and an adapter, so save then no
					// longer shows the no-changes toast.
					if (ay != null && ay.length() > 0) {
						for (int i = 0; i < ay.length(); i++) {
							JSONObject obj = ay.optJSONObject(i);
							// Only each entry's title is kept; an entry without a title adds an
							// empty string.
							advices.add(obj.optString("title"));
						}
					}
					setupAdapter();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, staffId, typeCode);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_add_planadvice;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);
		// Results that arrive without an intent are ignored; "suggest" carries the new or edited
		// advice text.
		if (returnIntent != null) {

			Bundle extras = returnIntent.getExtras();
			String planAdvice = extras.getString("suggest");

			switch (requestCode) {
			case 101:
				if (advices == null) {
					advices = new ArrayList<String>();
				}
				advices.add(planAdvice);
				setupAdapter();
				break;
			case 201:
				int position = extras.getInt("position", -1);
				// Code 201 needs the position sent back by the edit screen; -1 means none came
				// back, and nothing changes.
				if (position != -1) {
					advices.set(position, planAdvice);
					setupAdapter();
				}
				break;
			}
		}
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragmentAddPlanAdvice_btnSave:
			// A null adapter means the fetch has not completed, so there is nothing to return yet.
			if (adapter == null) {
				ToastUtil.show("您还没有做任何修改");
				return;
			}
			// This local list shadows the field and holds only the selected advices, not the whole
			// list.
			ArrayList<String> advices = adapter.getSelectedAdvices();
			ArrayList<PlanCriteria> criterias = new ArrayList<PlanCriteria>();
			for (String advice : advices) {
				PlanCriteria c = new PlanCriteria();
				c.suggest = advice;
				criterias.add(c);
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("planCriterias", criterias);
			intent.putExtras(bundle);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			
			break;
		}
	}
}
