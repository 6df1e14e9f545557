/*
 * Lets the user review and edit a list of health plan sub-items, one ViewPager page each, and
 * hands the edited list back to the caller. initView reads the list, start index, patient id,
 * template flag and status from the intent extras and fills the header. It then builds the dot
 * indicator and the pager, whose page changes keep currentIndex, currentSubItem, the header and
 * the action buttons in step. validateItem checks one sub-item's criteria according to its code
 * and drives the page-name colour and the underline under each dot. saveAndFinish runs validateAll
 * with toasts on and returns the list as RESULT_OK only when every item passes; the add and edit
 * buttons open a chooser screen picked by the sub-item code.
 */
package com.lorletor.doctor.healthcenter.healthplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.healthcenter.healthplan.adapter.PlanFragmentPagerAdapter;
import com.lorletor.doctor.healthcenter.healthplan.dialog.OptionListPopup;
import com.lorletor.doctor.healthcenter.healthplan.fragment.EditAdviceFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.EditMedicationFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.EditMindFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.EditReViewFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.EditSportFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.EditTablesFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.EditTestFragment;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestItemBean;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestWarn;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditHealthPlanActivity extends BaseActivity {

    @ViewId(R.id.activityEditHealthPlan_viewPager)
    private ViewPager viewPager;

    @ViewId(R.id.activityEditHealthPlan_tvLeft)
    private TextView tvLeft;

    @ViewId(R.id.activityEditHealthPlan_tvEdit)
    private TextView tvEdit;

    @ViewId(R.id.activityEditHealthPlan_ivAdd)
    private ImageView ivAdd;

    @ViewId(R.id.activityEditHealthPlan_llDots)
    private LinearLayout llDots;

    @ViewId(R.id.activityEditHealthPlan_llBottom)
    private LinearLayout llBottom;

    @ViewId(R.id.activityEditHealthPlan_llFinish)
    private LinearLayout llFinish;

    @ViewId(R.id.activityEditHealthPlan_tvTitle)
    private TextView tvTitle;

    @ViewId(R.id.activityEditHealthPlan_ivPageIcon)
    private ImageView ivPageIcon;

    @ViewId(R.id.activityEditHealthPlan_tvPageName)
    private TextView tvPageName;


    /**
     * One fragment per sub-item, in the same order as subItems, so pager position i matches
     * subItems index i; an unknown code leaves a null entry here.
     */
    private ArrayList<BaseFragment> fragments;
    private String patientUserId;
    private ArrayList<HealthPlanSubItem> subItems;
    /**
     * Index into subItems of the page on screen; it starts from the "index" extra (default 0) and
     * is updated by onPageSelected.
     */
    private int currentIndex;
    /**
     * From the "chooseSubPlan" extra; when true the left label shows the template text and back
     * leaves without validating.
     */
    private boolean chooseSubPlan;
    /**
     * Passed to HealthPlanUtils.canEdit to decide whether the left label is hidden and whether
     * openItemEditor may open a chooser.
     */
    private String status;

    /**
     * One vertical layout per sub-item: child 0 is the 5x5 dp dot and child 1 is a 5x1 dp red bar
     * shown when the item fails validation; it stays null when there are fewer than two sub-items.
     */
    private ArrayList<ViewGroup> dotLayouts;

    /**
     * Keyed by sub-item code and filled in initPager; if two sub-items share a code, the later one
     * overwrites the earlier in both maps.
     */
    private HashMap<String, BaseFragment> fragmentMap;
    private HashMap<String, HealthPlanSubItem> subItemMap;

    private HealthPlanSubItem currentSubItem;

    /**
     * Validates every sub-item, even after the first failure, so that each dot gets its state; the
     * result is true only if all pass. Example: with three items where only the second fails, all
     * three dots are updated, the second item's toast appears when isFinished is true, and false
     * is returned.
     */
    private boolean validateAll(boolean isFinished) {
        boolean isAllCheckOk = true;

        if (subItems == null || subItems.isEmpty()) {
            isAllCheckOk = false;
            ToastUtil.show("请添加健康计划子项计划");
        }

        if (isAllCheckOk) {
            for (int i = 0; i < subItems.size(); i++) {
                HealthPlanSubItem subItem = subItems.get(i);
                boolean validate = validateItem(subItem, isFinished);
                setDotState(validate, i);
                // Once one item has failed, a later passing item cannot set the result back to
                // true.
                if (isAllCheckOk) {
                    isAllCheckOk = validate;
                }
            }
        }
        return isAllCheckOk;
    }

    /**
     * The parameter receives a sub-item code, not a display title. The left label is only ever
     * hidden here, never shown again. "sports" swaps the add icon for the template text,
     * "mentality" hides both, and every other code shows the add icon.
     */
    private void updateActionButtons(String title) {
        if (!HealthPlanUtils.canEdit(status)) {
            tvLeft.setVisibility(View.INVISIBLE);
        }

        if (chooseSubPlan) {
            tvLeft.setText("使用模板");
        }

        if ("sports".equals(title)) {
            ivAdd.setVisibility(View.GONE);
            tvEdit.setText("模板");
            tvEdit.setVisibility(View.VISIBLE);
        } else if ("mentality".equals(title)) {
            ivAdd.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
        } else {
            ivAdd.setVisibility(View.VISIBLE);
            ivAdd.setImageResource(R.drawable.icon_cash_add);
            tvEdit.setVisibility(View.GONE);
        }
    }

    private void showAddTestDialog(final String title) {
        // Fetches the patient's test records, removes the KPIs already present on the current page
        // and lists the rest in a popup; choosing one starts the KPI chooser with request code
        // 104, targeting the test fragment.
        HealthPlanApi.getUserTestRecordHealthy(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String responseResult, String returnCode, String message) {
                try {
                    JSONObject object = new JSONObject(responseResult);
                    JSONArray userTestRecoderHealthys = object.optJSONArray("userTestRecoderHealthys");
                    String json = userTestRecoderHealthys.toString();
                    ArrayList<TestItemBean> list = JsonUtils.fromJson(json, new TypeReference<ArrayList<TestItemBean>>() {
                    });
                    // When the parsed list is null or empty, neither a popup nor a toast appears.
                    if (list != null && !list.isEmpty()) {
                        final ArrayList<TestItemBean> temple = new ArrayList<>();
                        // Filtering is by kpiCode. Example: records A, B and C with A already in
                        // the criteria give the popup entries B and C, and tapping position 1
                        // opens C.
                        ArrayList<String> strings = getCurrentKpiCodes();
                        for (int i = 0; i < list.size(); i++) {
                            if (!strings.contains(list.get(i).kpiCode)) {
                                temple.add(list.get(i));
                            }
                        }
                        // Names are filled in the same order as temple, so a popup position
                        // indexes straight back into temple.
                        String[] array = new String[temple.size()];
                        for (int i = 0; i < temple.size(); i++) {
                            array[i] = temple.get(i).kpiName;
                        }

                        // Reached when every returned KPI is already on the page.
                        if (array == null || array.length == 0) {
                            ToastUtil.show("没有可以添加的检测项了");
                        } else {
                            new OptionListPopup(currentActivity, array, -1, AppUtils.dpToPx(200), LinearLayout.LayoutParams.WRAP_CONTENT) {
                                @Override
                                public void onItemSelected(int position) {
                                    Navigator.startChooseModuleKpi(currentActivity, fragmentMap.get(title), temple.get(position).kpiCode, 104);
                                }
                            }.showAtLocation(ivAdd, Gravity.CENTER, 0, 0);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, patientUserId);
    }

    /**
     * Each chooser gets the fragment for this code from fragmentMap and its own request code (100
     * to 103, or 104 through the test popup), so returned results can be told apart. "medicine"
     * opens the prescription screen with only the patient id, and "mentality" does nothing.
     */
    private void openItemEditor(final String title) {
        if (HealthPlanUtils.canEdit(status)) {
            switch (title) {
                case "test":
                    showAddTestDialog(title);
                    break;
                case "survey":
                case "wards":
                case "assessment":
                    Navigator.startChooseModule(currentActivity, fragmentMap.get(title), title, 100);
                    break;
                case "nutrition":
                case "live":
                    Navigator.startChooseModuleWithType(currentActivity, fragmentMap.get(title), title, 101);
                    break;
                case "sports":
                    Navigator.startChooseModuleForResult(currentActivity, fragmentMap.get(title), title, 102);
                    break;
                case "medicine":
                    Navigator.startBeforeMakePrescribleByUser(currentActivity, patientUserId);
                    break;
                case "review":
                    Navigator.startChooseModuleReview(currentActivity, fragmentMap.get(title), 103);
                    break;
                case "mentality":
                    break;
            }
        } else {
            ToastUtil.show(getString(R.string.healthplan_no_permissions));
        }
    }

    private void initDots() {

        // Dots are built only for two or more sub-items; otherwise the bottom bar is hidden,
        // dotLayouts stays null and setDotState does nothing.
        if (subItems != null && subItems.size() > 1) {
            dotLayouts = new ArrayList<>();
            for (int i = 0; i < subItems.size(); i++) {
                LinearLayout dotLayout = new LinearLayout(currentActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dotLayout.setOrientation(LinearLayout.VERTICAL);
                // Every dot after the first is spaced 10 dp from the previous one.
                if (i != 0) {
                    params.leftMargin = AppUtils.dpToPx(10);
                }
                llDots.addView(dotLayout, params);
                dotLayouts.add(dotLayout);

                View dot0 = new View(currentActivity);
                LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(AppUtils.dpToPx(5), AppUtils.dpToPx(5));
                dotLayout.addView(dot0, params0);

                View dot1 = new View(currentActivity);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(AppUtils.dpToPx(5), AppUtils.dpToPx(1));
                dot1.setBackgroundColor(getResources().getColor(R.color.red_f6));
                params1.topMargin = AppUtils.dpToPx(5);
                dotLayout.addView(dot1, params1);
                // currentIndex is already set by initView, so this call marks the starting page's
                // dot as selected and shows the red bar for each item that is invalid.
                updateDotFor(subItems.get(i), i);
            }
        } else {
            llBottom.setVisibility(View.GONE);
        }
    }

    /**
     * survey, wards and assessment share EditTablesFragment, and live and nutrition share
     * EditAdviceFragment; each is told its code through the "typeCode" argument. medicine gets
     * "patientUserId" instead.
     */
    private void initPager() {


        fragments = new ArrayList<>();
        subItemMap = new HashMap<>();
        fragmentMap = new HashMap<>();

        for (int i = 0; i < subItems.size(); i++) {
            BaseFragment fragment = null;
            HealthPlanSubItem subItem = subItems.get(i);
            subItemMap.put(subItem.code, subItem);
            Bundle bundle = new Bundle();
            switch (subItem.code) {
                case "test":
                    fragment = new EditTestFragment();
                    break;
                case "survey":
                    fragment = new EditTablesFragment();
                    bundle.putString("typeCode", subItem.code);
                    fragment.setArguments(bundle);
                    break;
                case "live":
                    fragment = new EditAdviceFragment();
                    bundle.putString("typeCode", subItem.code);
                    fragment.setArguments(bundle);
                    break;
                case "mentality":
                    fragment = new EditMindFragment();
                    break;
                case "nutrition":
                    fragment = new EditAdviceFragment();
                    bundle.putString("typeCode", subItem.code);
                    fragment.setArguments(bundle);
                    break;
                case "sports":
                    fragment = new EditSportFragment();
                    break;
                case "review":
                    fragment = new EditReViewFragment();
                    break;
                case "wards":
                    fragment = new EditTablesFragment();
                    bundle.putString("typeCode", subItem.code);
                    fragment.setArguments(bundle);
                    break;
                case "assessment":
                    fragment = new EditTablesFragment();
                    bundle.putString("typeCode", subItem.code);
                    fragment.setArguments(bundle);
                    break;
                case "medicine":
                    fragment = new EditMedicationFragment();
                    bundle.putString("patientUserId", patientUserId);
                    fragment.setArguments(bundle);
                    break;
                default:
                    //没有匹配到，就算了
                    break;
            }

            // The fragment is added even when it is null, so the list positions stay aligned with
            // subItems.
            fragmentMap.put(subItem.code, fragment);
            fragments.add(fragment);
        }

        viewPager.setAdapter(new PlanFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // The start page is set before the listener is attached, so onPageSelected does not run
        // for it; initView has already filled the header for that page.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Repeats the header setup from initView for the newly selected page.
                currentIndex = position;
                currentSubItem = subItems.get(currentIndex);
                tvTitle.setText(currentSubItem.title);
                ivPageIcon.setImageResource(HealthPlanUtils.getPlanIconResId(currentActivity, currentSubItem.code));
                tvPageName.setText(currentSubItem.title);
                updateActionButtons(currentSubItem.code);

                // Validation without toasts, used only to colour the page name red when the item
                // is incomplete.
                boolean validate = validateItem(currentSubItem, false);
                if (validate) {
                    tvPageName.setTextColor(getResources().getColor(R.color.gray_3));
                } else {
                    tvPageName.setTextColor(getResources().getColor(R.color.red_f6));
                }

                // Only moves the selected-dot colour; the red bars keep the state they had from
                // the last validation.
                for (int i = 0; i < dotLayouts.size(); i++) {
                    View view = dotLayouts.get(i).getChildAt(0);
                    if (currentIndex == i) {
                        view.setBackgroundResource(R.drawable.main_circle);
                    } else {
                        view.setBackgroundResource(R.drawable.gray0f_circle);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * With isFinished set, each failing item shows its toast and the activity stays open.
     */
    private void saveAndFinish() {
        boolean validate = validateAll(true);
        if (validate) {
            Intent intent = new Intent();
            // The same list is returned under the same key initView read it from, so the caller
            // receives the edited sub-items.
            intent.putExtra("healthPlanSubItems", subItems);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns the position of the first sub-item with this code, or -1 when none matches or the
     * list is null.
     */
    public int indexOfCode(String code) {
        int index = -1;
        if (subItems != null) {
            for (int i = 0; i < subItems.size(); i++) {
                HealthPlanSubItem subItem = subItems.get(i);
                if (subItem.code.equals(code)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


    /**
     * Recomputes one item's dot without toasts.
     */
    public void updateDotFor(HealthPlanSubItem subItem, int index) {
        boolean validate = validateItem(subItem, false);
        setDotState(validate, index);
    }

    /**
     * Does nothing while no dots exist. For the page on screen it also recolours the page name,
     * and for every item child 1, the red bar, is visible exactly when validation failed.
     */
    public void setDotState(boolean validate, int index) {
        if (dotLayouts != null && !dotLayouts.isEmpty()) {
            ViewGroup viewGroup = dotLayouts.get(index);
            View view0 = viewGroup.getChildAt(0);
            View view1 = viewGroup.getChildAt(1);

            if (currentIndex == index) {
                view0.setBackgroundResource(R.drawable.main_circle);
                if (!validate) {
                    tvPageName.setTextColor(getResources().getColor(R.color.red_f6));
                } else {
                    tvPageName.setTextColor(getResources().getColor(R.color.gray_3));
                }
            } else {

                view0.setBackgroundResource(R.drawable.gray0f_circle);
            }

            if (validate) {
                view1.setVisibility(View.INVISIBLE);
            } else {
                view1.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * An item with no criteria always fails. test, review, survey, assessment, wards and sports
     * then apply their own per-criterion checks; the remaining codes (live, nutrition, mentality,
     * medicine, unknown) need only a non-empty criteria list. Toasts appear only when isFinished
     * is true.
     */
    public boolean validateItem(HealthPlanSubItem subItem, boolean isFinished) {
        boolean isAllCheckOk = true;

        if (subItem.criterias == null || subItem.criterias.isEmpty()) {
            isAllCheckOk = false;
            if (isFinished) {
                ToastUtil.showLong(subItem.title + "计划中，必须存在至少一个子项");
            }
        }

        if (isAllCheckOk) {
            // Each criterion needs periodType and periodValue, and each of its warnings needs
            // oneEndValue. A missing period stops the loop at once. Example: if the second
            // criterion has no periodValue, one toast names item 2 and false is returned without
            // looking at the third.
            if (TextUtils.equals(subItem.code, "test")) {

                boolean isNameCheckOk = true;
                for (int i = 0; i < subItem.criterias.size(); i++) {
                    PlanCriteria planCriteria = subItem.criterias.get(i);
                    if (TextUtils.isEmpty(planCriteria.periodType) || TextUtils.isEmpty(planCriteria.periodValue)) {
                        if (isFinished) {
                            ToastUtil.showLong("监测计划中，第" + (i + 1) + "个检测项：‘" + planCriteria.kpiTitle + "’没有设置测量频率");
                        }
                        isNameCheckOk = false;
                        break;
                    }

                    boolean isWarnCheckOk = true;
                    ArrayList<TestWarn> testWarns = planCriteria.warnings;
                    if (testWarns != null && !testWarns.isEmpty()) {
                        for (int j = 0; j < testWarns.size(); j++) {
                            TestWarn testWarn = testWarns.get(j);
                            if (TextUtils.isEmpty(testWarn.oneEndValue)) {
                                if (isFinished) {
                                    ToastUtil.showLong("监测计划中，第" + (i + 1) + "个检测项：‘" + planCriteria.kpiTitle + "’第" + (j + 1) + "个预警项没有设置预警区间");
                                }
                                isWarnCheckOk = false;
                                break;
                            }
                        }

                    }
                    // a missing warning range marks the item invalid, but the remaining criteria are still checked
                    if (!isWarnCheckOk) {
                        isNameCheckOk = false;
                    }
                }
                isAllCheckOk = isNameCheckOk;

            } else if (TextUtils.equals(subItem.code, "review")) {
                // Each review criterion needs both period fields; the first one missing ends the
                // check.
                boolean isNameCheckOk = true;
                for (int i = 0; i < subItem.criterias.size(); i++) {
                    PlanCriteria planCriteria = subItem.criterias.get(i);
                    if (TextUtils.isEmpty(planCriteria.periodType) || TextUtils.isEmpty(planCriteria.periodValue)) {
                        if (isFinished) {
                            ToastUtil.showLong("复查计划中，第" + (i + 1) + "个复查项：‘" + planCriteria.indicesName + "’没有设置复查频率");
                        }
                        isNameCheckOk = false;
                        break;
                    }
                }
                isAllCheckOk = isNameCheckOk;

            } else if (TextUtils.equals(subItem.code, "survey")
                    || TextUtils.equals(subItem.code, "assessment") || TextUtils.equals(subItem.code, "wards")) {
                // The three table codes share one rule: each criterion needs both period fields,
                // and the toast names the module by surveyMoudleName.
                boolean isNameCheckOk = true;
                for (int i = 0; i < subItem.criterias.size(); i++) {
                    PlanCriteria planCriteria = subItem.criterias.get(i);
                    if (TextUtils.isEmpty(planCriteria.periodType) || TextUtils.isEmpty(planCriteria.periodValue)) {
                        if (isFinished) {
                            ToastUtil.showLong(subItem.title + "计划中，第" + (i + 1) + "项‘" + planCriteria.surveyMoudleName + "’没有设置测量频率");
                        }
                        isNameCheckOk = false;
                        break;
                    }
                }
                isAllCheckOk = isNameCheckOk;

            } else if (TextUtils.equals(subItem.code, "sports")) {
                // Each sports criterion is checked for suggest, then target, then a non-empty
                // sportType list, and the first gap ends the whole check.
                boolean isBackCheckOk = true;
                for (int i = 0; i < subItem.criterias.size(); i++) {
                    PlanCriteria planCriteria = subItem.criterias.get(i);
                    if (TextUtils.isEmpty(planCriteria.suggest)) {
                        if (isFinished) {
                            ToastUtil.showLong("运动计划中没有设置运动强度");
                        }
                        isBackCheckOk = false;
                        break;
                    }
                    if (TextUtils.isEmpty(planCriteria.target)) {
                        if (isFinished) {
                            ToastUtil.showLong("运动计划中没有设置运动频率");
                        }
                        isBackCheckOk = false;
                        break;
                    }
                    ArrayList<PlanCriteria.SportItem> sportTypes = planCriteria.sportType;
                    if (sportTypes == null || sportTypes.isEmpty()) {
                        if (isFinished) {
                            ToastUtil.showLong("运动计划中没有设置推荐的运动");
                        }
                        isBackCheckOk = false;
                        break;
                    }
                }
                isAllCheckOk = isBackCheckOk;
            }
        }


        return isAllCheckOk;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_edit_healthplan;
    }

    /**
     * Returns null for a code with no sub-item.
     */
    public HealthPlanSubItem getSubItemByCode(String code) {
        return subItemMap.get(code);
    }

    /**
     * Expects non-null extras, a non-null list and an index within it, otherwise the first lookup
     * throws. The header must be filled before initDots, and the dots built before initPager.
     */
    @Override
    protected void initView() {
        Bundle extras = getIntent().getExtras();
        subItems = (ArrayList<HealthPlanSubItem>) extras.getSerializable("healthPlanSubItems");
        currentIndex = extras.getInt("index", 0);
        patientUserId = extras.getString("patientUserId");
        chooseSubPlan = extras.getBoolean("chooseSubPlan", false);
        status = extras.getString("status");

        currentSubItem = subItems.get(currentIndex);
        tvTitle.setText(currentSubItem.title);
        ivPageIcon.setImageResource(HealthPlanUtils.getPlanIconResId(currentActivity, currentSubItem.code));
        tvPageName.setText(currentSubItem.title);
        updateActionButtons(currentSubItem.code);

        initDots();

        initPager();


        // The activity itself is the listener, and onClick dispatches on the view id.
        llFinish.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        tvEdit.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityEditHealthPlan_llFinish:
                saveAndFinish();
                break;

            case R.id.activityEditHealthPlan_ivAdd:
            case R.id.activityEditHealthPlan_tvEdit:
                // The add icon and the template text both open the editor for the code on screen;
                // the code then picks the chooser.
                openItemEditor(currentSubItem.code);
                break;
        }
    }


    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // In template mode back leaves without a result; otherwise back behaves like the finish
        // button, so an invalid plan keeps the user on this screen.
        if (chooseSubPlan) {
            super.onBackPressed();
        } else {
            saveAndFinish();
        }
    }

    /**
     * Collects the kpiCode of each criterion on the current page, or an empty list when criteria
     * is null; showAddTestDialog uses it to hide KPIs already added.
     */
    public ArrayList<String> getCurrentKpiCodes() {
        ArrayList<String> names = new ArrayList<>();
        if (currentSubItem.criterias == null) {
            return names;
        }
        for (int i = 0; i < currentSubItem.criterias.size(); i++) {
            PlanCriteria planCriteria = currentSubItem.criterias.get(i);
            names.add(planCriteria.kpiCode);
        }
        return names;
    }

    public String getStatus() {
        return status;
    }
}
