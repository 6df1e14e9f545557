/*
 * Edits how often a plan criterion raises an alert. Arguments supply the criterion and a table
 * type code, and the screen shows the table type, the chosen table, the period value and the
 * period type. Tapping the table row opens a chooser that returns on request code 100;
 * onActivityResult merges that choice into planCriteria and rebinds the views. The period type
 * comes from a popup and is held in periodTypeCode until save. Save checks the value, writes both
 * fields back into the argument bundle, returns it as the activity result and finishes.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.healthplan.dialog.OptionListPopup;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;

public class TableAlertTimesFragment extends BaseFragment {
	@ViewId(R.id.fragmentTableAlertTimes_tvTypeName)
	private TextView tvTypeName;
	@ViewId(R.id.fragmentTableAlertTimes_tvTableName)
	private TextView tvTableName;
	@ViewId(R.id.fragmentTableAlertTimes_etPeriodValue)
	private EditText etPeriodValue;
	@ViewId(R.id.fragmentTableAlertTimes_tvPeriodType)
	private TextView tvPeriodType;
	@ViewId(R.id.fragmentTableAlertTimes_btnSave)
	private Button btnSave;
	@ViewId(R.id.fragmentTableAlertTimes_llMoudle)
	private RelativeLayout llMoudle;

	private String[] periodTypeNames;
	private String typeCode, periodTypeCode;
	private PlanCriteria planCriteria;
	private Bundle args;

	/**
	 * Parses the trimmed text as an int and returns its decimal string, so "007" becomes "7". It
	 * returns null when the helper gives null or parsing fails, and showError decides whether a
	 * toast says which case happened.
	 */
	@Nullable
	private String readPeriodValue(boolean showError) {
		String value = null;
		String periodValue = TextHelper.getTrimmedText(etPeriodValue);
		if (periodValue == null) {
			if (showError) {
				ToastUtils.show("预警频率不能为空");
			}
		} else {
			int tmp;
			try {
				tmp = Integer.parseInt(periodValue);
				value = tmp + "";
			} catch (NumberFormatException e) {
				e.printStackTrace();
				if (showError) {
					ToastUtils.show("预警频率只能是数字");
				}
			}
		}
		return value;
	}

	/**
	 * Copies planCriteria into the views and seeds periodTypeCode from it. It does nothing when
	 * planCriteria is null. A period type code that does not parse falls back to 1, which shows
	 * the first name.
	 */
	private void bindCriteria() {
		if (planCriteria != null) {
			periodTypeCode = planCriteria.periodType;
			int tmp;
			try {
				tmp = Integer.parseInt(periodTypeCode);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				tmp = 1;
			}
			// period type codes are 1-based indexes into periodTypeNames
			tvPeriodType.setText(periodTypeNames[tmp - 1]);
			etPeriodValue.setText(planCriteria.periodValue);
			tvTableName.setText(planCriteria.surveyMoudleName);

			// Any other typeCode leaves the type label as laid out.
			switch (typeCode) {
				case "survey":
					tvTypeName.setText("随访表");
					break;
				case "assessment":
					tvTypeName.setText("评估表");
					break;
				case "wards":
					tvTypeName.setText("查房表");
					break;
			}
			// The table row becomes clickable only here, so without a criterion in the arguments
			// it never opens the chooser.
			llMoudle.setOnClickListener(this);
		}
	}

	@Override
	protected void initView() {
		// Must be set before bindCriteria runs, because bindCriteria indexes this array.
		periodTypeNames = new String[]{"周", "日", "月"};
		args = getArguments();
		if (args != null) {
			planCriteria = (PlanCriteria) args.getSerializable("planCriteria");
			typeCode = args.getString("typeCode");
			bindCriteria();
		}

		btnSave.setOnClickListener(this);
		tvPeriodType.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_table_alerttimes;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle extras = data.getExtras();
			// 100 is the request code passed to startChooseModuleForResult in onClick.
			if (requestCode == 100) {
				planCriteria.surveyMoudleName = extras
						.getString("name");
				planCriteria.surveyMoudleId = extras.getString("id");
				// Keeps any popup choice, or "1" when none was made, so the rebind below shows it.
				planCriteria.periodType = TextUtils.isEmpty(periodTypeCode) ? "1" : periodTypeCode;
				// Read the typed value before bindCriteria rewrites the field from planCriteria;
				// otherwise the edit would be lost. An invalid entry becomes null and clears the
				// field.
				planCriteria.periodValue = readPeriodValue(false);
				bindCriteria();
			}
		}
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fragmentTableAlertTimes_llMoudle:
				Navigator.startChooseModuleForResult(getActivity(), this, typeCode, 100);
				break;
			case R.id.fragmentTableAlertTimes_tvPeriodType:
				// The popup is sized to the period type view's current width.
				OptionListPopup popup = new OptionListPopup(context, periodTypeNames, tvPeriodType.getWidth()) {
					@Override
					public void onItemSelected(int position) {
						// Stored 1-based to match the codes parsed in bindCriteria: position 2
						// gives "3", which shows 月.
						periodTypeCode = (position + 1) + "";
						tvPeriodType.setText(periodTypeNames[position]);
					}
				};
				popup.showAsDropDown(tvPeriodType);
				break;
			case R.id.fragmentTableAlertTimes_btnSave:
				Intent intent = new Intent();
				if (args != null) {
					// An empty or non-numeric value shows a toast and returns, leaving the screen
					// open.
					String periodValue = readPeriodValue(true);
					if (periodValue == null) {
						return;
					}
					// Holds the code from the popup or, without a popup choice, the one
					// bindCriteria read.
					planCriteria.periodType = periodTypeCode;
					planCriteria.periodValue = periodValue;
					args.putSerializable("planCriteria", planCriteria);
				}
				// The caller gets back the same argument bundle, now carrying the updated
				// criterion.
				intent.putExtras(args);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				break;
		}
	}
}
