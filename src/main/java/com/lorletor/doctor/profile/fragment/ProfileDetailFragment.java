/*
 * Shows one assessment report as child fragments swapped inside a single container: an editable
 * assessment form, or web pages whose URLs are built from the report id and template id. initView
 * reads the arguments, picks the first page from the view-only flag, and wires the radio group so
 * each button loads its page. showAssessment creates the form fragment once and reuses it, while
 * loadWebView builds a new web fragment on every call and removes the one before it. Both paths go
 * through switchFragment, which hides the fragment in currentFragment and shows the new one, so
 * that field always tracks what is visible.
 */
package com.lorletor.doctor.profile.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.base.WebViewFragment;
import com.lorletor.doctor.common.util.ApiConfig;

/**
 * 档案详情
 */
public class ProfileDetailFragment extends BaseFragment {

    /**
     * 建档
     */
    private AssessmentFragment assessmentFragment;
    /**
     * 网页
     */
    private WebViewFragment webViewFragment;
    /**
     * 当前界面
     */
    private BaseFragment currentFragment;
    /**
     * 模板id
     */
    private String templateId;
    /**
     * 档案id
     */
    private String assessmentReportId;
    /**
     * 是否初始档
     */
    private boolean initReport;
    /**
     * 是否只能查看
     */
    private boolean onlyView;
    /**
     * 切换类型
     */
    @ViewId(R.id.FragmentProfileDetail_rg_types)
    private RadioGroup rgTypes;

    @Override
    protected void initView() {
        // With no arguments the ids stay null and both flags stay false, so the assessment path
        // runs and the form gets a null bundle.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            templateId = bundle.getString("templateId");
            assessmentReportId = bundle.getString("assessmentReportId");
            initReport = bundle.getBoolean("initReport");
            onlyView = bundle.getBoolean("onlyView");
        }
        // View-only reports open on the web view of the report, not on the editable form.
        if (onlyView) {
            loadWebView(ApiConfig.ASSESSMENT_VIEW_URL + "assessmentReportId=" + assessmentReportId);
        }else{
            showAssessment(bundle);
        }

        // Every check change replaces the visible child; the web buttons each make a new fragment,
        // so the page reloads on every selection.
        rgTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.FragmentProfileDetail_rb_assessment:
                        // Same choice as the first page, so the assessment button behaves the same
                        // as the initial load.
                        if(onlyView){
                            String url = ApiConfig.ASSESSMENT_VIEW_URL + "assessmentReportId=" + assessmentReportId;
                            loadWebView(url);
                        }else{
                            showAssessment(bundle);
                        }
                        break;
                    case R.id.FragmentProfileDetail_rb_userInfo:
                        String infoUrl = ApiConfig.USER_INFO_URL + "assessmentReportId=" + assessmentReportId;
                        loadWebView(infoUrl);
                        break;
                    case R.id.FragmentProfileDetail_rb_test:
                        // A fixed templateTypeId picks the section; the template id and report id
                        // come from the arguments.
                        String testUrl = ApiConfig.WEB_BASE_URL + "Temp?templateId=" + templateId
                                + "&templateTypeId=b1aff62da61e4e1abdf61053bbdb4cdd&assessmentReportId="
                                + assessmentReportId;
                        loadWebView(testUrl);
                        break;
                    case R.id.FragmentProfileDetail_rb_medicalHistory:
                        // This page passes three comma-separated templateTypeId values in one
                        // parameter.
                        String ills = ApiConfig.WEB_BASE_URL + "illInfo?templateId=" + templateId
                                + "&templateTypeId=e200b7c09365404298126a8fede68ee5,c7a16bc19c2740a6bbcd48192e041721,af0a21197a56453294d1fc64bf10c0d5&assessmentReportId="
                                + assessmentReportId;
                        loadWebView(ills);
                        break;
                    case R.id.FragmentProfileDetail_rb_drugUseSituation:
                        String drugUrl = ApiConfig.WEB_BASE_URL + "Temp?templateId=" + templateId
                                + "&templateTypeId=e4f2b8ffaafd4ee99aeabad3db187230&assessmentReportId="
                                + assessmentReportId;
                        loadWebView(drugUrl);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_profiledetail;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 切换界面
     */
    protected void switchFragment(BaseFragment to) {
        // Any exception, such as a null activity, is only printed, and currentFragment then keeps
        // its old value.
        try {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // On the first switch nothing is visible yet, so there is nothing to hide.
            if (currentFragment == null) {
                fragmentManager.beginTransaction().show(to).commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().hide(currentFragment).show(to).commitAllowingStateLoss();
            }
            currentFragment = to;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 建档
     */
    private void showAssessment(Bundle bundle) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The form is added once and then only shown again, so its state survives switching; the
        // bundle is applied only on this first creation.
        if (assessmentFragment == null) {
            assessmentFragment = new AssessmentFragment();
            assessmentFragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.FragmentProfileDetail_fl_main, assessmentFragment).commitAllowingStateLoss();
        }
        switchFragment(assessmentFragment);
    }

    /**
     * 加载网页
     */
    private void loadWebView(String url) {
        // The new page is added and shown before the old one is removed. switchFragment hides the
        // previous web view, if it is the current page, and then it is removed. This keeps at most
        // one web fragment in the container.
        WebViewFragment testFragment = new WebViewFragment();
        Bundle urlBundle = new Bundle();
        urlBundle.putString("url", url);
        testFragment.setArguments(urlBundle);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.FragmentProfileDetail_fl_main, testFragment).commitAllowingStateLoss();
        switchFragment(testFragment);
        // The first web page has no predecessor to remove.
        if (webViewFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(webViewFragment).commitAllowingStateLoss();
        }
        webViewFragment = testFragment;
    }
}
