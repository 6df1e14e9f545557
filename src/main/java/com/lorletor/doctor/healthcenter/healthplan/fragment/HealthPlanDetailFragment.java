/*
 * Shows one patient's health plan and lets staff edit its sub-plans, add new kinds of sub-plan,
 * pick a template, submit the plan to a confirming doctor, or confirm it. The plan is loaded
 * either by plan id or from a chosen template. initData creates a shared loadingCallback, and
 * every plan-detail request reports its success to bindPlanDetail through it; checkAndLoadPlan
 * decides which request to send. bindPlanDetail fills planJson, planStatus, subItems and
 * planOptions, and these fields then decide which buttons show and what submitPlan sends. Results
 * from the editor and picker screens return through onActivityResult, keyed by request code. While
 * the modified flag is set, onHiddenChanged does not reload, so unsent edits are kept.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ArchiveApi;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.healthplan.adapter.HealthPlanSubItemAdapter;
import com.lorletor.doctor.healthcenter.healthplan.dialog.OptionListPopup;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestWarn;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanContants;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.helper.OnIndexSelectedListener;
import com.lorletor.doctor.profile.adapter.ChooseDoctorAdapter;
import com.lorletor.doctor.profile.model.SimpleDoctor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthPlanDetailFragment extends BaseFragment {

  @ViewId(R.id.fragmentEditHealthPlan_llModel) private LinearLayout llModel;
  @ViewId(R.id.fragmentEditHealthPlan_tvModelName) private TextView tvModelName;
  @ViewId(R.id.fragmentEditHealthPlan_listView) private ListView listView;
  @ViewId(R.id.fragmentEditHealthPlan_tvExecuteTime) private TextView tvExecuteTime;
  @ViewId(R.id.fragmentEditHealthPlan_tvPlanStatus) private TextView tvPlanStatus;
  @ViewId(R.id.fragmentEditHealthPlan_btnSubmit) private Button btnSubmit;
  @ViewId(R.id.fragmentEditHealthPlan_btnConfirmPlan) private Button btnConfirmPlan;
  @ViewId(R.id.fragmentEditHealthPlan_btnAddSubPlan) private Button btnAddSubPlan;
  @ViewId(R.id.fragmentEditHealthPlan_rlModelInfo) private RelativeLayout rlModelInfo;
  @ViewId(R.id.fragmentEditHealthPlan_tvNoPlan) private TextView tvNoPlan;
  @ViewId(R.id.fragmentEditHealthPlan_btnMade) private Button btnMade;
  @ViewId(R.id.fragmentEditHealthPlan_llMadeInfo) private LinearLayout llMadeInfo;
  @ViewId(R.id.fragmentEditHealthPlan_tvMadePeople) private TextView tvMadePeople;
  @ViewId(R.id.fragmentEditHealthPlan_tvCheckPeople) private TextView tvCheckPeople;


  private String patientUserId;
  private String healthPlanId;
  /**
   * Set to true only by activity results that arrive while planStatus still allows editing, and
   * cleared after a successful submit; while it is true, showing the fragment again does not
   * reload the plan.
   */
  private boolean modified = false;
  /**
   * The plan's sub-plans, which may still be null before the first load. A load or an edit result
   * replaces the list, a sub-template result appends to it, and submitPlan sends it as it stands.
   */
  private ArrayList<HealthPlanSubItem> subItems;
  private HealthPlanSubItemAdapter adapter;
  /**
   * Holds two parallel lists under the keys "name" and "code", covering the sub-plan kinds not yet
   * present in subItems; it is rebuilt after every change to subItems.
   */
  private HashMap<String, ArrayList<String>> planOptions;
  /**
   * Child 0 of this root holds the plan view and child 1 holds the generate/no-plan view;
   * bindPlanDetail and showNoPlan switch between them by index.
   */
  private FrameLayout contentLayout;
  /**
   * Shared by every plan-detail request, including the reload after a submit, so it must exist
   * before any of them run; initData creates it before loading.
   */
  private LoadingCallback loadingCallback;
  private String imGroupId;//是否是聊天中查看计划
  /**
   * When true, the detail request goes through getHealthyPlanDets with healthPlanTempId. It
   * becomes true after a template is picked and false after a successful submit.
   */
  private boolean madePlan; //是否是由方案生成的
  private String healthPlanTempId;
  /**
   * The last detail object loaded. submitPlan reuses it as the body it sends, so server fields
   * that this screen does not touch are passed back unchanged.
   */
  private JSONObject planJson;
  private String planStatus;
  /**
   * Request codes 100, 300 and 400 are distinct so that onActivityResult can route each result to
   * its own branch.
   */
  private final int editRequestCode = 100;

  @Override
  protected void initView() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Defaults of "" apply only when a key is missing; without arguments at all, these fields
      // stay null.
      patientUserId = bundle.getString("patientUserId", "");
      healthPlanId = bundle.getString("healthPlanId", "");
      healthPlanTempId = bundle.getString("healthPlanTempId", "");
      imGroupId = bundle.getString("imGroupId", "");
      madePlan = bundle.getBoolean("madePlan", false);
    }
    if (rootView instanceof FrameLayout) {
      contentLayout = (FrameLayout) rootView;
    }
    // The rlModelInfo listener set here can later be removed or restored by fillPlanInfo,
    // depending on permission.
    btnConfirmPlan.setOnClickListener(this);
    btnMade.setOnClickListener(this);
    btnSubmit.setOnClickListener(this);
    rlModelInfo.setOnClickListener(this);
  }

  @Override
  protected void initData() {
    // Any successful detail response goes straight to bindPlanDetail. onActivityResult calls
    // initData again after a template pick, which recreates this callback and reloads the plan.
    loadingCallback = new ApiCallback(context) {
      @Override
      protected void onSuccess(String json, String res_code, String res_msg) {
        bindPlanDetail(json);
      }
    };

    checkAndLoadPlan();
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.fragment_edit_health_plan;
  }

  @Override
  protected boolean isHeadBarEnabled() {
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are handled whenever an Intent comes back, whatever the resultCode; a result without
    // data is ignored.
    if (data != null) {
      if (requestCode == editRequestCode) {
        // The editor returns the whole list, so the current subItems list is replaced rather than
        // merged.
        subItems = (ArrayList<HealthPlanSubItem>) data.getSerializableExtra("healthPlanSubItems");
        initAdapter();
        // modified is raised only when the status allows editing, so a plan that cannot be sent
        // never blocks reloading.
        if(HealthPlanUtils.canEdit(planStatus)){
          modified = true;
        }
        ToastUtil.show("修改健康计划成功");
      } else if (requestCode == chooseSubTemplateCode) {
        ArrayList<HealthPlanSubItem> moreItems =
            (ArrayList<HealthPlanSubItem>) data.getSerializableExtra("healthPlanSubItems");
        // Chosen sub-plans are appended to the current list; when there is no list yet, the
        // returned one becomes subItems.
        if (subItems != null) {
          if (moreItems != null) subItems.addAll(moreItems);
        } else {
          subItems = moreItems;
        }
        // Rebuilt so that the added kinds leave the add popup; for example, adding "sports" to an
        // empty plan leaves 8 of the 9 options.
        planOptions = buildSubPlanOptions();
        initAdapter();
        if(HealthPlanUtils.canEdit(planStatus)){
          modified = true;
        }
        ToastUtil.show("添加健康计划子项模板成功");
      }
      else if (requestCode == chooseModuleCode){
        // The new template id is loaded by initData, which takes the getHealthyPlanDets path
        // because madePlan is set just before it.
        healthPlanTempId = data.getStringExtra("healthPlanTempId");
        if(HealthPlanUtils.canEdit(planStatus)) {
          modified = true;
        }
        madePlan = true;
        initData();
      }
    }
  }

  private final int chooseSubTemplateCode = 300;

  private final int chooseModuleCode = 400;

  public boolean isModified() {
    return modified;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  /************************************
   * 加载数据之前，先判断是否是聊天修改还是手机修改计划
   **************************************/
  private void checkAndLoadPlan() {
    // In the chat case, the server is first asked whether the service package is still active and
    // includes a plan. Only an exact "N" blocks loading, and inService is checked before
    // hasHealthyPlan; missing keys read as "" and fall through to the normal load.
    if (!TextUtils.isEmpty(imGroupId)) {//说明从聊天中进来的
      HealthPlanApi.checkUserHealthyPlan(new ApiCallback() {
        @Override
        protected void onSuccess(String json, String res_code, String res_msg) {
          try {
            JSONObject jsonObject = new JSONObject(json);
            String inService = jsonObject.optString("inService");//套餐是否仍在服务期内，为N则已过期
            String hasHealthyPlan = jsonObject.optString("hasHealthyPlan");//是否含有计划
            if (TextUtils.equals(inService, "N")) {
              showNoPlan("计划相关的套餐服务已过期");
              return;
            } else if (TextUtils.equals(hasHealthyPlan, "N")) {
              showNoPlan("服务中不含健康计划");
              return;
            } else {
              // The same madePlan choice as the non-chat branch below, reached only after both
              // service checks pass.
              if (madePlan) {
                HealthPlanApi.getHealthyPlanDets(loadingCallback,patientUserId,healthPlanTempId,healthPlanId);
              }else {
                HealthPlanApi.getHealthyPlanDetails(loadingCallback, patientUserId, healthPlanId);
              }

            }
          } catch (JSONException e) {
            // When the check response cannot be parsed, nothing is loaded and the screen stays as
            // it was.
            e.printStackTrace();
          }
        }
      }, patientUserId, staffId, imGroupId);
    } else {
      if (madePlan) {
        HealthPlanApi.getHealthyPlanDets(loadingCallback,patientUserId,healthPlanTempId,healthPlanId);

      }else {
        HealthPlanApi.getHealthyPlanDetails(loadingCallback, patientUserId, healthPlanId);
      }
    }
  }
  /***************************************
   * 绑定计划详情
   * @param json
   *****************************************/
  private void bindPlanDetail(String json) {
    try {
      planJson = new JSONObject(json);
      // optString turns missing keys into "", so absent fields show as blank instead of failing.
      // The two ids are overwritten from the response so that later submits and pickers use the
      // server's values.
      planStatus = planJson.optString("status");
      String statusName = planJson.optString("statusName");
      String endtTime = planJson.optString("endTime");
      String beginTime = planJson.optString("beginTime");
      String planName = planJson.optString("templateName");
      String publisher = planJson.optString("approveStaffName");
      String publishTime = planJson.optString("approveTime");
      String madePlanStaffName = planJson.optString("createUserName");
      String madePlanTime = planJson.optString("createTime");
      String approveStaffId = planJson.optString("approveStaffId");
      healthPlanId = planJson.optString("healthyId");
      healthPlanTempId = planJson.optString("healthyPlanTempId");

      // Without view permission for this status, only the no-plan message is shown and no other
      // view is updated.
      if (HealthPlanUtils.canView(planStatus)) {

        // A draft (status "1") that has not been generated from a template shows child 1 with the
        // generate button, and that button is hidden without JKJH EDIT permission. A draft built
        // from a template shows the plan list instead.
        if (TextUtils.equals("1", planStatus)) { //若计划状态为草稿，显示生成计划的界面
          if (!madePlan) {
            contentLayout.getChildAt(0).setVisibility(View.GONE);
            contentLayout.getChildAt(1).setVisibility(View.VISIBLE);
            if (!userInfo.userPermission.getValueByName("JKJH", planStatus, "EDIT")) {//没有编辑权限则不能用该功能
              btnMade.setVisibility(View.GONE);
            }


          }
          else {
            contentLayout.getChildAt(0).setVisibility(View.VISIBLE);
            contentLayout.getChildAt(1).setVisibility(View.GONE);
          }
        }
        //计划不是草稿状态
        else {
          contentLayout.getChildAt(0).setVisibility(View.VISIBLE);
          contentLayout.getChildAt(1).setVisibility(View.GONE);
          // Status "2" labels the button as a resubmit; every other non-draft status uses the
          // plain submit label.
          if (TextUtils.equals("2", planStatus)) {
            btnSubmit.setText("重新提交");
          } else {
            btnSubmit.setText("提交");
          }
          btnConfirmPlan.setText("确定计划");
        }

        //编辑权限
        if (HealthPlanUtils.canEdit(planStatus)) {
          btnSubmit.setVisibility(View.VISIBLE);
          btnAddSubPlan.setVisibility(View.VISIBLE);
          btnAddSubPlan.setOnClickListener(this);
        } else {
          btnAddSubPlan.setVisibility(View.GONE);
          btnSubmit.setVisibility(View.GONE);
        }

        //确认权限
        if (HealthPlanUtils.canConfirm(planStatus)) {
          //planStatus为2时，需根据当前登录人来控制确认权限
          if (TextUtils.equals(planStatus, "2")) {
            if (TextUtils.equals(approveStaffId, staffId))
              btnConfirmPlan.setVisibility(View.VISIBLE);
            else
              btnConfirmPlan.setVisibility(View.GONE);
          } else {
            btnConfirmPlan.setVisibility(View.VISIBLE);
          }
        } else {
          btnConfirmPlan.setVisibility(View.GONE);
        }

        fillPlanInfo(planName, beginTime, endtTime, statusName, publisher, publishTime,
            madePlanStaffName, madePlanTime);

        // Sub-plans are parsed from the "dets" string. planOptions is rebuilt after that so it
        // reflects the loaded kinds, and then a new list adapter is attached.
        subItems = JsonUtils.fromJson(planJson.optString("dets"),
            new TypeReference<ArrayList<HealthPlanSubItem>>() {
            });
        planOptions = buildSubPlanOptions();
        initAdapter();
      } else {//无权限查看该计划
        showNoPlan("您的账号目前还没有查看该条健康计划的权限");
      }
    } catch (JSONException e) {
      // When the detail cannot be parsed, the previous views and fields stay in place.
      e.printStackTrace();
    }
  }


  /****************************************
   * 展示无计划内容布局
   *@param reason
   ******************************************/
  private void showNoPlan(String reason) {
    // Child 1 serves both as the draft generate screen and as the no-plan message. Here btnMade
    // becomes INVISIBLE, keeping its space, so the message shows without a generate action.
    contentLayout.getChildAt(0).setVisibility(View.GONE);
    contentLayout.getChildAt(1).setVisibility(View.VISIBLE);
    btnMade.setVisibility(View.INVISIBLE);
    tvNoPlan.setText(reason);
  }

  /*******************************************
   * 填充计划显示信息
   * @param name
   * @param startTime
   * @param endTime
   * @param status
   * @param publisher
   * @param publishTime
   * @param madeHisName
   * @param madeTime
   ********************************************/
  private void fillPlanInfo(String name, String startTime, String endTime, String status,
      String publisher, String publishTime, String madeHisName, String madeTime) {

    tvModelName.setText(name);
    tvExecuteTime.setText(getString(R.string.healthplan_execute_time, startTime, endTime));

    tvPlanStatus.setText(status);
    // Maker and checker lines appear only for non-draft plans. Each line is hidden when its name
    // is empty, and the date is reduced with DateUtils2.datePart; for a draft, llMadeInfo is left
    // as it is.
    if (!TextUtils.equals(planStatus, "1")) {
      llMadeInfo.setVisibility(View.VISIBLE);
      if (!TextUtils.isEmpty(madeHisName)) {
        tvMadePeople.setVisibility(View.VISIBLE);
        tvMadePeople.setText(
            getString(R.string.healthplan_madeinfo, madeHisName, DateUtils2.datePart(madeTime)));
      } else {
        tvMadePeople.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(publisher)) {
        tvCheckPeople.setVisibility(View.VISIBLE);
        tvCheckPeople.setText(
            getString(R.string.healthplan_checkinfo, publisher, DateUtils2.datePart(publishTime)));
      } else {
        tvCheckPeople.setVisibility(View.GONE);
      }
    }
    // For status "2" the template row follows canConfirm, and for every other status it follows
    // canEdit. When it is not allowed, the click listener is removed so the row cannot open the
    // template picker. This runs only when userInfo is present.
    if (userInfo != null) {
      //如果是确认权限要根据当前登录人与页面状态匹配
      if (TextUtils.equals(planStatus, "2") ? HealthPlanUtils.canConfirm(planStatus)
          : HealthPlanUtils.canEdit(planStatus)) {//只要有编辑权限就可以改变模板名称
        llModel.setVisibility(View.VISIBLE);
        rlModelInfo.setOnClickListener(this);
      } else {
        llModel.setVisibility(View.GONE);
        rlModelInfo.setOnClickListener(null);
      }
    }
  }


  private void initAdapter() {
    // A new adapter is created over the same subItems list, so the listener's removals change the
    // list that is shown and later submitted.
    adapter = new HealthPlanSubItemAdapter(subItems, context);
    adapter.setItemListener(new OnItemActionListener() {
      @Override
      public void onItemAction(Object item, int position) {
        // Removes the tapped sub-plan when editing is allowed and rebuilds planOptions so that
        // kind can be added again; modified is not set here.
        if (HealthPlanUtils.canEdit(planStatus)) {//只要有编辑权限就可以操作子项
          subItems.remove(item);
          adapter.setData(subItems);
          planOptions = buildSubPlanOptions();
        } else {
          ToastUtil.show(getString(R.string.healthplan_no_permissions));
        }
      }

      @Override
      public void onItemRemove(Object item, int position) {
        // Opens the editor with the whole list and the tapped position; the edited list comes back
        // through editRequestCode.
        Navigator.startEditHealthPlan(getActivity(), HealthPlanDetailFragment.this, subItems, planStatus, patientUserId, position,
            editRequestCode);
      }
    });
    listView.setAdapter(adapter);
  }


  private void showAddSubPlanPopup() {
    // Built on demand. names and codes are parallel, so the popup's index picks the matching code.
    if (planOptions == null) planOptions = buildSubPlanOptions();
    final ArrayList<String> names = planOptions.get("name");
    final ArrayList<String> codes = planOptions.get("code");
    // When every kind is already present, no popup is shown.
    if (names.size() > 0) {
      OptionListPopup chooseDoctorPopup =
          new OptionListPopup(context, names.toArray(), -1, AppUtils.dpToPx(200), -2) {
            @Override
            public void onItemSelected(int index) {
              // The chosen kind's code opens the sub-plan template chooser, whose picks return
              // through chooseSubTemplateCode.
              Navigator
                  .startChooseModuleSubPlan(context, HealthPlanDetailFragment.this, patientUserId,healthPlanId,codes.get(index)
                      , planStatus,
                      chooseSubTemplateCode);
            }
          };
      chooseDoctorPopup.showAtLocation(btnConfirmPlan, Gravity.CENTER, 0, 0);
    }
  }

  public HashMap<String, ArrayList<String>> buildSubPlanOptions() {
    // There are nine kinds of sub-plan, and each name lines up with the code at the same index.
    String[] names =
        { "监测计划", "随访计划", "营养计划", "运动计划", "心理计划", "生活计划", "复查计划", "查房计划", "评估计划" };
    String[] codes = { "test", "survey", "nutrition", "sports", "mentality", "live", "review",
        "wards", "assessment" };
    ArrayList<String> list = new ArrayList<>();
    ArrayList<String> cList = new ArrayList<>();
    for (int i = 0; i < names.length; i++) {
      list.add(names[i]);
      cList.add(codes[i]);
    }
    // Each existing sub-item removes its code and the name at the same index; unknown codes and
    // repeated codes find -1 and change nothing. For example, sub-items with test and review leave
    // 7 options, starting with survey.
    if (subItems != null) {
      for (HealthPlanSubItem item : subItems) {
        int index = cList.indexOf(item.code);
        if (index != -1) {
          list.remove(index);
          cList.remove(index);
        }
      }
    }

    // As a side effect, the add button is hidden when no kinds remain and shown only when the plan
    // is editable; otherwise its visibility is left as it is.
    if (list == null || list.isEmpty()) {
      btnAddSubPlan.setVisibility(View.GONE);
    } else if (HealthPlanUtils.canEdit(planStatus)) {
      btnAddSubPlan.setVisibility(View.VISIBLE);
      btnAddSubPlan.setOnClickListener(this);
    }

    HashMap<String, ArrayList<String>> map = new HashMap<>();
    map.put("name", list);
    map.put("code", cList);

    return map;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // The plan is reloaded from the server each time the fragment is shown again, unless local
    // edits are pending.
    if (!hidden&&!modified) checkAndLoadPlan();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fragmentEditHealthPlan_btnAddSubPlan:
        // Edit permission is checked again at click time, since planStatus may have changed since
        // the button was shown.
        if (HealthPlanUtils.canEdit(planStatus)) {
          showAddSubPlanPopup();
        } else {
          ToastUtil.show(getString(R.string.healthplan_no_permissions));
        }
        break;
      case R.id.fragmentEditHealthPlan_btnSubmit:
        // Submitting first fetches the doctors who can confirm; the actual submit is sent from the
        // doctor popup.
        requestConfirmDoctors();
        break;
      case R.id.fragmentEditHealthPlan_btnConfirmPlan:
        // Confirming sends the plan without any doctor.
        submitPlan(null, HealthPlanContants.HealthUpdateType.CONFIRM);
        break;
      case R.id.fragmentEditHealthPlan_rlModelInfo:
        // The template row and the generate button open the same template picker, and both return
        // through chooseModuleCode.
        Navigator.startChooseModuleHealthy(context,this,patientUserId,healthPlanId ,planStatus ,chooseModuleCode);
        break;
      case R.id.fragmentEditHealthPlan_btnMade:
        Navigator.startChooseModuleHealthy(context,this,patientUserId,healthPlanId,planStatus,chooseModuleCode);
        break;
    }
  }


  /**************************************************************
   * 获取确认医生列表
   **************************************************************/
  private void requestConfirmDoctors() {
    // Asks for team staff with the function code "JKJH_2_CONFIRM" for this staff member and
    // patient; a null or empty result shows a toast instead of the popup.
    ArchiveApi.getUserTeamStaffByFunctionCode(new ApiCallback(context) {
      @Override
      protected void onSuccess(String json, String res_code, String res_msg) {
        ArrayList<SimpleDoctor> list = JsonUtils.fromJson(json, new TypeReference<ArrayList<SimpleDoctor>>() {
        });
        if (list == null || list.isEmpty()) {
          ToastUtil.show(context.getString(R.string.healthplan_noValidDoctor));
        } else {
          showDoctorPopup(btnSubmit, list);
        }
      }
    }, staffId, patientUserId, "JKJH_2_CONFIRM");
  }

