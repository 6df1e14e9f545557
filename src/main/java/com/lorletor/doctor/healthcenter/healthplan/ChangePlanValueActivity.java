/*
 * Hosts one editing fragment in the frame layout, chosen by the integer "type" extra, and sets a
 * matching head bar title. initView reads the extras, the type and kpiTitle. initData then builds
 * the fragment, passes it the whole extras bundle as its arguments and adds it. Types 100 to 102
 * and 106 build their titles from kpiTitle, while 103 to 105 get their titles elsewhere.
 */
package com.lorletor.doctor.healthcenter.healthplan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.AlertTimesFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.ChangeSportPlanFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.EditTestFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.ReviewAlertTimesFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.TableAlertTimesFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.TestTargetFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.TestWarnFragment;

/**
 * 计划修改值，分为目标、预警、测量等
 */
public class ChangePlanValueActivity extends BaseActivity {

    /**
     * Holds the whole intent extras so that initData can pass them on to the chosen fragment as
     * its arguments.
     */
    private Bundle extras;
    private int    pageType;
    private String kpiTitle;

    @Override
    protected int getContentLayoutId(){
        return R.layout.framelayout;
    }

    @Override
    protected void initView(){
        extras = getIntent().getExtras();
        // -1 is the fallback when no type is given, and it matches no case in the switch.
        pageType = extras.getInt("type", -1);
        kpiTitle = extras.getString("kpiTitle");
    }

    @Override
    protected boolean isHeadBarEnabled(){
        return true;
    }

    @Override
    protected void initData(){
        BaseFragment fragment = null;
        switch (pageType) {
            // Example: type 100 with kpiTitle "Blood sugar" gives the title "Blood sugar-目标".
            case 100:// 目标
                fragment = new TestTargetFragment();
                fragment.setArguments(extras);
                headBar.setTitle(kpiTitle + "-目标");
                break;
            case 101:// 预警
                fragment = new TestWarnFragment();
                fragment.setArguments(extras);
                headBar.setTitle(kpiTitle + "-预警");
                break;
            case 102:// 测量
                fragment = new AlertTimesFragment();
                fragment.setArguments(extras);
                headBar.setTitle(kpiTitle + "-测量");
                break;
            case 103:// 随访、评估、查房
                fragment = new TableAlertTimesFragment();
                fragment.setArguments(extras);
                // The title depends on the typeCode extra: only "survey", "assessment" and "wards"
                // set one; any other or empty code leaves the head bar title unset here.
                String typeCode = extras.getString("typeCode");
                if (!TextUtils.isEmpty(typeCode)) {
                    switch (typeCode) {
                        case "survey":
                            headBar.setTitle("随访设置");
                            break;
                        case "assessment":
                            headBar.setTitle("评估设置");
                            break;
                        case "wards":
                            headBar.setTitle("查房设置");
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 104:// 运动调整

                // The title comes from the "name" extra instead of kpiTitle.
                headBar.setTitle(extras.getString("name"));
                fragment = new ChangeSportPlanFragment();
                fragment.setArguments(extras);
                break;
            case 105:// 复查设置
                fragment = new ReviewAlertTimesFragment();
                fragment.setArguments(extras);
                headBar.setTitle("复查设置");
                break;
            case 106:// 检测编辑
                fragment = new EditTestFragment();
                fragment.setArguments(extras);
                // Uses kpiTitle alone, with no suffix.
                headBar.setTitle(kpiTitle);
                break;
            default:
                break;
        }

        addFragment(fragment, R.id.frameLayout);
    }

    @Override
    public void onClick(View v){

    }
}
