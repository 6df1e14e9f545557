/*
 * Picks the template chooser fragment for a plan type and shows it in the frame layout. initView
 * decides by priority: a non-empty "kpiCode" extra wins, then the "chooseSubPlan" flag, then the
 * "typeCode" extra, and the chosen fragment is kept in contentFragment. typeCode is kept as a
 * field so that the head bar's right button acts only for the advice types.
 */
package com.lorletor.doctor.healthcenter.healthplan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.healthplan.fragment.ChooseAdviceFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.ChooseHealthPlanFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.ChooseReviewItemFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.ChooseTablesFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.ChooseTestItemPlanFragment;

/**
 * 类型公共模块选择界面
 */
public class ChooseMoudleActivity extends BaseActivity {

    /**
     * Stays "healthy" when the intent has no extras or no typeCode.
     */
    private String typeCode = "healthy";
    private BaseFragment contentFragment = null;

    @Override
    protected int getContentLayoutId(){
        return R.layout.framelayout;
    }

    @Override
    protected void initView(){
        headBar.setTitle("请选择模板");
        Bundle extras = getIntent().getExtras();
        // With no extras, no fragment is chosen and none is added.
        if (extras != null) {
            typeCode = extras.getString("typeCode", "healthy");
            boolean chooseSubPlan = extras.getBoolean("chooseSubPlan", false);
            String kpiCode = extras.getString("kpiCode", "");
            if(!TextUtils.isEmpty(kpiCode)){ // 根据检测指标编码筛选计划
                contentFragment = new ChooseTestItemPlanFragment();
                // This fragment gets a fresh bundle holding only kpiCode, not the rest of the
                // extras.
                Bundle bundle = new Bundle();
                bundle.putString("kpiCode", kpiCode);
                contentFragment.setArguments(bundle);
            }else if (chooseSubPlan) {
                contentFragment = new ChooseHealthPlanFragment();
                contentFragment.setArguments(extras);
            } else {
                switch (typeCode) {
                    case "healthy":
                    case "sports":// 健康计划、运动 选择大模板
                        contentFragment = new ChooseHealthPlanFragment();
                        contentFragment.setArguments(extras);
                        break;
                    case "assessment":
                    case "wards":
                    case "survey":// 评估、查房、随访，选择各自对应的表单
                        contentFragment = new ChooseTablesFragment();
                        contentFragment.setArguments(extras);
                        break;
                    case "nutrition":
                    // The advice types are the only ones that retitle the head bar and show the
                    // "新建" right button that onHeadRightClick responds to.
                    case "live": {// 营养食疗，日常护理 选择各自的常用建议
                        headBar.setTitle("选择常用建议");
                        contentFragment = new ChooseAdviceFragment();
                        contentFragment.setArguments(extras);
                        headBar.setRightTextView("新建");
                        break;
                    }

                    case "review":// 复查
                        // Unlike the other branches, the review chooser gets no arguments.
                        contentFragment = new ChooseReviewItemFragment();
                        break;

                    case "mentality":
                        break;

                    case "medicine":// 用药
                        break;

                    default:
                        break;
                }
            }

            addFragment(contentFragment, R.id.frameLayout);
        }

    }

    @Override
    protected boolean isHeadBarEnabled(){
        return true;
    }

    @Override
    protected void initData(){

    }

    @Override
    public void onClick(View v)
    {}

    @Override
    protected void onHeadRightClick(){
        // The right button acts only for the two advice types, and a click does nothing for the
        // others. It opens the advice editor from contentFragment with position -1, an empty
        // string and request code 101.
        if (TextUtils.equals(typeCode, "nutrition")
                || TextUtils.equals(typeCode, "live")) {// 营养食疗、日常护理
            Navigator.startAdviceWithPosition(currentActivity, contentFragment, "TJJY", -1, "", "添加建议",
                    101);
        }
    }
}