/************************************************************************
 * 展示接诊医生
 * @param anchorView
 * @param options
 ***********************************************************************/
  private void showDoctorPopup(final View anchorView, final ArrayList<SimpleDoctor> options) {
    View contentView = View.inflate(context, R.layout.pop_choose_doctor, null);
    // A full-screen, focusable popup with a transparent background; touches outside it do not
    // dismiss it.
    final PopupWindow popupWindow =
        new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, true);

    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
    popupWindow.setContentView(contentView);
    popupWindow.setOutsideTouchable(false);

    RecyclerView rvPopChoice = (RecyclerView) contentView.findViewById(R.id.rv_pop_choice);
    LinearLayoutManager managerLayout = new LinearLayoutManager(context);
    managerLayout.setOrientation(LinearLayoutManager.VERTICAL);
    rvPopChoice.setLayoutManager(managerLayout);

    TextView tvCancel = (TextView) contentView.findViewById(R.id.iv_pop_cancel);// 取消
    TextView tvOk = (TextView) contentView.findViewById(R.id.iv_pop_sure);// 确定

    TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_pop_title);
    tvTitle.setText(R.string.profile_noticeChooseDoctor);

    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
      }
    });
    tvOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // OK needs a checked doctor. The popup closes only after a submit with that doctor has
        // been sent.
        SimpleDoctor doctor = findCheckedDoctor(options);
        if (doctor == null) {
          ToastUtil.show(context.getString(R.string.healthplan_noValidDoctor));
        } else {
          submitPlan(doctor, HealthPlanContants.HealthUpdateType.SUBMIT);
          popupWindow.dismiss();
        }
      }
    });

    final ChooseDoctorAdapter doctorAdapter = new ChooseDoctorAdapter(context, options);
    doctorAdapter.setItemClickListener(new OnIndexSelectedListener() {
      @Override
      public void onIndexSelected(int index) {
        SimpleDoctor doctor = options.get(index);

        // Keeps the choice to a single doctor. Checking a new doctor clears the old one, while
        // tapping the checked doctor unchecks it and leaves none: with A checked, tapping B gives
        // only B, and tapping B again gives none.
        if (!doctor.isCheck) {//从未选中变成已选中状态
          SimpleDoctor oldOne = findCheckedDoctor(options);
          if (oldOne != null){
            oldOne.isCheck=false;
          }
        }
        doctor.isCheck = !doctor.isCheck;
        // The same list is passed back to the adapter so that the check marks redraw.
        doctorAdapter.setItems(options);
      }
    });

    rvPopChoice.setAdapter(doctorAdapter);

    // 添加分割线
    rvPopChoice.addItemDecoration(
        new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(context).size(AppUtils.dpToPx(1))
            .color(getResources().getColor(R.color.line_light)).build());

    popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
  }

  /**************************************************************
   * 查找选中的医生
   *
   * @param options
   *************************************************************/
  private SimpleDoctor findCheckedDoctor(ArrayList<SimpleDoctor> options) {
    // Returns the first checked doctor in list order, or null when none is checked; the toggle
    // logic keeps at most one checked.
    for (int i = 0; i < options.size(); i++) {
      SimpleDoctor doctor = options.get(i);
      if (doctor.isCheck) {
        return doctor;
      }
    }

    return null;
  }

  /**************************************************************
   * 提交或者确定计划
   **************************************************************/
  private void submitPlan(SimpleDoctor doctor, final HealthPlanContants.HealthUpdateType stateTye) {
    try {
      // "dets" is removed because the sub-plans are sent separately as subItems. When no plan has
      // been loaded, a minimal body is built from the ids.
      if (planJson != null) {
        planJson.remove("dets");
      } else {
        planJson = new JSONObject();
        planJson.put("userId", "" + patientUserId);
        planJson.put("healthyId", healthPlanId);
        planJson.put("healthyPlanTempId",healthPlanTempId);
      }
      // The current status is sent unchanged; the update type passed to the API decides whether
      // this is a submit or a confirm.
      planJson.put("status", planStatus);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
      // A draft records today's date, formatted as yyyy-MM-dd, and the current user as creator.
      // Status "2", or any confirm, records the current user as approver; without userInfo the
      // names are "".
      if (TextUtils.equals("1",planStatus)){
        planJson.put("createTime", sdf.format(new Date()));
        planJson.put("createUserName", userInfo != null ? userInfo.staff.staffName : "");
        planJson.put("createUserId", userId);
      }
      if (TextUtils.equals("2",planStatus)||stateTye== HealthPlanContants.HealthUpdateType.CONFIRM) {
        planJson.put("approveTime", sdf.format(new Date()));
        planJson.put("approveStaffName", userInfo != null ? userInfo.staff.staffName : "");
        planJson.put("approveStaffId", userInfo != null ? userInfo.staff.staffId : "");
      }
    } catch (JSONException e) {
      // A JSON error is only logged, and validation and sending still go ahead.
      e.printStackTrace();
    }

    // Validation runs after the body has been stamped, so a failed check leaves planJson changed
    // but sends nothing.
    if (!validatePlanItems()) return;



    // On success, modified is cleared, the server's healthyId is taken, madePlan is dropped, and
    // the plan is reloaded by id through the shared callback so the screen shows the saved state.
    HealthPlanApi.updateUserHealthPlanDetails(new ApiCallback(context) {
      @Override
      protected void onSuccess(String json, String res_code, String res_msg) {
        ToastUtil.show("操作成功啦");
        modified = false;
        try {
          healthPlanId = new JSONObject(json).optString("healthyId");
          madePlan=false;
          HealthPlanApi.getHealthyPlanDetails(loadingCallback, patientUserId, healthPlanId);
        } catch (JSONException e) {
          e.printStackTrace();
        }catch (NullPointerException e) {
          e.printStackTrace();
        }

      }
    }, stateTye, userId, doctor == null ? null : doctor.STAFF_ID, subItems, planJson);
  }

  /**********************************************************************
   * 验证计划子项内容是否有空缺
   **********************************************************************/
  private boolean validatePlanItems() {
    // Stops at the first problem found, shows a toast that names it, and returns false.
    if (subItems == null || subItems.isEmpty()) {
      ToastUtil.show("请添加健康计划子项计划");
      return false;
    }
    for (int i = 0; i < subItems.size(); i++) {
      HealthPlanSubItem subItem = subItems.get(i);
      // Every sub-plan must have at least one criterion.
      if (subItem.criterias == null || subItem.criterias.isEmpty()) {
        ToastUtil.showLong(subItem.title + "计划中，必须存在至少一个子项");
        return false;
      }

      // For monitoring items, each criterion needs periodType and periodValue, and each warning
      // needs oneEndValue. Messages count from 1, so j = 0 is reported as item 1.
      if (TextUtils.equals(subItem.code, "test")) {
        for (int j = 0; j < subItem.criterias.size(); j++) {
          PlanCriteria criteria = subItem.criterias.get(j);
          if (TextUtils.isEmpty(criteria.periodType) || TextUtils.isEmpty(criteria.periodValue)) {
            ToastUtil.showLong("监测计划中，第" + (j + 1) + "个检测项：‘" + criteria.kpiTitle + "’没有设置测量频率");
            return false;
          }

          ArrayList<TestWarn> warns = criteria.warnings;
          if (warns != null && !warns.isEmpty()) {
            for (int k = 0; k < warns.size(); k++) {
              TestWarn warn = warns.get(k);
              if (TextUtils.isEmpty(warn.oneEndValue)) {
                ToastUtil.showLong(
                    "监测计划中，第" + (j + 1) + "个检测项：‘" + criteria.kpiTitle + "’第" + (k + 1) + "个预警项没有设置预警区间");
                return false;
              }
            }
          }
        }
      } else if (TextUtils.equals(subItem.code, "review")) {
        for (int j = 0; j < subItem.criterias.size(); j++) {
          PlanCriteria criteria = subItem.criterias.get(j);
          if (TextUtils.isEmpty(criteria.periodType) || TextUtils.isEmpty(criteria.periodValue)) {
            ToastUtil.showLong("复查计划中，第" + (j + 1) + "个复查项：‘" + criteria.indicesName + "’没有设置复查频率");
            return false;
          }
        }
      } else if (TextUtils.equals(subItem.code, "survey")
          || TextUtils.equals(subItem.code, "assessment")
          || TextUtils.equals(subItem.code, "wards")) {
        for (int j = 0; j < subItem.criterias.size(); j++) {
          PlanCriteria criteria = subItem.criterias.get(j);
          if (TextUtils.isEmpty(criteria.periodType) || TextUtils.isEmpty(criteria.periodValue)) {
            ToastUtil.showLong(subItem.title + "计划中，第" + (j + 1) + "项‘" + criteria.surveyMoudleName + "’没有设置测量频率");
            return false;
          }
        }
      } else if (TextUtils.equals(subItem.code, "sports")) {
        // Each sports criterion needs suggest, target and a non-empty sportType list. Nutrition,
        // mentality and live items need only a non-empty criterion list.
        for (int j = 0; j < subItem.criterias.size(); j++) {
          PlanCriteria criteria = subItem.criterias.get(j);
          if (TextUtils.isEmpty(criteria.suggest) ) {
            ToastUtil.showLong("运动计划中没有设置运动强度");
            return false;
          }
          if (TextUtils.isEmpty(criteria.target) ) {
            ToastUtil.showLong("运动计划中没有设置运动频率");
            return false;
          }
          ArrayList<PlanCriteria.SportItem> list = criteria.sportType;
          if (list==null || list.isEmpty() ) {
            ToastUtil.showLong("运动计划中没有设置推荐的运动");
            return false;
          }
        }
      }

    }
    return true;
  }
}
