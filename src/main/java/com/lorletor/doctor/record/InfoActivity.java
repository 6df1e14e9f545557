/*
 * Shows a titled user-detail screen by placing a single InfoFragment in the fl_survey container,
 * with the launching intent's targetId passed on under the key userId. All setup happens in
 * initView; initData and onClick do nothing.
 */
package com.lorletor.doctor.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.record.fragment.InfoFragment;

public class InfoActivity extends BaseActivity {

    private Fragment currentFragment;
    private String targetId;

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_survey;
    }

    @Override
    protected void initView() {
        headBar.setTitle("用户详情");
        targetId = getIntent().getStringExtra("targetId");
        // fragmentManager is an inherited field, assigned here before its first use.
        fragmentManager = getSupportFragmentManager();
        currentFragment = new InfoFragment();
        Bundle bundle = new Bundle();
        // The fragment reads the id under userId, not targetId.
        bundle.putString("userId", targetId);
        currentFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.fl_survey, currentFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {

    }
}
