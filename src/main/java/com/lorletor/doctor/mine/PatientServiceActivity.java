/*
 * Hosts two tabs of the user's services, switching a single container between a service list
 * fragment and a purchase-records fragment. initData first adds the list fragment under a tag. The
 * radio group's listener then creates each fragment on its first selection and reuses it
 * afterwards, logging each tab use with the current time through ActionStats.
 */
package com.lorletor.doctor.mine;

import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.mine.fragment.BuyServicesFragment;
import com.lorletor.doctor.mine.fragment.ServiceListFragment;

/**
 * 我的服务界面
 */
public class PatientServiceActivity extends BaseActivity {
    @ViewId(R.id.rg_serviceType)
    private RadioGroup rgServiceType;
    /**
     * Created once and reused across tab switches.
     */
    private ServiceListFragment serviceListFragment;
    private BuyServicesFragment buyServicesFragment;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_services;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    public void initData() {
        // The title and all setup live in initData, since initView is empty.
        headBar.setTitle(getString(R.string.title_service));

        if (serviceListFragment == null) {
            serviceListFragment = new ServiceListFragment();
        }
        // Only this first add passes a tag; the tab switches call the two-argument addFragment.
        addFragment(serviceListFragment, R.id.fl_mineServices, "serviceFragment");
        rgServiceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_myProServices:
                        // Each tab selection is reported with its own label before the fragment is
                        // shown.
                        ActionStats.reportFunctionUse("我的服务_服务套餐", DateUtils2.now());
                        if (serviceListFragment == null) {
                            serviceListFragment = new ServiceListFragment();
                        }
                        addFragment(serviceListFragment, R.id.fl_mineServices);
                        break;
                    case R.id.rb_buyServices:
                        ActionStats.reportFunctionUse("我的服务_订购记录", DateUtils2.now());
                        if (buyServicesFragment == null) {
                            buyServicesFragment = new BuyServicesFragment();
                        }
                        addFragment(buyServicesFragment, R.id.fl_mineServices);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
