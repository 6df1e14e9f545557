package com.lorletor.doctor.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.helper.LogUploader;
import com.lorletor.doctor.patient.fragment.PatientFragment;
import com.lorletor.doctor.synergy.fragment.SynergyFragment;
import com.lorletor.doctor.tool.fragment.ToolFragment;
import com.lorletor.doctor.workbench.fragment.WorkFragment2;
import com.ixrelor.imkit.manager.IMMessageManager;

/**
 * 主页: the main tabs 工作台, 患者, 工作组, 工具. The intent's "page" picks the tab shown.
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private static final int[] TAB_IDS = {R.id.main_tab_work, R.id.main_tab_patient, R.id.main_tab_synergy, R.id.main_tab_tool};

    @ViewId(R.id.main_tabs)
    private RadioGroup tabs;
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        // The IM log goes to the server at most once a week.
        LogUploader.uploadLogIfNeeded();
        // The IM user is the business user (uid = userId), logged in to the IM server with each start of the main screen.
        IMMessageManager.getInstance().login(UserSession.getUserInfo().user.userId + "", "doctor");
    }

    @Override
    protected void initView() {
        tabs.setOnCheckedChangeListener(this);
        tabs.check(TAB_IDS[getIntent().getIntExtra("page", 0)]);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        tabs.check(TAB_IDS[intent.getIntExtra("page", 0)]);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                if (fragments[i] == null) {
                    fragments[i] = createTab(i);
                    transaction.add(R.id.main_container, fragments[i]);
                } else {
                    transaction.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new WorkFragment2();
            case 1:
                return new PatientFragment();
            case 2:
                return new SynergyFragment();
            default:
                return new ToolFragment();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
