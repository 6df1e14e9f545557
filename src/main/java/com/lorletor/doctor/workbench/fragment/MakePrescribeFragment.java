/*
 * Builds a prescription as a list of drug details that the doctor can fill from three sources:
 * single drugs picked in a search screen, a whole saved template, or an existing prescription
 * loaded from the server when a userPrescribleId argument is given. All three paths write into
 * prescribleDetails, then show the save buttons and rebuild the list adapter. Removing a row
 * through the adapter's listener shrinks the same list. Saving first runs validateDetails over
 * every row, then sends the list through HealthPlanApi.createRecipe. The plain save button sends
 * an empty template name; the template button sends the name typed into a dialog.
 */
package com.lorletor.doctor.workbench.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.DrugDictionary;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.RefuseDialog;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.workbench.adapter.PrescribleAdapter;
import com.lorletor.doctor.workbench.bean.Drug;
import com.lorletor.doctor.workbench.bean.PrescribleDetail;
import com.lorletor.doctor.workbench.listener.PrescribleDetailListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建处方
 */
public class MakePrescribeFragment extends BaseFragment {
    @ViewId(R.id.rl_search)
    private RelativeLayout rlSearch;

    @ViewId(R.id.et_search)
    private EditText etSearch;

    @ViewId(R.id.lv_list)
    private ListView lvList;

    @ViewId(R.id.btn_save)
    private Button btnSave;

    @ViewId(R.id.btn_save_and_savemode)
    private Button btnSaveAndSaveMode;

    //is not null when restored from a user prescrible
    private String userPrescribleId;
    private String healthyId;

    private final int REQUEST_ADD_DRUG = 0x10;
    private final int REQUEST_PRESCRIBE_MODE = 0x11;

    private ArrayList<PrescribleDetail> prescribleDetails = new ArrayList<>();

    private PrescribleAdapter adapter;
    private PrescribleDetailListener detailRemovedListener;

    private String patientUserId; //患者编号
    private String testResultId; //检验结果id

