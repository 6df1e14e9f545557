/*
 * Edits one alert rule (a TestWarn) for a health-plan indicator, either a new rule or an existing
 * entry picked from the list passed in the fragment arguments. initView reads the arguments and
 * picks or creates currentWarn, then draws it with bindWarn. It then fetches the sub-indicator
 * list asynchronously to fill in default indicators and the picker choices. Each popup opened from
 * onClick changes currentWarn and symbolType, then calls bindWarn to redraw. saveWarn checks the
 * inputs for the active mode, writes them into currentWarn, appends a new rule to the list,
 * returns the list as the activity result and finishes. A kpiCode of "XY" switches every step to
 * the two-indicator (blood pressure) layout.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.healthcenter.healthplan.dialog.OptionListPopup;
import com.lorletor.doctor.healthcenter.healthplan.pojo.SubKpi;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestWarn;
import com.lorletor.doctor.helper.ApiCallback;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 健康计划指标预警Fragment
 */
public class TestWarnFragment extends BaseFragment {

    //符号高低自定义常量
    private final String symbolHigh = "1";
    /**
     * Together with symbolHigh above, these four strings equal the indexes of symbolOptions,
     * because bindWarn indexes symbolOptions with Integer.parseInt(symbolType) and the symbol
     * popup stores its position as the string. They must stay final fields initialised with
     * literals, because the switch in bindWarn uses them as case labels.
     */
    private final String symbolLow = "2";
    private final String symbolCustom = "3";
    private final String symbolNone = "0";

    //选择符号相关
    @ViewId(R.id.fragmentTestWarn_llChooseSymbol)
    private LinearLayout llChooseSymbol;
    /**
     * The text shown here decides the mode at save time: saveWarn compares this label against
     * symbolOptions and does not check symbolType.
     */
    @ViewId(R.id.fragmentTestWarn_tvChooseSymbol)
    private TextView tvChooseSymbol;
    /**
     * Shows the comparison sign (oneEndSymbol) for high/low mode; tvTwoKpiSymbol does the same for
     * the second indicator.
     */
    @ViewId(R.id.fragmentTestWarn_tvOneKpiSymbol)
    private TextView tvOneKpiSymbol;
    @ViewId(R.id.fragmentTestWarn_tvTwoKpiSymbol)
    private TextView tvTwoKpiSymbol;
    //下拉相关
    @ViewId(R.id.fragmentTestWarn_llPull)
    private LinearLayout llPull;
    @ViewId(R.id.fragmentTestWarn_tvPullText)
    private TextView tvPullText;
    //单双指标相关
    @ViewId(R.id.fragmentTestWarn_llTwoKpi)
    private LinearLayout llTwoKpi;
    /**
     * Becomes a picker only for single-indicator codes, after the sub-indicator list has loaded;
     * for "XY" it stays a plain label.
     */
    @ViewId(R.id.fragmentTestWarn_tvOneKpiName)
    private TextView tvOneKpiName;
    @ViewId(R.id.fragmentTestWarn_tvTwoKpiName)
    private TextView tvTwoKpiName;
    //定义预警相关
    @ViewId(R.id.fragmentTestWarn_llDefine)
    private LinearLayout llDefine;
    @ViewId(R.id.fragmentTestWarn_llDefineTwoKpi)
    private LinearLayout llDefineTwoKpi;
    @ViewId(R.id.fragmentTestWarn_tvDefineOneKpiName)
    private TextView tvDefineOneKpiName;
    @ViewId(R.id.fragmentTestWarn_tvDefineTwoKpiName)
    private TextView tvDefineTwoKpiName;
    /**
     * Threshold input for high/low mode; saveWarn stores it in oneEndValue.
     */
    @ViewId(R.id.fragmentTestWarn_etOneKpiValue)
    private EditText etOneKpiValue;
    @ViewId(R.id.fragmentTestWarn_etTwoKpiValue)
    private EditText etTwoKpiValue;
    //定义预警下拉相关
    @ViewId(R.id.fragmentTestWarn_llDefinePull)
    private LinearLayout llDefinePull;
    @ViewId(R.id.fragmentTestWarn_tvDefinePullText)
    private TextView tvDefinePullText;
    //单双指标高低值相关
    @ViewId(R.id.fragmentTestWarn_etOneKpiMin)
    private EditText etOneKpiMin;
    /**
     * With etOneKpiMin, this is the range input for custom mode, saved as
     * oneBeginValue/oneEndValue; the max must be strictly greater than the min.
     */
    @ViewId(R.id.fragmentTestWarn_etOneKpiMax)
    private EditText etOneKpiMax;
    @ViewId(R.id.fragmentTestWarn_etTwoKpiMin)
    private EditText etTwoKpiMin;
    @ViewId(R.id.fragmentTestWarn_etTwoKpiMax)
    private EditText etTwoKpiMax;

