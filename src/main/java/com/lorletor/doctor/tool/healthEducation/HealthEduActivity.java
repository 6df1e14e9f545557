/*
 * Builds a tabbed list of health news categories: initData fetches the categories, creates one
 * HealthNewsListFragment per category with its classProgramTypeId as the type argument, and passes
 * the categories to RadioGroupScrollView as tabs sized from the screen width. Selecting a tab
 * shows the fragment at the same index, and the first fragment is shown once the tabs are set.
 */
package com.lorletor.doctor.tool.healthEducation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.tool.fragment.HealthNewsListFragment;
import com.lorletor.doctor.tool.model.HealthCategoryBean;
import com.lorletor.doctor.widget.RadioGroupScrollView;

import java.util.ArrayList;
import java.util.LinkedList;

public class HealthEduActivity extends BaseActivity {
    @ViewId(R.id.radio_scrollview)
    private RadioGroupScrollView radioGroupScrollView;

    private LinkedList<HealthNewsListFragment> fragments;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_health_edu;
    }

    @Override
    protected void initView() {
        headBar.setTitle("健康课堂");
        headBar.setRightImageView(R.drawable.ic_search_white);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        // The width is read before the request and held final so the anonymous callback can
        // capture it for tab sizing.
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的宽度
        final int width = dm.widthPixels;

        DoctorServiceRequests.findClassTypeList(new ApiCallback() {

            @Override
            protected void onSuccess(String rspData, String resultCode, String resultMsg) {

                // If parsing yields null, no tabs or fragments are created.
                ArrayList<HealthCategoryBean> list = JsonUtils.fromJson(rspData, new TypeReference<ArrayList<HealthCategoryBean>>() {
                });

                if (list != null) {
                    // fragments is only assigned here, so it stays null until the first response
                    // with a list.
                    fragments = new LinkedList<HealthNewsListFragment>();
                    for (HealthCategoryBean tagsBean : list) {
                        HealthNewsListFragment fragment = new HealthNewsListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", tagsBean.classProgramTypeId);
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                    }
                    radioGroupScrollView.setTabs(width, list, new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup i, int j) {
                            //i为当前选择的RadioGroup，j为选定的RadioButton的id
                            int currentIndex = i.indexOfChild((RadioButton) i.findViewById(i.getCheckedRadioButtonId()));

                            //通过现在的RadioGroup就可以招到现在选择的RadioButton
                            Fragment fragment = fragments.get(currentIndex);

                            addFragment(fragment, R.id.fragment);
                        }
                    });
                    if (!fragments.isEmpty()) {
                        // With an empty category list no fragment is shown.
                        HealthNewsListFragment news = fragments.getFirst();
                        addFragment(news, R.id.fragment);
                    }
                }
            }
        }, "Y");
    }

    @Override
    public void onClick(View v) {

    }

}