    @Override
    protected void initView() {
        rlSearch.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSaveAndSaveMode.setOnClickListener(this);

        clearDetails();

        // Arguments are read after clearDetails, so the buttons start hidden even when a
        // prescription is about to be loaded. Note the "testResulId" key when passing this
        // argument.
        Bundle extras = getArguments();
        if (extras != null) {
            patientUserId = extras.getString("patientUserId");
            userPrescribleId = extras.getString("userPrescribleId");
            testResultId = extras.getString("testResulId");
            healthyId = extras.getString("healthyId");
        }

        // Called by the adapter with the row's position. The row is removed, and both save buttons
        // are hidden once the list is empty, because updateSaveButtons only ever shows them. The
        // existing adapter is reused here instead of being rebuilt.
        detailRemovedListener = new PrescribleDetailListener() {

            @Override
            public void onPrescribleDetailChanged(int position, PrescribleDetail detail) {
                prescribleDetails.remove(position);
                // update button
                if (prescribleDetails.size() <= 0) {
                    btnSave.setVisibility(View.GONE);
                    btnSaveAndSaveMode.setVisibility(View.GONE);
                }
                adapter.setItems(prescribleDetails);
            }
        };

        // Expects a JSON object whose "recipeDets" array maps onto PrescribleDetail. The field is
        // replaced by a new list, so refreshAdapter must follow to bind the new list. A missing
        // array or malformed JSON leaves the current list as it is.
        recipeLoadHelper = new ApiCallback(context) {

            @Override
            protected void onSuccess(String data, String msg, String count) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray details = jsonObject.optJSONArray("recipeDets");
                    if (details != null) {
                        prescribleDetails = JsonUtils.fromJson(details.toString(), new TypeReference<ArrayList<PrescribleDetail>>() {
                        });
                        updateSaveButtons();
                        refreshAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        if (userPrescribleId != null) {
            HealthPlanApi.showRecipe(recipeLoadHelper, userPrescribleId);
        }

    }

    /**
     * Created with the fragment, but healthyId is read only when the response arrives. It is
     * therefore the value set in initView that decides the outcome: with a healthyId the activity
     * also reports RESULT_OK to its caller before finishing, and without one it just finishes.
     */
    ApiCallback saveHelper = new ApiCallback() {
        @Override
        protected void onSuccess(String data, String msg, String count) {
            ToastUtil.showMessage("建议保存成功");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (TextUtils.isEmpty(healthyId)) {
                    activity.finish();
                } else {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }
    };

    private ApiCallback recipeLoadHelper;


    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    public void chooseTemplate() {
        Navigator.startPrescribeModeList(this, REQUEST_PRESCRIBE_MODE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_makeprescrible;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // add drug
        if (requestCode == REQUEST_ADD_DRUG) {
            FragmentActivity activity = getActivity();
            if (resultCode == activity.RESULT_OK) {
                if (data != null) {
                    Drug drug = (Drug) data.getSerializableExtra("drug");

                    PrescribleDetail detail = toPrescribleDetail(drug);
                    detail.acount = detail.drugOneSpec;

                    if (prescribleDetails.contains(detail)) {
                        ToastUtil.showTip("已经添加过该药品咯");
                        return;
                    } else {
                        prescribleDetails.add(detail);
                        //update save button status
                        updateSaveButtons();
                        refreshAdapter();
                    }
                }

            }
            //开处方模版
        } else if (requestCode == REQUEST_PRESCRIBE_MODE) {
            FragmentActivity activity = getActivity();
            if (resultCode == activity.RESULT_OK && data != null) {
                List<PrescribleDetail> list = (List<PrescribleDetail>) data.getSerializableExtra("prescribe_mode");
                if (list != null) {
                    if (prescribleDetails != null) {
                        prescribleDetails.clear();
                        for (PrescribleDetail detail : list) {
                            detail = normalizeDetail(detail);
                            prescribleDetails.add(detail);
                        }
                    } else {
                        prescribleDetails = new ArrayList<>();
                        for (PrescribleDetail detail : list) {
                            detail = normalizeDetail(detail);
                            prescribleDetails.add(detail);
                        }
                    }

                    updateSaveButtons();
                    refreshAdapter();
                }
            }
        }
    }

    /**
     * Maps a search result onto a new row. The brand becomes drugCompany, the bag unit becomes
     * allUnit, and both drugOneSpecUnit and recipeUnit take the drug's single-spec unit. Dose,
     * frequency, usage, days and total are left for the doctor to fill in.
     */
    private PrescribleDetail toPrescribleDetail(Drug drug) {
        PrescribleDetail detail = new PrescribleDetail();
        detail.drugId = drug.drugId;
        detail.drugCompany = drug.drugBrand;
        detail.allUnit = drug.drugBagUnit;
        detail.drugUnit = drug.drugUnit;
        detail.drugBagSpec = drug.drugBagSpec;
        detail.drugName = drug.drugName;
        detail.drugOneSpecUnit = drug.drugOneSpecUnit;
        detail.drugOneSpec = drug.drugOneSpec;
        detail.recipeUnit = drug.drugOneSpecUnit;

        return detail;
    }

    /**
     * Mutates the given template row in place and returns it. Template fields are copied into the
     * editing fields: drugUseDay goes to dayNum, drugDosage to acount, drugOrg to drugCompany, and
     * so on. Frequency and usage display names are looked up in DrugDictionary from their codes.
     */
    private PrescribleDetail normalizeDetail(PrescribleDetail detail) {
        detail.dayNum = detail.drugUseDay;
        detail.drugSpecifications = detail.drugSpe;
        detail.acount = detail.drugDosage;
        detail.acountUnit = detail.drugDosageUnit;
        detail.drugCompany = detail.drugOrg;
        detail.allUnit = detail.allDosageUnit;
        detail.drugOneSpecUnit = detail.drugDosageUnit;
        detail.frequency = DrugDictionary.getInstance().getFrequencyName(detail.frequencyCode);
        detail.useWay = DrugDictionary.getInstance().getUsageName(detail.useWayCode);
        return detail;
    }

    private void updateSaveButtons() {
        if (prescribleDetails != null && prescribleDetails.size() > 0) {
            btnSave.setVisibility(View.VISIBLE);
            btnSaveAndSaveMode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the search bar container and its text field open the drug search, so either tap can
        // add a drug.
        switch (v.getId()) {
            case R.id.rl_search:
            case R.id.et_search:
                Navigator.startSearchDrug(this, REQUEST_ADD_DRUG);
                break;
            case R.id.btn_save:
                saveRecipe();
                break;
            case R.id.btn_save_and_savemode:
                showSaveTemplateDialog();
                break;
        }
    }

    RefuseDialog templateDialog;

    /**
     * Validation runs before the dialog opens, not when the name is submitted. The dialog is built
     * once and reused on later taps. Its listener reads prescribleDetails at submit time, so it
     * always sends the current list, together with the typed name as the template name.
     */
    private void showSaveTemplateDialog() {
        if (userInfo != null && validateDetails()) {
            if (templateDialog == null) {
                templateDialog = new RefuseDialog(getActivity(), new RefuseDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(String inputText) {
                        // An empty template name is refused with a message and nothing is sent.
                        if (TextUtils.isEmpty(inputText)) {
                            ToastUtil.showMessage("模板名称不能为空");
                            return;
                        }
                        HealthPlanApi.createRecipe(saveHelper, patientUserId, userInfo.staff.userId + "",
                                prescribleDetails, testResultId,healthyId, inputText);
                    }
                });
            }

            templateDialog.show();
        }
    }

    private void saveRecipe() {
        if (userInfo != null && validateDetails()) {
            // When there is no test result id, an empty string is sent in its place; otherwise the
            // id is passed through.
            if (TextUtils.isEmpty(testResultId)) {
                HealthPlanApi.createRecipe(saveHelper, patientUserId, userInfo.staff.userId + "",
                        prescribleDetails, "",healthyId, "");
            } else {
                HealthPlanApi.createRecipe(saveHelper, patientUserId, userInfo.staff.userId + "",
                        prescribleDetails, testResultId,healthyId, "");
            }


        }
    }

    /**
     * Returns false with no message when the list is empty. Otherwise it stops at the first bad
     * field of the first bad row and toasts it using the 1-based row number i. Accepted ranges
     * are: dose greater than 0 and at most 10000 (decimal), days from 1 to 10000 (integer), and
     * total greater than 0 and at most 10000 (decimal). For example, a dose of "0.5" passes, while
     * "abc" makes parseDouble throw, which is caught and reported as a wrong dose.
     */
    private boolean validateDetails() {
        if (prescribleDetails != null && prescribleDetails.size() > 0) {

            for (int i = 1; i <= prescribleDetails.size(); i++) {
                PrescribleDetail detail = prescribleDetails.get(i - 1);
                //用药剂量
                try {
                    if (TextUtils.isEmpty(detail.acount)) {
                        ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，没有填写用药剂量");
                        return false;
                    }
                    double acount = Double.parseDouble(detail.acount);

                    if (acount <= 0) {
                        ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，用药剂量填写错误");
                        return false;
                    }
                    if (acount > 10000) {
                        ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，用药剂量超过最大值");
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，用药剂量填写错误");
                    return false;
                }
                //复用频次
                if (TextUtils.isEmpty(detail.frequencyCode)) {
                    ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，没有填写复用频次");
                    return false;
                }
                //药品用法
                if (TextUtils.isEmpty(detail.useWay)) {
                    ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，没有填写药品用法");
                    return false;
                }
                try {
                    //用药时长
                    if (TextUtils.isEmpty(detail.dayNum)) {
                        ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，没有填写用药时长");
                        return false;
                    }
                    // A decimal such as "1.5" fails parseInt here and is reported as a wrong
                    // duration, not as out of range.
                    int dayNun = Integer.parseInt(detail.dayNum);
                    if (dayNun <= 0) {
                        ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，用药时长填写错误");
                        return false;
                    }
                    if (dayNun > 10000) {
                        ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，用药时长填写超过最大值");
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，用药时长填写错误");
                    return false;
                }
                try {
                    //药品总量
                    if (TextUtils.isEmpty(detail.drugNum)) {
                        ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，没有填写药品总量");
                        return false;
                    }
                    double drugNum = Double.parseDouble(detail.drugNum);
                    if (drugNum <= 0) {
                        ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，药品总量填写错误");
                        return false;
                    }
                    if (drugNum > 10000) {
                        ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，药品总量填写超过最大值");
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage("第" + i + "种药：" + detail.drugName + "，药品总量填写错误");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Empties the list in place and hides both buttons. The adapter is only told when it already
     * exists, since it is first built in refreshAdapter.
     */
    private void clearDetails() {
        prescribleDetails.clear();
        btnSave.setVisibility(View.GONE);
        btnSaveAndSaveMode.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setItems(prescribleDetails);
        }
    }

    /**
     * Builds a fresh adapter on every call, so callers that replaced or appended to
     * prescribleDetails get the new contents bound to the list view.
     */
    private void refreshAdapter() {
        adapter = new PrescribleAdapter(prescribleDetails, context, detailRemovedListener);
        lvList.setAdapter(adapter);
    }
}