    @ViewId(R.id.fragmentTestWarn_btnSave)
    private Button btnSave;

    //Fragment参数
    private Bundle arguments;

    //选择的符号类型
    private String symbolType;

    //当前预警类
    private TestWarn currentWarn;

    //指标类型预警数据集合
    private ArrayList<TestWarn> warnings;
    //当前调用Activity的指标类型
    private String kpiCode;

    //下拉选项
    private String[] relationOptions;
    //符号选项
    private String[] symbolOptions;
    //当前预警数据所在集合中的索引
    private int childIndex;

    //指标数组
    private String[] kpiNames;
    //指标集合
    private ArrayList<SubKpi> subKpis;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_testwarn;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * Nothing is bound and no listeners are registered when the fragment has no arguments.
     */
    @Override
    protected void initView() {
        arguments = getArguments();

        // The order matters: onClick maps position 0 to "&&" and any other position to "||".
        relationOptions = new String[]{"与", "或"};
        // Position 0 is a placeholder that saveWarn rejects; positions 1–3 match symbolHigh,
        // symbolLow and symbolCustom.
        symbolOptions = new String[]{"请选择", "高值预警", "低值预警", "自定义"};

        if (arguments != null) {
            // -1 means a new rule is being added rather than an existing entry edited.
            childIndex = arguments.getInt("childIndex", -1);
            // saveWarn puts this same list back into the bundle, so an edited entry is changed in
            // place through currentWarn.
            warnings = (ArrayList<TestWarn>) arguments.getSerializable("warnings");
            kpiCode = arguments.getString("kpiCode");

            //索引不为-1  有当前选中
            if (childIndex != -1) {
                //选中的预警bean
                currentWarn = warnings.get(childIndex);
                // A non-empty signsId makes bindWarn skip inferring the symbol type from the
                // values.
                symbolType = currentWarn.signsId;
            } else {
                currentWarn = new TestWarn();
                // A new rule always starts with alertGrade 3.
                currentWarn.alertGrade = new BigDecimal("3");
                // For blood pressure, a new rule is preset with two fixed sub-indicators,
                // diastolic (id 22) and systolic (id 21), so both names appear before the network
                // reply arrives.
                if ("XY".equals(kpiCode)) {
                    currentWarn.oneKpiCode = "SZY";
                    currentWarn.oneKpiName = "舒张压";
                    currentWarn.oneKpiId = new BigDecimal(22);
                    tvOneKpiName.setText(currentWarn.oneKpiName);
                    tvDefineOneKpiName.setText(currentWarn.oneKpiName);
                    currentWarn.twoKpiCode = "SSY";
                    currentWarn.twoKpiName = "收缩压";
                    currentWarn.twoKpiId = new BigDecimal(21);
                    tvTwoKpiName.setText(currentWarn.twoKpiName);
                    tvDefineTwoKpiName.setText(currentWarn.twoKpiName);
                }
            }
            // Drawn once now and redrawn on every later change, so the inputs show the stored
            // values immediately.
            bindWarn(currentWarn);

            // The indicator-name listeners are not set here; the API callback adds them for
            // single-indicator codes only.
            tvChooseSymbol.setOnClickListener(this);
            llPull.setOnClickListener(this);
            llDefinePull.setOnClickListener(this);
            btnSave.setOnClickListener(this);

            //获取当前指标类型的子指标列表
            HealthPlanApi.getSubKpiListByIsWarning(new ApiCallback(context) {
                @Override
                protected void onSuccess(String result, String code, String message) {

                    // If the result is null or empty, kpiNames stays null and the indicator-name
                    // listeners are never set, so the picker can never open without options.
                    subKpis = JsonUtils.fromJson(result, new TypeReference<ArrayList<SubKpi>>() {
                    });
                    if (null != subKpis && !subKpis.isEmpty()) {
                        kpiNames = new String[subKpis.size()];

                        for (int i = 0; i < subKpis.size(); i++) {
                            SubKpi sub = subKpis.get(i);
                            kpiNames[i] = sub.subKpiName;
                        }

                        //血压的指标 判断默认值
                        if (TextUtils.equals("XY", kpiCode)) {
                            // The defaults are applied only when a code is missing and at least
                            // two sub-indicators exist. A new "XY" rule already has both codes
                            // preset, so this mainly fills in an existing rule that lacks one;
                            // subKpis[0] becomes indicator one and subKpis[1] indicator two.
                            if ((TextUtils.isEmpty(currentWarn.oneKpiCode) || TextUtils.isEmpty(currentWarn.twoKpiCode)) && subKpis.size() > 1) {
                                currentWarn.oneKpiCode = subKpis.get(0).subKpiCode;
                                currentWarn.oneKpiName = subKpis.get(0).subKpiName;
                                currentWarn.oneKpiId = new BigDecimal(subKpis.get(0).subKpiId);
                                tvOneKpiName.setText(currentWarn.oneKpiName);
                                tvDefineOneKpiName.setText(currentWarn.oneKpiName);

                                currentWarn.twoKpiCode = subKpis.get(1).subKpiCode;
                                currentWarn.twoKpiName = subKpis.get(1).subKpiName;
                                currentWarn.twoKpiId = new BigDecimal(subKpis.get(1).subKpiId);
                                tvTwoKpiName.setText(currentWarn.twoKpiName);
                                tvDefineTwoKpiName.setText(currentWarn.twoKpiName);
                            }
                        } else { //其他指标
                            // A single-indicator rule without a chosen indicator takes the first
                            // entry; for example, with subKpis [A, B], oneKpiCode becomes A's code
                            // and both name labels show A.
                            if (TextUtils.isEmpty(currentWarn.oneKpiCode)) {
                                currentWarn.oneKpiCode = subKpis.get(0).subKpiCode;
                                currentWarn.oneKpiName = subKpis.get(0).subKpiName;
                                currentWarn.oneKpiId = new BigDecimal(subKpis.get(0).subKpiId);
                                tvOneKpiName.setText(currentWarn.oneKpiName);
                                tvDefineOneKpiName.setText(currentWarn.oneKpiName);
                            }
                            //指标点击事件
                            tvOneKpiName.setOnClickListener(TestWarnFragment.this);
                            tvDefineOneKpiName.setOnClickListener(TestWarnFragment.this);
                        }
                    }
                }
            }, kpiCode);
        }
    }

