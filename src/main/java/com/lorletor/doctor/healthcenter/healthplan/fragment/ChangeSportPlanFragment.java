/*
 * Lets the user edit a sport plan's daily time target, intensity and recommended sport types, then
 * returns the resulting PlanCriteria to the calling activity. initData starts two separate
 * requests. One builds planCriteria from the template detail for planId and binds it to the edit
 * view; the other loads the full list of sport items and sets dataReady. Tapping a row of the edit
 * view opens a popup for that field, and its confirm callback writes into planCriteria and redraws
 * the view. Save passes planCriteria back as a serializable result, and the sport type popup does
 * nothing until the sport item request has succeeded.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.healthcenter.healthplan.adapter.AlertTimesAdapter;
import com.lorletor.doctor.healthcenter.healthplan.dialog.SportPlanEditView;
import com.lorletor.doctor.healthcenter.healthplan.dialog.SportTimePopup;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria.SportItem;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.helper.OnIndexSelectedListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSportPlanFragment extends BaseFragment {

	@ViewId(R.id.fragmentChangeSportPlan_sportEditView)
	private SportPlanEditView sportPlanView;

	@ViewId(R.id.fragmentChangeSportPlan_btnSave)
	private Button btnSave;

	/**
	 * Set only by the sport item callback; it gates the sport type popup, which needs sportItems.
	 */
	private boolean dataReady = false;

	/**
	 * Full list of selectable sport items returned by getSportsType.
	 */
	private ArrayList<SportItem> sportItems;
	private PlanCriteria planCriteria;
	private String planId;

	private void showSportTypeDialog() {

		if (dataReady) {

			// Works on a shallow copy, so additions and removals made in the popup reach
			// planCriteria only when the user confirms; closing without confirming leaves the
			// original list.
			final ArrayList<SportItem> sportTypes = (ArrayList<SportItem>) planCriteria.sportType.clone();

			final SportTimePopup dialog = new SportTimePopup(context) {
				@Override
				protected void onConfirm(String value, String unit) {
					planCriteria.sportType = sportTypes;
					bindPlanView();
				}
			};

			dialog.show(new OnItemActionListener() {
				@Override
				public void onItemAction(Object item, int position) {
					// onItemAction takes an item out of the working copy and onItemRemove adds it
					// back; either way, the popup's adapter is notified if it exists.
					sportTypes.remove(item);
					AlertTimesAdapter adapter = dialog.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onItemRemove(Object item, int position) {
					sportTypes.add((SportItem) item);
					AlertTimesAdapter adapter = dialog.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}, sportItems, sportTypes, "推荐运动");

			dialog.showAtLocation(sportPlanView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Called after the template loads and again after a sport type confirm, and it re-sets the
	 * data and the row listener each time. The save button is wired only here, so it responds only
	 * once planCriteria exists.
	 */
	private void bindPlanView() {

		if (sportPlanView != null && planCriteria != null) {
			sportPlanView.setData(planCriteria);
			sportPlanView.setOnItemClickListener(new OnIndexSelectedListener() {

				@Override
				public void onIndexSelected(int index) {
					// Row indexes 1 to 3 open the target, intensity and sport type popups; any
					// other index is ignored.
					switch (index) {
					case 1:
						showTargetDialog();
						break;
					case 2:
						showSuggestDialog();
						break;
					case 3:
						showSportTypeDialog();
						break;
					}
				}

			});

			btnSave.setOnClickListener(this);
		}
	}

	private void showSuggestDialog() {

		SportTimePopup dialog = new SportTimePopup(context) {
			@Override
			protected void onConfirm(String value, String unit) {
				planCriteria.suggest = value;
				sportPlanView.setData(planCriteria);
			}
		};
		String[] values = new String[] { "轻柔", "低强", "稍强" };

		dialog.setup(values, "轻柔", 1, "运动强度");

		dialog.showAtLocation(sportPlanView, Gravity.CENTER, 0, 0);
	}

	private void showTargetDialog() {
		SportTimePopup dialog = new SportTimePopup(context) {
			@Override
			protected void onConfirm(String value, String unit) {
				// Rebuilds the text in the same form initData uses, so a picked 30 gives
				// "30min每天".
				planCriteria.target = value + "min每天";
				sportPlanView.setData(planCriteria);
			}
		};

		// minutes from 0 to 55 in steps of 5
		Integer[] values = new Integer[12];

		int start = 0;
		// i runs 0, 5, … 55, so start ends at 12 and fills all twelve slots.
		for (int i = 0; i < 60;) {
			values[start] = i;
			i += 5;
			start++;
		}

		dialog.setup(values, 30, 5, "运动时间（min/天）");

		dialog.showAtLocation(sportPlanView, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void initView() {
		Bundle b = getArguments();
		if (b != null) {
			planId = b.getString("planId");
		}
	}

	@Override
	protected void initData() {
		HealthPlanApi.getSubTemplateDetails(new ApiCallback() {
			@Override
			protected void onSuccess(String result, String code, String message) {
				System.out.println(result);
				try {

					planCriteria = new PlanCriteria();
					JSONObject obj = new JSONObject(result);
					// The target text is built from the sportsTimes field; if the field is
					// missing, only the suffix remains.
					planCriteria.target = obj.optString("sportsTimes") + "min" + "每天";
					planCriteria.planId = planId;

					String type = obj.optString("sportsType");
					// sportsType holds JSON text that is parsed a second time into the sport item
					// list.
					planCriteria.sportType = JsonUtils.fromJson(type, new TypeReference<ArrayList<SportItem>>() {
					});

					// Intensity is not read from the response; it always starts as the first of
					// the three labels.
					planCriteria.suggest = "轻柔";

					bindPlanView();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "sports", planId);

		// Runs alongside the detail request, and neither waits for the other.
		HealthPlanApi.getSportsType(new ApiCallback() {
			@Override
			protected void onSuccess(String result, String code, String message) {

				sportItems = JsonUtils.fromJson(result, new TypeReference<ArrayList<SportItem>>() {
				});

				dataReady = true;
			}
		});
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_change_sportplan;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragmentChangeSportPlan_btnSave:

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("planCriteria", planCriteria);
			intent.putExtras(bundle);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();

			break;
		}
	}
}
