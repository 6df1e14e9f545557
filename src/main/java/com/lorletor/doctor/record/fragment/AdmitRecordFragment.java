/*
 * Hosts the three tabs of an admission record in one container. A RadioGroup picks which child
 * fragment fills fl_fragment. initView reads the admission id, creation date and target id from
 * the arguments. It then hands them to each new child through a fresh Bundle, so the children
 * share no objects with this fragment. Each tab switch builds a new child and replaces the old one
 * rather than reusing an instance. The illness-history child is shown at once when the view is
 * built.
 */
package com.lorletor.doctor.record.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;

/**
 * @类描述：住院病历
 */
public class AdmitRecordFragment extends BaseFragment {
    @ViewId(R.id.rg_admit_record)
    private RadioGroup rgAdmitRecord;

    private FragmentManager fragmentManager;
    private Fragment currentFragment;

    private String admissionId;
    private String createDate;
    private String targetId;


    @Override
    protected void initView() {
        // The child manager scopes the tab fragments to this fragment, so they are removed along
        // with it.
        fragmentManager = getChildFragmentManager();

        // If getArguments() returns null, the three ids stay null, and each child fragment is still given
        // them as null values.
        if (getArguments() != null) {
            admissionId = getArguments().getString("ADMISSION_ID");
            createDate = getArguments().getString("CREATE_DATE");
            targetId = getArguments().getString("targetId");
        }

        // 设置RadioGroup监听器
        rgAdmitRecord
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        Bundle bundle;
                        // A checked id not listed here falls to default and leaves the current
                        // child in place.
                        switch (checkedId) {
                            case R.id.rb_ill_history:
                                currentFragment = new IllHistoryFragment();
                                bundle = new Bundle();
                                bundle.putString("ADMISSION_ID", admissionId);
                                bundle.putString("CREATE_DATE", createDate);
                                bundle.putString("targetId", targetId);
                                currentFragment.setArguments(bundle);

                                // commitAllowingStateLoss lets the switch go through even after
                                // the host has saved its state, instead of throwing.
                                fragmentManager.beginTransaction()
                                        .replace(R.id.fl_fragment, currentFragment).commitAllowingStateLoss();
                                break;
                            case R.id.rb_health_checkup:
                                // This tab is given only the admission id; the creation date and
                                // target id are not passed to it.
                                currentFragment = new HealthCheckUpFragment();
                                bundle = new Bundle();
                                bundle.putString("ADMISSION_ID", admissionId);
                                currentFragment.setArguments(bundle);

                                fragmentManager.beginTransaction()
                                        .replace(R.id.fl_fragment, currentFragment).commitAllowingStateLoss();
                                break;
                            case R.id.rb_assist_checkup:
                                currentFragment = new AssistCheckupFragment();
                                bundle = new Bundle();
                                bundle.putString("ADMISSION_ID", admissionId);
                                bundle.putString("CREATE_DATE", createDate);
                                bundle.putString("targetId", targetId);
                                currentFragment.setArguments(bundle);

                                fragmentManager.beginTransaction()
                                        .replace(R.id.fl_fragment, currentFragment).commitAllowingStateLoss();

                                break;
                            default:
                                break;
                        }
                    }
                });
        // The default child is placed directly and no radio button is checked here, so the
        // listener above does not run for it; which button looks selected comes from the layout.
        currentFragment = new IllHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ADMISSION_ID", admissionId);
        bundle.putString("CREATE_DATE", createDate);
        bundle.putString("targetId", targetId);
        currentFragment.setArguments(bundle);

        // Both this call and every tab switch target fl_fragment, so only one child is ever
        // attached there at a time.
        fragmentManager.beginTransaction().replace(R.id.fl_fragment, currentFragment).commitAllowingStateLoss();


    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_admit_record;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        // The hosting screen supplies any header, so this fragment turns off its own head bar.
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