    /**
     * Every popup handler writes into the shared currentWarn; nothing is saved until btnSave runs
     * saveWarn.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //保存按钮
            case R.id.fragmentTestWarn_btnSave:
                saveWarn();
                break;

            //选择预警符号
            case R.id.fragmentTestWarn_tvChooseSymbol:

                // The popup is as wide as its anchor view.
                new OptionListPopup(context, symbolOptions, tvChooseSymbol.getWidth()) {

                    @Override
                    public void onItemSelected(int position) {
                        tvChooseSymbol.setText(symbolOptions[position]);

                        // The position is stored as a string: choosing 低值预警 (position 2) stores
                        // "2", the same value as symbolLow, which bindWarn relies on.
                        currentWarn.signsId = "" + position;
                        symbolType = currentWarn.signsId;

                        // "请选择" hides both the high/low panel and the custom panel.
                        if (position == 0) {
                            llDefine.setVisibility(View.GONE);
                            llChooseSymbol.setVisibility(View.GONE);
                        } else if (position == 1 || position == 2) {
                            llChooseSymbol.setVisibility(View.VISIBLE);
                            llDefine.setVisibility(View.GONE);

                            if (position == 1) {
                                if ("XY".equals(kpiCode)) {
                                    // High sets the end symbols to ">" and low sets them to "<".
                                    // The begin fields are left alone here, and saveWarn clears
                                    // them for these modes.
                                    currentWarn.oneEndSymbol = ">";
                                    currentWarn.twoEndSymbol = ">";
                                } else {
                                    currentWarn.oneEndSymbol = ">";
                                }
                            } else {
                                if ("XY".equals(kpiCode)) {
                                    currentWarn.oneEndSymbol = "<";
                                    currentWarn.twoEndSymbol = "<";
                                } else {
                                    currentWarn.oneEndSymbol = "<";
                                }
                            }
                            // Redraws so the symbol labels show the new end signs; the custom
                            // branch below only toggles panel visibility and does not call
                            // bindWarn.
                            bindWarn(currentWarn);

                        } else if (position == 3) {
                            llChooseSymbol.setVisibility(View.GONE);
                            llDefine.setVisibility(View.VISIBLE);

                            // Custom mode sets both the begin and end symbols to "<" for each
                            // indicator in use; only the second indicator is skipped for
                            // single-indicator codes.
                            if ("XY".equals(kpiCode)) {
                                currentWarn.oneBeginSymbol = "<";
                                currentWarn.oneEndSymbol = "<";
                                currentWarn.twoBeginSymbol = "<";
                                currentWarn.twoEndSymbol = "<";
                            } else {
                                currentWarn.oneBeginSymbol = "<";
                                currentWarn.oneEndSymbol = "<";
                            }

                        }
                    }
                }.showAsDropDown(tvChooseSymbol);

                break;

            //下拉
            case R.id.fragmentTestWarn_llPull:
                new OptionListPopup(context, relationOptions, llPull.getWidth()) {
                    @Override
                    public void onItemSelected(int position) {
                        // Position 0 (与) becomes "&&" and any other position "||"; bindWarn turns
                        // the value back into the label.
                        if (position == 0) currentWarn.oneTwoRelation = "&&";
                        else currentWarn.oneTwoRelation = "||";

                        bindWarn(currentWarn);
                    }
                }.showAsDropDown(llPull);
                break;

            //choose 指标
            case R.id.fragmentTestWarn_tvOneKpiName:
                new OptionListPopup(context, kpiNames, tvOneKpiName.getWidth()) {
                    @Override
                    public void onItemSelected(int position) {
                        // The position indexes subKpis directly, because kpiNames was built from
                        // subKpis in the same order.
                        SubKpi sub = subKpis.get(position);
                        currentWarn.oneKpiName = sub.subKpiName;
                        currentWarn.oneKpiCode = sub.subKpiCode;
                        currentWarn.oneKpiId = new BigDecimal(sub.subKpiId);

                        bindWarn(currentWarn);
                    }
                }.showAsDropDown(tvOneKpiName, 0, 20);
                break;

            //define指标
            case R.id.fragmentTestWarn_tvDefineOneKpiName:
                // Same choice as the high/low picker: both write the oneKpi fields, so the two
                // name labels stay in sync.
                new OptionListPopup(context, kpiNames, tvDefineOneKpiName.getWidth()) {
                    @Override
                    public void onItemSelected(int position) {
                        SubKpi sub = subKpis.get(position);
                        currentWarn.oneKpiName = sub.subKpiName;
                        currentWarn.oneKpiCode = sub.subKpiCode;
                        currentWarn.oneKpiId = new BigDecimal(sub.subKpiId);

                        bindWarn(currentWarn);

                    }
                }.showAsDropDown(tvDefineOneKpiName, 0, 20);
                break;

            //define 下拉
            case R.id.fragmentTestWarn_llDefinePull:
                // Mirror of the relation picker for the custom panel; both write the same
                // oneTwoRelation.
                new OptionListPopup(context, relationOptions, llDefinePull.getWidth()) {
                    @Override
                    public void onItemSelected(int position) {
                        if (position == 0) currentWarn.oneTwoRelation = "&&";
                        else currentWarn.oneTwoRelation = "||";

                        bindWarn(currentWarn);

                    }
                }.showAsDropDown(llDefinePull);
                break;
        }
    }

    /**
     * 根据符号类型显示
     *
     * @param currentWarn 预警数据
     */
    private void bindWarn(TestWarn currentWarn) {

        //未选择符号类型时，根据预警数据推断
        if (TextUtils.isEmpty(symbolType)) {
            // The type is inferred in this order. A begin value plus a begin symbol means custom.
            // Otherwise an end symbol of ">" or ">=" means high, and any other end symbol (e.g.
            // "<=") means low. Otherwise, if both values are empty, the type is none. If none of
            // these applies, symbolType stays empty and the symbol UI below is left untouched.
            if (!TextUtils.isEmpty(currentWarn.oneBeginValue) && !TextUtils.isEmpty(currentWarn.oneBeginSymbol)) { //自定义
                if (TextUtils.isEmpty(symbolType)) symbolType = symbolCustom;
            } else if (!TextUtils.isEmpty(currentWarn.oneEndSymbol)) { //高值 或 低值
                if (TextUtils.equals(currentWarn.oneEndSymbol, ">") || TextUtils.equals(currentWarn.oneEndSymbol, ">=")) {  //高值
                    if (TextUtils.isEmpty(symbolType)) symbolType = symbolHigh;
                } else { //低值
                    if (TextUtils.isEmpty(symbolType)) symbolType = symbolLow;
                }
            } else if (TextUtils.isEmpty(currentWarn.oneBeginValue) && TextUtils.isEmpty(currentWarn.oneEndValue)) {
                if (TextUtils.isEmpty(symbolType)) symbolType = symbolNone; //请选择
            }
        }

        if (!TextUtils.isEmpty(symbolType)) {
            // Relies on symbolType being "0" to "3"; a signsId outside that range would index
            // outside symbolOptions.
            tvChooseSymbol.setText(symbolOptions[Integer.parseInt(symbolType)]);

            switch (symbolType) {
                case symbolNone: //请选择
                    llChooseSymbol.setVisibility(View.GONE);
                    llDefine.setVisibility(View.GONE);
                    break;
                // High and low share one layout and differ only in the sign text written by the
                // symbol popup.
                case symbolHigh: //高值
                case symbolLow: //低值
                    llDefine.setVisibility(View.GONE);
                    llChooseSymbol.setVisibility(View.VISIBLE);
                    tvOneKpiSymbol.setText(currentWarn.oneEndSymbol);
                    // For single-indicator codes twoEndSymbol is usually unset, but its label sits
                    // in llTwoKpi, which is hidden below.
                    tvTwoKpiSymbol.setText(currentWarn.twoEndSymbol);
                    break;
                case symbolCustom: //自定义
                    llDefine.setVisibility(View.VISIBLE);
                    llChooseSymbol.setVisibility(View.GONE);
                    break;
            }
        }

        // Any kpiCode other than "XY", including null, gets the single-indicator layout with every
        // second-indicator row hidden.
        if (!TextUtils.equals(kpiCode, "XY")) {//单一指标
            llTwoKpi.setVisibility(View.GONE);
            llDefinePull.setVisibility(View.GONE);
            llDefineTwoKpi.setVisibility(View.GONE);

            // oneEndValue fills both the custom max field and the high/low value field; saveWarn
            // reads only the panel matching the chosen symbol.
            etOneKpiMin.setText(currentWarn.oneBeginValue);
            etOneKpiMax.setText(currentWarn.oneEndValue);
            tvDefineOneKpiName.setText(currentWarn.oneKpiName);

            tvOneKpiName.setText(currentWarn.oneKpiName);
            etOneKpiValue.setText(currentWarn.oneEndValue);

        } else {//血压，双指标
            etOneKpiMin.setText(currentWarn.oneBeginValue);
            etOneKpiMax.setText(currentWarn.oneEndValue);

            tvDefineOneKpiName.setText(currentWarn.oneKpiName);

            etTwoKpiMin.setText(currentWarn.twoBeginValue);
            etTwoKpiMax.setText(currentWarn.twoEndValue);
            tvDefineTwoKpiName.setText(currentWarn.twoKpiName);

            // Anything but "||", including an unset relation, shows 与, although oneTwoRelation
            // itself stays unset until a relation is picked.
            if (TextUtils.equals(currentWarn.oneTwoRelation, "||")) {
                tvDefinePullText.setText("或");
                tvPullText.setText("或");
            } else {
                tvDefinePullText.setText("与");
                tvPullText.setText("与");
            }

            tvOneKpiName.setText(currentWarn.oneKpiName);
            tvTwoKpiName.setText(currentWarn.twoKpiName);
            etOneKpiValue.setText(currentWarn.oneEndValue);
            etTwoKpiValue.setText(currentWarn.twoEndValue);

            //无点击效果
            tvOneKpiName.setCompoundDrawables(null, null, null, null);
            tvOneKpiName.setCompoundDrawablePadding(0);

            tvDefineOneKpiName.setCompoundDrawables(null, null, null, null);
            tvDefineOneKpiName.setCompoundDrawablePadding(0);

        }

    }


