/*
 * Hosts one task list of the kind named by the "type" extra, shown in the fl_bottom container. A
 * radio pair switches between an "all" variant and a "part" variant of that list. The two select
 * methods build one fragment per task kind and tab on first use and cache it in a field. They mark
 * the all fragment with Bundle "type" 0 and the part fragment with 1, then point selectedFragment
 * at it for addFragment to show. The head bar's right button, its click action and the tab labels
 * also branch on taskType. onSelected, the StringSelectionListener callback, takes a JSON string
 * whose "count" is written into the part tab's label, and onResume clears those counts again.
 */
package com.lorletor.doctor.workbench;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.fragment.AssessmentTaskListFragment;
import com.lorletor.doctor.healthcenter.fragment.HealthPlanListFragment;
import com.lorletor.doctor.healthcenter.fragment.HealthReportListFragment;
import com.lorletor.doctor.profile.fragment.ProfileListFragment;
import com.lorletor.doctor.wardRound.fragment.RoundTaskListFragment;
import com.lorletor.doctor.workbench.fragment.CustomTaskFragment;
import com.lorletor.doctor.workbench.fragment.EarlyWarnFragment;
import com.lorletor.doctor.workbench.fragment.FollowUpCategoryFragment;
import com.lorletor.doctor.workbench.listener.StringSelectionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends BaseActivity implements StringSelectionListener {

    @ViewId(R.id.task_rbLayout)
    private LinearLayout llRbLayout;

    @ViewId(R.id.rg_option)
    private RadioGroup rgOptions;

    @ViewId(R.id.rb_all)
    private RadioButton rbAll;

    @ViewId(R.id.rb_part)
    private RadioButton rbPart;

    /**
     * Fragments for the all tab, one per task kind. Each is created on its first selection and
     * reused on later switches, so returning to a tab shows the same instance rather than a new
     * one.
     */
    private EarlyWarnFragment allEarlyWarnFragment;
    private CustomTaskFragment allCustomTaskFragment;
    private FollowUpCategoryFragment allFollowUpFragment;
    private ProfileListFragment allProfileListFragment;
    private HealthPlanListFragment allHealthPlanFragment;
    private HealthReportListFragment allHealthReportFragment;
    private AssessmentTaskListFragment allAssessmentFragment;
    private RoundTaskListFragment allRoundTaskFragment;

    /**
     * Fragments for the part tab. They are separate instances from the all ones, built with the
     * same classes and differing in the Bundle "type" value of 1.
     */
    private EarlyWarnFragment partEarlyWarnFragment;
    private CustomTaskFragment partCustomTaskFragment;
    private FollowUpCategoryFragment partFollowUpFragment;
    private ProfileListFragment partProfileListFragment;
    private HealthPlanListFragment partHealthPlanFragment;
    private HealthReportListFragment partHealthReportFragment;
    private AssessmentTaskListFragment partAssessmentFragment;
    private RoundTaskListFragment partRoundTaskFragment;

    /**
     * Fragment most recently picked by a select method, and the one passed to addFragment. It
     * stays null until a select call runs while the radio group is visible and taskType matches a
     * case.
     */
    private BaseFragment selectedFragment;
    private String taskType;
    private String titleName;
    private boolean showAll = true;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_task;
    }

    @Override
    protected void initView() {
        titleName = getIntent().getStringExtra("titleName");
        // "type" must be present. Java throws NullPointerException on a switch over a null String,
        // and taskType is switched in setupHeadRight, onResume, onHeadRightClick and onSelected.
        taskType = getIntent().getStringExtra("type");
        headBar.setTitle(titleName);
        // The part fragment is picked first, so the list opened on entry is the part variant for
        // taskType.
        selectPartFragment(taskType);
        addFragment(selectedFragment, R.id.fl_bottom);
        // This only sets the head bar's right button for the type.
        setupHeadRight();
        // Each tab change re-picks the fragment for the same taskType and shows it again in the
        // same container. An id matching neither button, such as -1 after the group is cleared,
        // skips both cases and re-adds the current selectedFragment.
        rgOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all:
                        selectAllFragment(taskType);
                        break;
                    case R.id.rb_part:
                        selectPartFragment(taskType);
                        break;
                }
                addFragment(selectedFragment, R.id.fl_bottom);
            }
        });
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    /**
     * 全部
     */
    private void selectAllFragment(String tab) {
        // Acts only while the radio group is visible. Otherwise selectedFragment keeps its
        // previous value.
        if (rgOptions.getVisibility() == View.VISIBLE) {
            // A tab string that matches no case leaves selectedFragment unchanged, so the
            // previously shown fragment is added again.
            switch (tab) {
                case "survey":
                    // Only survey and userSchedule record a usage event with the current time. The
                    // event is sent on every switch to this tab, not only when the fragment is
                    // first created.
                    ActionStats.reportFunctionUse("随访任务_全部", com.lorletor.doctor.common.util.DateUtils2.now());
                    if (allFollowUpFragment == null) {
                        allFollowUpFragment = new FollowUpCategoryFragment();
                        Bundle bundle = new Bundle();
                        // Type 0 marks the all variant; the part method uses 1 for the same
                        // fragment classes.
                        bundle.putInt("type", 0);
                        // surveyType "1" is given only to follow-up fragments, with the same value
                        // on both tabs.
                        bundle.putString("surveyType", "1");
                        allFollowUpFragment.setArguments(bundle);
                    }
                    selectedFragment = allFollowUpFragment;
                    break;
                case "testAlert":
                    if (allEarlyWarnFragment == null) {
                        allEarlyWarnFragment = new EarlyWarnFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        allEarlyWarnFragment.setArguments(bundle);
                    }
                    selectedFragment = allEarlyWarnFragment;
                    break;
                case "evaluate":
                    if (allAssessmentFragment == null) {
                        allAssessmentFragment = new AssessmentTaskListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        allAssessmentFragment.setArguments(bundle);
                    }
                    selectedFragment = allAssessmentFragment;
                    break;
                case "userSchedule":
                    ActionStats.reportFunctionUse("自定义任务_全部", com.lorletor.doctor.common.util.DateUtils2.now());
                    if (allCustomTaskFragment == null) {
                        allCustomTaskFragment = new CustomTaskFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        allCustomTaskFragment.setArguments(bundle);
                    }
                    selectedFragment = allCustomTaskFragment;
                    break;
                case "archives":
                    if (allProfileListFragment == null) {
                        allProfileListFragment = new ProfileListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        allProfileListFragment.setArguments(bundle);
                    }
                    selectedFragment = allProfileListFragment;
                    break;
                case "healthyPlan":
                    if (allHealthPlanFragment == null) {
                        allHealthPlanFragment = new HealthPlanListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        allHealthPlanFragment.setArguments(bundle);
                    }
                    selectedFragment = allHealthPlanFragment;
                    break;
                case "healthyReport":
                    if (allHealthReportFragment == null) {
                        allHealthReportFragment = new HealthReportListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        allHealthReportFragment.setArguments(bundle);
                    }
                    selectedFragment = allHealthReportFragment;
                    break;
                case "rounds":
                    if (allRoundTaskFragment == null) {
                        allRoundTaskFragment = new RoundTaskListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        allRoundTaskFragment.setArguments(bundle);
                    }
                    selectedFragment = allRoundTaskFragment;
                    break;
            }
        }


    }

    /**
     * 待处理
     */
    private void selectPartFragment(String tab) {
        // Same visibility rule as selectAllFragment: while the radio group is hidden nothing is
        // picked or reported.
        if (rgOptions.getVisibility() == View.VISIBLE) {
            switch (tab) {
                case "survey":
                    // As on the all tab, only survey and userSchedule report usage, here under the
                    // labels of their part variants.
                    ActionStats.reportFunctionUse("随访任务_已填写", com.lorletor.doctor.common.util.DateUtils2.now());
                    if (partFollowUpFragment == null) {
                        partFollowUpFragment = new FollowUpCategoryFragment();
                        Bundle bundle = new Bundle();
                        // Type 1 marks the part variant of the follow-up list; surveyType matches
                        // the all tab's value.
                        bundle.putInt("type", 1);
                        bundle.putString("surveyType", "1");
                        partFollowUpFragment.setArguments(bundle);
                    }
                    selectedFragment = partFollowUpFragment;
                    break;
                case "testAlert":
                    if (partEarlyWarnFragment == null) {
                        partEarlyWarnFragment = new EarlyWarnFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        partEarlyWarnFragment.setArguments(bundle);
                    }
                    selectedFragment = partEarlyWarnFragment;
                    break;
                case "userSchedule":
                    ActionStats.reportFunctionUse("自定义任务_未过期", com.lorletor.doctor.common.util.DateUtils2.now());
                    if (partCustomTaskFragment == null) {
                        partCustomTaskFragment = new CustomTaskFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        partCustomTaskFragment.setArguments(bundle);
                    }
                    selectedFragment = partCustomTaskFragment;
                    break;
                case "archives":
                    if (partProfileListFragment == null) {
                        partProfileListFragment = new ProfileListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        partProfileListFragment.setArguments(bundle);
                    }
                    selectedFragment = partProfileListFragment;
                    break;
                case "healthyPlan":
                    if (partHealthPlanFragment == null) {
                        partHealthPlanFragment = new HealthPlanListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        partHealthPlanFragment.setArguments(bundle);
                    }
                    selectedFragment = partHealthPlanFragment;
                    break;
                case "healthyReport":
                    if (partHealthReportFragment == null) {
                        partHealthReportFragment = new HealthReportListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        partHealthReportFragment.setArguments(bundle);
                    }
                    selectedFragment = partHealthReportFragment;
                    break;
                case "evaluate":
                    if (partAssessmentFragment == null) {
                        partAssessmentFragment = new AssessmentTaskListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        partAssessmentFragment.setArguments(bundle);
                    }
                    selectedFragment = partAssessmentFragment;
                    break;
                case "rounds":
                    if (partRoundTaskFragment == null) {
                        partRoundTaskFragment = new RoundTaskListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        partRoundTaskFragment.setArguments(bundle);
                    }
                    selectedFragment = partRoundTaskFragment;
                    break;
            }
        }

    }


    @Override
    protected void initData() {

    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // Only userSchedule, survey and healthyPlan react, the types for which setupHeadRight shows a
        // right icon. Other types do nothing on click.
        switch (taskType) {
            case "userSchedule":
                ActionStats.reportFunctionUse("自定义任务_新增", com.lorletor.doctor.common.util.DateUtils2.now());
                // Opens the task editor from this screen. The icon for this action is the add icon
                // set in setupHeadRight for userSchedule.
                Navigator.startEditTaskFromActivity(currentActivity);
                break;
            case "survey":
                // Survey also shows the add icon and passes the same surveyType "1" that the
                // follow-up fragments receive.
                Navigator.startFlup(currentActivity, true, "1");
                break;
            case "healthyPlan":
                Navigator.startHealthPlanSearch(currentActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void setupHeadRight() {
        // evaluate and any unknown type fall to default and leave the right view as the head bar
        // already had it. testAlert, archives, healthyReport and rounds hide it. userSchedule and
        // survey show an add icon, and healthyPlan shows a search icon.
        switch (taskType) {
            case "userSchedule":
                headBar.setRightImageView(R.drawable.icon_cash_add);
                break;
            case "testAlert":
                headBar.hideRightView();
                break;
            case "archives":
                headBar.hideRightView();
                break;
            case "survey":
                headBar.setRightImageView(R.drawable.icon_cash_add);
                break;
            case "healthyPlan":
                headBar.setRightImageView(R.drawable.ic_search_white);
                break;
            case "healthyReport":
                headBar.hideRightView();
                break;
            case "rounds":
                headBar.hideRightView();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Labels are reset to plain text without counts on each resume. onSelected adds the
        // count back afterwards.
        updateTabTexts();
    }

    private void updateTabTexts() {
        // The all tab always reads "全部" for a known type. The part label depends on the type:
        // "未过期" for userSchedule, "已填写" for evaluate and "待处理" for the rest. An unknown type
        // leaves both labels as they were.
        switch (taskType) {
            case "survey":
            case "testAlert":
            case "healthyPlan":
            case "archives":
            case "healthyReport":
            case "rounds":
                rbPart.setText("待处理");
                rbAll.setText("全部");
                break;
            case "userSchedule":
                rbPart.setText("未过期");
                rbAll.setText("全部");
                break;
            case "evaluate":
                rbPart.setText("已填写");
                rbAll.setText("全部");
                break;
        }
    }

    /**
     * Shows the "count" value of the given JSON on the checked tab.
     */
    @Override
    public void onSelected(String json) {
        try {
            // optInt gives 0 when "count" is missing or not numeric, so such a JSON still shows a
            // count of 0. Text that is not a JSON object throws and skips the switch.
            int count = new JSONObject(json).optInt("count");
            switch (taskType) {
                case "evaluate":
                    // The count goes only on the part tab and only while it is checked. Example:
                    // taskType evaluate, rb_part checked and {"count":5} give "已填写（5）" with
                    // full-width parentheses. With the all tab checked, the all label is set to
                    // "全部" and the part label keeps its last text.
                    if (rgOptions.getCheckedRadioButtonId() == R.id.rb_part) {
                        rbPart.setText("已填写（" + count + "）");
                        break;
                    }
                    rbAll.setText("全部");
                    break;
                case "userSchedule":
                    if (rgOptions.getCheckedRadioButtonId() == R.id.rb_part) {
                        rbPart.setText("未过期（" + count + "）");
                        break;
                    }
                    rbAll.setText("全部");
                    break;
                case "testAlert":
                case "archives":
                case "healthyPlan":
                case "healthyReport":
                case "rounds":
                case "survey":
                    // The six remaining known types share the "待处理" label. Their count is
                    // formatted the same way as in the two cases above.
                    if (rgOptions.getCheckedRadioButtonId() == R.id.rb_part) {
                        rbPart.setText("待处理（" + count + "）");
                        break;
                    }
                    rbAll.setText("全部");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, so both labels keep their previous text.
            e.printStackTrace();
        }
    }

}
