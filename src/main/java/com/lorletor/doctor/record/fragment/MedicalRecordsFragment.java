/*
 * Shows a patient's electronic record as a row of radio tabs over one page container, loading the
 * chosen tab's page into it. initData reads patientId from the arguments, attaches the tab
 * listener, then requests the title list. Whichever callback returns checks a tab. That check
 * drives onRecordTypeSelected, which builds the page's arguments and passes the page to
 * showFragment for a replace transaction. The server list only decides whether the diary tab
 * (rb_xcrj) is shown and opened first; every other outcome opens the data tab.
 */
package com.lorletor.doctor.record.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.record.bean.RecordTitleBean;
import com.lorletor.doctor.wardRound.fragment.RoundsFragment;
import com.lorletor.doctor.workbench.fragment.PrescribleListFragment;

import java.util.ArrayList;

/**
 * 电子病历
 */
public class MedicalRecordsFragment extends BaseFragment {
    /**
     * 电子病历顶部按钮
     */
    @ViewId(R.id.rb_xcrj)
    private RadioButton rb_xcrj;
    /**
     * 电子病历顶部导航条
     */
    @ViewId(R.id.rg_record)
    private RadioGroup rg_record;
    /**
     * 电子病历顶部按钮
     */
    private ArrayList<RecordTitleBean> recordTitles = new ArrayList<RecordTitleBean>();
    /**
     * Read from the "patientId" argument in initData and null when no arguments were passed. It
     * keys the title request and is handed to every child page, as "userId" and for some pages
     * under a second key.
     */
    private String patientId;
    /**
     * Set in initView from getFragmentManager(), so pages are placed through the manager this
     * fragment belongs to, not its child manager.
     */
    private FragmentManager fragmentManager;
    /**
     * Last page committed by showFragment; left unchanged when the commit is skipped or throws.
     */
    private Fragment currentFragment;
    /**
     * Life, follow-up, rounds, assess, data, diary and inquiry pages get a new instance on every
     * selection. Only the three history pages and the prescription list are built once and reused
     * while this fragment lives.
     */
    private Fragment lifeFragment;// 生活
    private Fragment outpatientHistoryFragment;//门诊病史
    private Fragment inpatientHistoryFragment;//住院病史
    private Fragment examHistoryFragment;//体检报告
    private Fragment followUpFragment;//随访记录
    private Fragment roundsFragment;// 查房
    private Fragment assessFragment;//评估
    private Fragment dataFragment;//数据
    private Fragment xcrjFragment;//哮喘日记
    private FollowUpFragment inquiryFragment; // 问诊
    private PrescribleListFragment prescribleListFragment;//药物处方

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        fragmentManager = getFragmentManager();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            patientId = bundle.getString("patientId");
        }


        // The listener must be attached before loadRecordTitles runs. The first page is only shown
        // through the check() call made when the title request returns.
        rg_record.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onRecordTypeSelected(checkedId);
            }
        });
        loadRecordTitles();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 顶部导航标题
     */
    private void loadRecordTitles() {
        // Both callbacks end in rg_record.check(). RadioGroup notifies its listener only when the
        // checked id actually changes, so that call is what puts the first page on screen.
        ApiRequests.getExtRecordTitle(new LoadingCallback(context) {
            @Override
            public void onError(String data, String status) {
                // A failed request hides the diary tab and falls back to the data tab, so the
                // container still gets a page.
                rb_xcrj.setVisibility(View.GONE);
                rg_record.check(R.id.rb_data);
            }

            @Override
            public void onSuccess(String data, String status, String successCode) {
                // The parsed list replaces recordTitles; a null result takes the same path as an
                // empty list below.
                recordTitles = JsonUtils.fromJson(data, new TypeReference<ArrayList<RecordTitleBean>>() {
                });
                // Only an entry with code XCRJ has an effect. If the list has entries but none
                // with that code, the diary tab is hidden and the data tab opens.
                if (recordTitles != null && recordTitles.size() > 0) {
                    for (int i = 0; i < recordTitles.size(); i++) {
                        RecordTitleBean bean = recordTitles.get(i);
                        switch (bean.code) {
                            case "XCRJ":
                                // Example: an entry {code XCRJ, isShow Y} shows and selects the
                                // diary tab, while isShow N, any other value or null hides it and
                                // selects the data tab. With several XCRJ entries each is applied
                                // in turn, and the last one decides the final tab.
                                if ("Y".equals(bean.isShow)) {
                                    rb_xcrj.setVisibility(View.VISIBLE);
                                    rg_record.check(R.id.rb_xcrj);
                                } else {
                                    rb_xcrj.setVisibility(View.GONE);
                                    rg_record.check(R.id.rb_data);
                                }
                                break;
                        }
                    }
                    if (rg_record.getCheckedRadioButtonId() == -1) {
                        rb_xcrj.setVisibility(View.GONE);
                        rg_record.check(R.id.rb_data);
                    }
                } else {
                    rb_xcrj.setVisibility(View.GONE);
                    rg_record.check(R.id.rb_data);
                }
            }
        }, patientId);
    }


    /**
     * Maps the checked tab id to its page. One bundle with patientId under "userId" is built per
     * call and used by whichever branch runs; an id not listed does nothing. Each branch first
     * logs an ActionStats event named after the tab.
     */
    private void onRecordTypeSelected(int checkedId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", patientId);
        switch (checkedId) {
            case R.id.rb_life:// 生活
                ActionStats.collectEvent("1", "患者_电子病历_生活记录");
                lifeFragment = new LifeFragment();
                lifeFragment.setArguments(bundle);
                showFragment(lifeFragment, R.id.fragment_record_page);
                break;
            case R.id.rb_info:// 入院
                ActionStats.collectEvent("1", "患者_电子病历_住院记录");
                // The three history pages share one class and differ only by "type": 2 here, 1 for
                // outpatient, 3 for exam. The type is written only when the instance is first
                // built, so later selections show the same instance with its original arguments.
                if (inpatientHistoryFragment == null) {
                    inpatientHistoryFragment = new HealthHistoryFragment();
                    bundle.putString("type", "2");
                    inpatientHistoryFragment.setArguments(bundle);
                }
                showFragment(inpatientHistoryFragment, R.id.fragment_record_page);
                break;
            case R.id.rb_health_history:// 门诊
                ActionStats.collectEvent("1", "患者_电子病历_门诊记录");
                if (outpatientHistoryFragment == null) {
                    outpatientHistoryFragment = new HealthHistoryFragment();
                    bundle.putString("type", "1");
                    outpatientHistoryFragment.setArguments(bundle);
                }
                showFragment(outpatientHistoryFragment, R.id.fragment_record_page);
                break;
            case R.id.rb_testbody_history: //体检
                ActionStats.collectEvent("1", "患者_电子病历_体检记录");
                if (examHistoryFragment == null) {
                    examHistoryFragment = new HealthHistoryFragment();
                    bundle.putString("type", "3");
                    examHistoryFragment.setArguments(bundle);
                }
                showFragment(examHistoryFragment, R.id.fragment_record_page);
                break;
            case R.id.rb_follow_up: //随访
                ActionStats.collectEvent("1", "患者_电子病历_随访记录");
                // Follow-up and inquiry both use FollowUpFragment and are told apart by
                // "surveyType": 1 here, 4 for inquiry.
                followUpFragment = new FollowUpFragment();
                bundle.putString("surveyType", "1");
                followUpFragment.setArguments(bundle);
                showFragment(followUpFragment, R.id.fragment_record_page);
                break;
            case R.id.rb_rounds: //查房
                ActionStats.collectEvent("1", "患者_电子病历_查房记录");
                roundsFragment = new RoundsFragment();
                // Rounds and assess also read the id under "patientId", so their bundle carries
                // the same value under both keys.
                bundle.putString("patientId", patientId);
                roundsFragment.setArguments(bundle);
                showFragment(roundsFragment, R.id.fragment_record_page);
                break;
            case R.id.rb_assess://评估
                ActionStats.collectEvent("1", "患者_电子病历_评估记录");
                assessFragment = new AssessFragment();
                bundle.putString("patientId", patientId);
                assessFragment.setArguments(bundle);
                showFragment(assessFragment, R.id.fragment_record_page);
                break;
            case R.id.rb_data: //数据
                ActionStats.collectEvent("1", "患者_电子病历_监测记录");
                dataFragment = new DataFragmentH5();
                dataFragment.setArguments(bundle);
                showFragment(dataFragment, R.id.fragment_record_page);
                break;
            case R.id.rb_xcrj:
                ActionStats.collectEvent("1", "患者_电子病历_哮喘日记");
                xcrjFragment = new XcrjFragment();
                xcrjFragment.setArguments(bundle);
                showFragment(xcrjFragment, R.id.fragment_record_page);
                break;
            case R.id.rb_wenZhen: //问诊
                ActionStats.collectEvent("1", "患者_电子病历_问诊记录");
                inquiryFragment = new FollowUpFragment();
                bundle.putString("surveyType", "4");
                inquiryFragment.setArguments(bundle);
                showFragment(inquiryFragment, R.id.fragment_record_page);
                break;
            case R.id.rb_prescrible: //药物处方
                ActionStats.collectEvent("1", "患者_电子病历_药物处方");
                if (prescribleListFragment == null) {
                    prescribleListFragment = new PrescribleListFragment();
                    // The prescription list gets its own bundle with the id under "patientUserId"
                    // only, built once together with the cached instance.
                    Bundle b = new Bundle();
                    b.putString("patientUserId", patientId);
                    prescribleListFragment.setArguments(b);
                }
                showFragment(prescribleListFragment, R.id.fragment_record_page);
                break;
        }
    }

    private void showFragment(Fragment fragment, int resId) {
        // After the host has saved its state, a commit would throw IllegalStateException. The
        // selection is dropped: the tab stays checked but the old page remains.
        if (isStateSaved()) {
            return;
        }
        // Any other failure from the transaction is printed and swallowed, and currentFragment
        // keeps pointing at the previous page.
        try {
            fragmentManager.beginTransaction().replace(resId, fragment).commit();
            currentFragment = fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