    //校验输入的预警值，保存后将预警集合返回给Activity
    private void saveWarn() {

        // The checks below repeat for the two layouts; each rejects the placeholder, then checks
        // either the single threshold (high/low) or the min/max range (custom).
        if ("XY".equals(kpiCode)) {

            // This compares the displayed label, not symbolType, so the rule is decided by what
            // the user sees.
            if (symbolOptions[0].equals(tvChooseSymbol.getText().toString())) {
                ToastUtil.show("请选择预警标识");
                return;
            }

            if (symbolOptions[1].equals(tvChooseSymbol.getText().toString())
                    || symbolOptions[2].equals(tvChooseSymbol.getText().toString())) {
                String oneKpiValue = TextHelper.getTrimmedText(etOneKpiValue);
                String twoKpiValue = TextHelper.getTrimmedText(etTwoKpiValue);
                try {
                    // The parses only check the input, and the trimmed strings are what get
                    // stored. Blank input also fails here because parsing an empty string throws
                    // NumberFormatException.
                    Double.parseDouble(oneKpiValue);
                    Double.parseDouble(twoKpiValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.show("预警值只能是实数");
                    return;
                }

                currentWarn.oneEndValue = oneKpiValue;
                currentWarn.twoEndValue = twoKpiValue;
                // Clearing the begin fields makes bindWarn later infer high/low instead of custom,
                // because custom needs a non-empty oneBeginValue and oneBeginSymbol.
                currentWarn.oneBeginSymbol = "";
                currentWarn.oneBeginValue = "";
                currentWarn.twoBeginSymbol = "";
                currentWarn.twoBeginValue = "";
            } else {
                // Reached only for 自定义, since the placeholder and high/low were handled above.
                String oneKpiMin = TextHelper.getTrimmedText(etOneKpiMin);
                String oneKpiMax = TextHelper.getTrimmedText(etOneKpiMax);
                String twoKpiMin = TextHelper.getTrimmedText(etTwoKpiMin);
                String twoKpiMax = TextHelper.getTrimmedText(etTwoKpiMax);
                try {
                    double oneMin = Double.parseDouble(oneKpiMin);
                    double oneMax = Double.parseDouble(oneKpiMax);
                    double twoMin = Double.parseDouble(twoKpiMin);
                    double twoMax = Double.parseDouble(twoKpiMax);
                    // The comparison is strict: min 90 and max 90 is rejected, as is either pair
                    // reversed.
                    if (oneMax <= oneMin || twoMax <= twoMin) {
                        ToastUtil.show("预警最大值必须大于最小值");
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.show("预警值只能是实数");
                    return;
                }

                // The begin/end symbols set by the custom popup are kept unchanged.
                currentWarn.oneBeginValue = oneKpiMin;
                currentWarn.oneEndValue = oneKpiMax;
                currentWarn.twoBeginValue = twoKpiMin;
                currentWarn.twoEndValue = twoKpiMax;
            }

        } else {
            // Same order of checks as the blood-pressure branch, but for indicator one only.
            if (symbolOptions[0].equals(tvChooseSymbol.getText().toString())) {
                ToastUtil.show("请选择预警标识");
                return;
            }
            if (symbolOptions[1].equals(tvChooseSymbol.getText().toString())
                    || symbolOptions[2].equals(tvChooseSymbol.getText().toString())) {
                String oneKpiValue = TextHelper.getTrimmedText(etOneKpiValue);
                try {
                    Double.parseDouble(oneKpiValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.show("预警值只能是实数");
                    return;
                }

                // As in the two-indicator case, the begin fields are cleared so the saved rule
                // reads back as high/low.
                currentWarn.oneEndValue = oneKpiValue;
                currentWarn.oneBeginSymbol = "";
                currentWarn.oneBeginValue = "";
            } else {
                // The custom range for indicator one; for example, min 3.9 and max 6.1 passes and
                // is saved as "3.9"/"6.1".
                String oneKpiMin = TextHelper.getTrimmedText(etOneKpiMin);
                String oneKpiMax = TextHelper.getTrimmedText(etOneKpiMax);
                try {
                    double oneMin = Double.parseDouble(oneKpiMin);
                    double oneMax = Double.parseDouble(oneKpiMax);
                    if (oneMax <= oneMin) {
                        ToastUtil.show("预警最大值必须大于最小值");
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.show("预警值只能是实数");
                    return;
                }

                currentWarn.oneBeginValue = oneKpiMin;
                currentWarn.oneEndValue = oneKpiMax;
            }
        }


        // Only new rules are appended; an edited rule is already in the list as the same object.
        if (childIndex == -1) {
            if (warnings == null) {
                warnings = new ArrayList<>();
            }
            warnings.add(currentWarn);
        }

        // The result carries the original arguments bundle (childIndex, kpiCode) with warnings
        // replaced by the updated list.
        Intent data = new Intent();
        if (arguments != null) {
            arguments.putSerializable("warnings", warnings);
        }

        data.putExtras(arguments);
        // The caller reads the list from the result extras once the activity finishes.
        getActivity().setResult(Activity.RESULT_OK, data);

        getActivity().finish();
    }
}
