/*
 * Edits one review criterion's period type and period value and lets the user pick its review
 * item. initView reads "planCriteria" and "typeCode" from the arguments, and bindCriteria fills
 * the views. The type picker, the item chooser (request 103) and the save button go through
 * onClick. Saving writes periodTypeCode and the parsed number into the criterion, puts it back
 * into the arguments bundle and returns that bundle as the activity result. periodTypeCode is a
 * 1-based index into periodTypeNames, kept as a string.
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
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.healthcenter.healthplan.dialog.OptionListPopup;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;

public class ReviewAlertTimesFragment extends BaseFragment {
    @ViewId(R.id.fragmentTableAlertTimes_llMoudle) private RelativeLayout llMoudle;
    @ViewId(R.id.fragmentTableAlertTimes_tvTypeName) private TextView tvTypeName;
    @ViewId(R.id.fragmentTableAlertTimes_tvTableName) private TextView tvTableName;
    @ViewId(R.id.fragmentTableAlertTimes_tvPeriodType) private TextView tvPeriodType;
    @ViewId(R.id.fragmentTableAlertTimes_etPeriodValue) private EditText etPeriodValue;
    @ViewId(R.id.fragmentTableAlertTimes_btnSave) private Button btnSave;
    private PlanCriteria criteria;

    /**
     * "1", "2" and "3" select periodTypeNames[0..2].
     */
    private String periodTypeCode;
    private String[] periodTypeNames;

    /**
     * Kept because saving writes the updated criterion back into this bundle and returns all of
     * it, typeCode included.
     */
    private Bundle arguments = null;
    private String typeCode;

    @Override protected boolean isHeadBarEnabled() { return false; }
    @Override protected int getContentLayoutId() {
        return R.layout.fragment_table_alerttimes;
    }
    /**
     * Returns the field reparsed as an int string, so "07" becomes "7" and "-3" stays "-3". It
     * returns null when the text is empty, not a number, or outside int range. showError decides
     * whether a toast explains why.
     */
    @Nullable private String readPeriodValue(boolean showError) {
        String value = null;

        String editValue = TextHelper.getTrimmedText(etPeriodValue);
        if (editValue == null) {
            if (showError) {
                ToastUtil.show("预警频率不能为空");
            }
        } else {
            try {
                int ret = Integer.parseInt(editValue);
                value = ret + "";
            } catch (NumberFormatException e) {
                e.printStackTrace();
                if (showError) {
                    ToastUtil.show("预警频率只能是数字");
                }
            }
        }

        return value;
    }

    @Override protected void initView() {
        // 周期类型名称
        periodTypeNames = new String[]{"周", "日", "月"};

        arguments = getArguments();
        if (arguments != null) {
            criteria = (PlanCriteria) arguments.getSerializable("planCriteria");
            typeCode=  arguments.getString("typeCode");
            bindCriteria();
        }
        btnSave.setOnClickListener(this);
        tvPeriodType.setOnClickListener(this);
    }

    @Override protected void initData() {
    }
    /**
     * A null or non-numeric periodType makes parseInt throw, which leaves typeValue at 1 and shows
     * the first name. Otherwise, "2" shows index 1. A parsed value outside 1..3 does not fit the
     * three-name array. The item chooser becomes clickable only once a criterion is bound.
     */
    private void bindCriteria() {
        if (criteria != null) {
            periodTypeCode = criteria.periodType;

            int typeValue = 1;
            try {
                typeValue = Integer.parseInt(periodTypeCode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            tvPeriodType.setText(periodTypeNames[typeValue - 1]);
            etPeriodValue.setText(criteria.periodValue);
            tvTableName.setText(criteria.indicesName);
            tvTypeName.setText("复查项目");
            llMoudle.setOnClickListener(this);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            // 点击复查项目。
            case R.id.fragmentTableAlertTimes_llMoudle:
                Navigator.startChooseModuleReview(getActivity(), this, 103);
                break;
            // 点击预警周期。

            case R.id.fragmentTableAlertTimes_tvPeriodType:
                new OptionListPopup(context, periodTypeNames, tvPeriodType.getWidth()) {
                    @Override
                    public void onItemSelected(int position) {
                        // List position 0 becomes code "1".
                        periodTypeCode = (position + 1) + "";
                        tvPeriodType.setText(periodTypeNames[position]);
                    }
                }.showAsDropDown(tvPeriodType);

            break;
            // 保存并返回结果
            case R.id.fragmentTableAlertTimes_btnSave:
                Intent returnIntent = new Intent();
                // Only with arguments does it validate. An invalid number returns early and keeps
                // the screen open.
                if(arguments != null){
                    String periodValue = readPeriodValue(true);
                    if (periodValue == null) {
                        return;
                    }
                    criteria.periodType = periodTypeCode;
                    criteria.periodValue = periodValue;
                    arguments.putSerializable("planCriteria", criteria);
                }

                returnIntent.putExtras(arguments);
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        // The review item chooser's result supplies the item name and code. The criterion is then
        // rebound so the chosen item shows. If the typed text does not parse, readPeriodValue
        // returns null without a toast and periodValue becomes null.
        if (requestCode == 103) {
            criteria.indicesName = bundle.getString("name");
            criteria.indicesCode = bundle.getString("code");
            // Keeps the type the user picked, or "1" if none was set. The typed value is read
            // before bindCriteria, because bindCriteria rewrites the field from
            // criteria.periodValue.
            criteria.periodType = TextUtils.isEmpty(periodTypeCode) ? "1" : periodTypeCode;
            criteria.periodValue = readPeriodValue(false);
            bindCriteria();
        }
    }
}
