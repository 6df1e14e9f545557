/*
 * Renders an incoming event card in the chat, where the message content is a JSON string that
 * carries a "type" and a "msg" field. bindViews must run first: it looks up the child views and
 * sends taps on the content block and the yes/no buttons to onClick. setData reads the type and
 * sets the card icon, the hint line and the yes/no selector. onClick re-reads the same content
 * from currentMessage and either opens a screen or web page chosen by type, or reports the
 * doctor's yes/no answer through RoundsApi. Several handlers branch on AppConfig.variantId, so one
 * message type can open different targets depending on the build variant.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.api.RoundsApi;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.record.HealthDetailActivity;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.entity.MessageItem;
import com.talbetix.imchat.chatview.MsgBaseView;

import org.json.JSONObject;

public class MsgEventLeftView extends MsgBaseView {

    /**
     * The content block is the tap target for type-based navigation, and bindViews also stores it
     * as the inherited contentView.
     */
    private RelativeLayout contentLayout;
    TextView goText;

    TextView msgText;
    ImageView cardIcon;
    private TextView dataWarnView;

    /**
     * The selector row and its two buttons are shown only for "roundsAsk" messages; setData marks
     * which button is selected from the message status.
     */
    RelativeLayout selectLayout;
    TextView yesView, noView;


    public MsgEventLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Runs before any data is bound, because setData and onClick dereference every field assigned
     * here. nickNameText, avatar and contentView are not declared in this class and are assigned
     * as inherited MsgBaseView fields.
     */
    @Override
    public void bindViews() {
        super.bindViews();
        msgText = (TextView) findViewById(R.id.tv_msg);
        cardIcon = (ImageView) findViewById(R.id.iv_card);
        goText = (TextView) findViewById(R.id.tv_go);
        dataWarnView = (TextView) findViewById(R.id.tv_dataWarn);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);

        yesView = (TextView) findViewById(R.id.tv_yes);
        noView = (TextView) findViewById(R.id.tv_no);
        selectLayout = (RelativeLayout) findViewById(R.id.rl_select);


        nickNameText = (TextView) findViewById(R.id.tv_name);
        avatar = (RoundImageView) findViewById(R.id.iv_avatar);

        contentView = contentLayout;

        // These are the starting visibilities; setData then shows or hides the hint and icon for
        // each message type.
        goText.setVisibility(View.GONE);
        cardIcon.setVisibility(VISIBLE);
        // The content block and the yes/no buttons get click listeners here, so taps on them reach
        // onClick.
        contentLayout.setOnClickListener(this);
        yesView.setOnClickListener(this);
        noView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_event_left;
    }

    /**
     * The content JSON is parsed again on every tap instead of being cached, so a tap always acts
     * on the message currently bound through currentMessage.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        String content = currentMessage.getContent();
        String m_type = JsonUtils.getJsonString(content, "type");
        if (v == contentLayout) {
            // Switching on a null String throws a NullPointerException, so a message with no
            // "type" key ignores taps on its content.
            if (m_type == null) {
                return;
            }
            switch (m_type) {
                case "serviceComments"://评价
                    handleLegacyType(content);
                    break;
                case "testResultPage":
                    openTestData(content);
                    break;
                case "tellVisitDoc"://到店提醒
                    setupListeners();
                    break;
                case "appointAgree"://预约成功
                case "appointChange"://预约变更
                    openAppoint(content);
                    break;
                case "surveyPush"://问卷推送
                case "inquirySend"://问诊推送
                    openRecordDetail(content);
                    break;
                case "recipePage":
                case "stopRecipe"://停药消息
                    openRecipe(content);
                    break;
                case "healthyReportDetPage": {//健康报告详情
                    String healthyReportId = JsonUtils.getJsonString(content, "healthyReportId");
                    if (healthyReportId != null) {
                        // The id is appended straight onto the base URL constant. For example, id
                        // 42 gives HEALTHY_REPORT_URL + "healthyReportId=42".
                        String webUrl = ApiConfig.HEALTHY_REPORT_URL + "healthyReportId=" + healthyReportId;
                        Navigator.startWebViewWithTitle(getContext(), webUrl, "健康报告详情");
                    }
                    break;
                }
                case "healthySubmit"://提交健康方案
                case "healthyAdjust"://调整健康方案
                case "healthyExecute"://执行健康方案
                    openHealthyPlan(content);
                    break;
                case "sendCompleateDocMsg"://病历报告
                    openHealthDetail(content);
                    break;
                case "assessmentReport":
                case "assessPush":
                    openAssessment(content, m_type);
                    break;
                case "roundsPush"://查房表
                case "roundsFilled": {//填写查房表
                    String recordId = JsonUtils.getJsonString(content, "recordId");
                    // The push message opens the rounds sheet with state "0" and the filled
                    // message with state "1"; recordId and userId can be null and are passed on as
                    // they are.
                    String roundsState = m_type.equals("roundsPush") ? "0" : "1";
                    String userId = JsonUtils.getJsonString(content, "userId");
                    Navigator.routeRoomCheckView(getContext(), recordId, roundsState, userId, null);
                    break;
                }
                // Tapping the content of these types opens nothing, and any type missing from
                // every case also falls through without action.
                case "applyAppoint"://预约消息
                case "appointCancel"://医生取消预约
                case "appointRefuse"://医生拒绝预约
                case "userCarePage"://关注
                case "continueTest":
                case "roundsAsk"://查房结果反馈
                case "adjustWarning":
                    break;

            }
        } else if (v == yesView) {
            // The status comes from the message JSON. Feedback is sent only while it is 0, which
            // setData shows as neither button selected. The yes button sends true and the no
            // button sends false.
            Integer status = Integer.valueOf(JsonUtils.getJsonString(content, "status"));
            if (status == 0) {
                sendRecordStatus(true);
            }
        } else if (v == noView) {
            Integer status = Integer.valueOf(JsonUtils.getJsonString(content, "status"));
            if (status == 0) {
                sendRecordStatus(false);
            }
        }
    }


    /**
     * 评价消息，目前不做处理
     *
     * @param content 消息的JSON
     */
    private void handleLegacyType(String content) {
        if (AppConfig.variantId == 1) {
        }
    }

    /**
     * 病历报告详情
     *
     * @param content 消息的JSON
     */
    private void openHealthDetail(String content) {
        String docuRegId = JsonUtils.getJsonString(content, "docuRegId");
        String storageId = JsonUtils.getJsonString(content, "storageId");
        String visitOrgTitle = JsonUtils.getJsonString(content, "visitOrgTitle");
        String docuType = JsonUtils.getJsonString(content, "docuType");
        JsonUtils.getJsonString(content, "userId");
        if (!TextUtils.isEmpty(docuRegId) && !TextUtils.isEmpty(storageId)
                && !TextUtils.isEmpty(visitOrgTitle) && !TextUtils.isEmpty(docuType)) {
            Intent intent = new Intent(getContext(), HealthDetailActivity.class);
            intent.putExtra("docuType", docuType);
            // The extra keys "docuRegID" and "storageID" differ in case from the JSON keys, and
            // they have to match what the receiving activity reads.
            intent.putExtra("docuRegID", docuRegId);
            intent.putExtra("storageID", storageId);
            intent.putExtra("visitOrgTitle", visitOrgTitle);
            getContext().startActivity(intent);
        }
    }

    /**
     * 综合评估详情
     *
     * @param content 消息的JSON
     * @param m_type  消息的TYPE
     */
    private void openAssessment(String content, String m_type) {
        // Both routes call routeEvaluation in the same argument order. For "assessmentReport" the
        // first and third arguments are the report id and patientId; for "assessPush" they are
        // recordId and userId.
        if (m_type == null) {
            return;
        }
        String assessCode = JsonUtils.getJsonString(content, "assessCode");
        String status = JsonUtils.getJsonString(content, "status");
        // The key is read with the spelling "surveyMoudleName", which is how it appears in the
        // message JSON.
        String surveyModuleName = JsonUtils.getJsonString(content, "surveyMoudleName");
        // A missing status is treated as "0" before it is passed on.
        if (status == null) {
            status = "0";
        }
        switch (m_type) {
            case "assessmentReport": {
                String reportId = JsonUtils.getJsonString(content, "assessmentReportId");
                String patientId = JsonUtils.getJsonString(content, "patientId");
                Navigator.routeEvaluation(getContext(), reportId, surveyModuleName, patientId, status, assessCode);
                break;
            }
            case "assessPush": {
                String recordId = JsonUtils.getJsonString(content, "recordId");
                String userId = JsonUtils.getJsonString(content, "userId");
                Navigator.routeEvaluation(getContext(), recordId, surveyModuleName, userId, status, assessCode);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 预约详情
     *
     * @param content
     */
    private void openAppoint(String content) {
        // A null or empty appointId leaves the tap without effect.
        String appointId = JsonUtils.getJsonString(content, "appointId");
        if (!TextUtils.isEmpty(appointId)) {
            Navigator.startAppointDetail(getContext(), appointId);
        }
    }

    /**
     * 开药详情
     *
     * @param content
     */
    private void openRecipe(String content) {
        // "recipePage" and "stopRecipe" open the same page. The id is appended to
        // RECIPE_DETAIL_URL with no separator, so id 7 gives RECIPE_DETAIL_URL + "7".
        String userRecipeId = JsonUtils.getJsonString(content, "userRecipeId");

        if (!TextUtils.isEmpty(userRecipeId)) {
            /**
             * recipePage   开药
             * stopRecipe   停药
             */
            String webUrl = ApiConfig.RECIPE_DETAIL_URL + userRecipeId;
            Navigator.startWebViewWithTitle(getContext(), webUrl, "用药建议详情");
            return;
        }
    }

    /**
     * 加载健康方案
     * healthyAdjust   健行方案客户调整
     * healthyExecute  健行方案客户执行中
     * healthySubmit   健康方案提交
     *
     * @param content 消息
     */
    private void openHealthyPlan(String content) {
        // All three fields must be present even though the plan name is not passed on; a null in
        // any of them cancels navigation. "healthyExecute" also arrives here.
        String healthyPlanId = JsonUtils.getJsonString(content, "healthyPlanId");
        String healthPlanName = JsonUtils.getJsonString(content, "healthPlanName");
        String p_userId = JsonUtils.getJsonString(content, "userId");
        if (healthPlanName == null || healthyPlanId == null || p_userId == null) {
            return;
        }
        Navigator.startContent(getContext(), p_userId, healthyPlanId, null, false);
    }

    /**
     * 问卷/问诊 接诊的界面
     *
     * @param content 消息的json参数
     */
    private void openRecordDetail(String content) {
        // Variant 1 opens a web page right away, built from recordId and userId, for example
        // RECORD_DETAIL_URL + "&recordId=5&userId=9". Variant 2 first asks the server for the
        // record. Any other variant does nothing.
        if (1 == AppConfig.variantId) {
            String recordId = JsonUtils.getJsonString(content, "recordId");
            String userId = JsonUtils.getJsonString(content, "userId");

            if (userId == null || recordId == null) {
                return;
            }

            String webUrl = ApiConfig.RECORD_DETAIL_URL + "&recordId=" + recordId + "&userId=" + userId;
            Navigator.startWebViewWithTitle(getContext(), webUrl, "详情");
            return;
        }


        if (2 == AppConfig.variantId) {
            //接诊问卷.问诊
            String recordId = JsonUtils.getJsonString(content, "recordId"); //record表的主键id

            if (!TextUtils.isEmpty(recordId)) {
                loadRecordAndOpen(recordId);
            }
        }
    }

    /**
     * Only variant 2 opens the result screen. kpiCode and testDataId are required, while the two
     * source fields may be null and are passed on unchanged.
     */
    private void openTestData(String content) {
        if (2 == AppConfig.variantId) {
            String kpiCode = JsonUtils.getJsonString(content, "kpiCode");
            String testDataId = JsonUtils.getJsonString(content, "testDataId");
            String sourceTestDataId = JsonUtils.getJsonString(content, "sourceTestDataId");
            String sourceKpiCode = JsonUtils.getJsonString(content, "sourceKpiCode");
            //数据查阅
            if (kpiCode != null && testDataId != null) {
                Navigator.routeResult(getContext(), kpiCode, testDataId, sourceKpiCode, sourceTestDataId);
            }
        }
    }


    /**
     * 访问服务器加载指定recordId的内容
     *
     * @param recordId 一条问卷/问诊的唯一ID
     */
    private void loadRecordAndOpen(final String recordId) {
        // Starts an asynchronous request; the page opens later, from onSuccess, on whatever thread
        // ApiCallback delivers the result.
        DoctorServiceRequests.getSurveyRecordInfo(new ApiCallback(getContext()) {
            @Override
            protected void onSuccess(String data, String method, String requestId) {
                try {
                    JSONObject recordObj = new JSONObject(data);
                    JSONObject record = recordObj.optJSONObject("record");
                    // Status "0" means the patient has not filled in the sheet, so a toast is
                    // shown instead of the page. Any other value, including an empty string from
                    // optString, opens the page.
                    String status = record.optString("status");
                    String userId = record.optString("userId");
                    UserInfo user = UserSession.getUserInfo();
                    if ("0".equals(status)) {
                        ToastUtil.show("该表还未填写");
                    } else {
                        // The URL takes its staffId from the session user instead of from the
                        // record, for example SURVEY_RECORD_URL + "&recordId=5&staffId=3".
                        String webUrl = ApiConfig.SURVEY_RECORD_URL + "&recordId="
                                + recordId + "&staffId="
                                + user.staff.staffId;

                        Navigator.startWebViewWithTitle(getContext(), webUrl, "详情");
                    }
                } catch (Exception  e) {
                    e.printStackTrace();
                    ToastUtil.show(getContext().getResources().getString(R.string.data_err));
                }
            }
        }, recordId);
    }

    /**
     * 到店提醒消息，目前不做处理
     */
    private void setupListeners() {
        if (1 == AppConfig.variantId) {

        }
    }

    /**
     * 调用接口,让用户知道你会去
     *
     * @param flag true是回复,去
     */
    private void sendRecordStatus(boolean flag) {
        // Both ids are read from the bound message and converted with Integer.valueOf. The answer
        // is sent as code 1 for yes (flag true) and code 2 for no, with null as the first
        // argument.
        String userId = JsonUtils.getJsonString(currentMessage.getContent(), "userId");
        String recordId = JsonUtils.getJsonString(currentMessage.getContent(), "recordId");
        RoundsApi.feedBackPatientRounds(null, Integer.valueOf(userId), Integer.valueOf(recordId), flag ? 1 : 2);
    }

    /**
     * Calls the base setData first, then loads the avatar from the sender's user name and shows
     * the "msg" text. If "type" is missing, the icon, hint and selector keep whatever state
     * bindViews or an earlier setData call left them in.
     */
    @Override
    public void setData(MessageItem message) {
        super.setData(message);
        ((RoundImageView) avatar).setUserHeadUrlToImUserId(message.getInfoEntity().getUserName());
        String content = message.getContent();
        String msg = JsonUtils.getJsonString(content, "msg");
        msgText.setText(msg);
        String m_type = JsonUtils.getJsonString(content, "type");


        if (m_type != null) {
            // These resets run on every bind, so a hidden icon or a visible selector left by a
            // "roundsAsk" message does not carry over to another type.
            selectLayout.setVisibility(View.GONE);
            cardIcon.setVisibility(View.VISIBLE);
            if ("testResultPage".equals(m_type)) {
                dataWarnView.setVisibility(View.VISIBLE);
            } else {
                dataWarnView.setVisibility(View.GONE);
            }

            // For "serviceComments" and "tellVisitDoc" the hint text is set but the hint stays
            // hidden.
            if ("serviceComments".equals(m_type)) {
                goText.setVisibility(View.GONE);
                goText.setText("前往评价>>");
            } else if ("tellVisitDoc".equals(m_type)) {
                goText.setVisibility(View.GONE);
                goText.setText("点此去约医生>>");
            } else if ("healthySubmit".equals(m_type)) {
                goText.setVisibility(View.VISIBLE);
                goText.setText("请点击查看>>");
            } else if ("healthyAdjust".equals(m_type)) {

                goText.setVisibility(View.VISIBLE);
                goText.setText("点击查看审核>>");
            } else if ("assessmentReport".equals(m_type)) {
                goText.setVisibility(View.VISIBLE);
                goText.setText("点击查看>>");
            } else if ("assessPush".equals(m_type)) {
                goText.setVisibility(View.VISIBLE);
                // With both fields present, the status is parsed as an int. Code "JDXPG" maps
                // status 0, 1 and 4 to a hint, and "DCPG" maps 0 and 1. Other codes or statuses
                // keep the hint's previous text. If either field is missing, the "awaiting
                // filling" text is shown.
                String assessCode = JsonUtils.getJsonString(content, "assessCode");
                String status = JsonUtils.getJsonString(content, "status");
                if (status != null && assessCode != null) {
                    int s = Integer.valueOf(status);
                    if (assessCode.equals("JDXPG")) {
                        if (s == 0) {
                            goText.setText("待用户填写");
                        } else if (s == 1) {
                            goText.setText("做总结>>");
                        } else if (s == 4) {
                            goText.setText("已完成评估");
                        }

                    } else if (assessCode.equals("DCPG")) {
                        if (s == 0) {
                            goText.setText("待填写");
                        } else if (s == 1) {
                            goText.setText("已填写，点击查看>>");
                        }
                    }
                } else {
                    goText.setText("待填写");
                }

            } else if ("roundsPush".equals(m_type)) {
                goText.setVisibility(View.VISIBLE);
                cardIcon.setVisibility(View.VISIBLE);

                goText.setText("去填写>>");
            } else if ("roundsFilled".equals(m_type)) {
                goText.setVisibility(View.VISIBLE);
                cardIcon.setVisibility(View.VISIBLE);
                goText.setText("已填写，点击查看>>");
            } else if ("roundsAsk".equals(m_type)) {
                cardIcon.setVisibility(View.GONE);
                goText.setVisibility(View.GONE);
                selectLayout.setVisibility(View.VISIBLE);
                // A null or non-numeric status counts as 0, since Integer.parseInt throws
                // NumberFormatException for both. Status 1 selects the no button and 2 selects
                // yes; any other number leaves the selection unchanged.
                String status = JsonUtils.getJsonString(content, "status");
                int n;
                try {
                    n = Integer.parseInt(status);
                } catch (NumberFormatException e) {
                    n = 0;
                }
                if (n == 0) {
                    noView.setSelected(false);
                    yesView.setSelected(false);
                } else if (n == 1) {
                    noView.setSelected(true);
                    yesView.setSelected(false);
                } else if (n == 2) {
                    noView.setSelected(false);
                    yesView.setSelected(true);
                }

            } else {
                goText.setVisibility(View.GONE);
            }

            // Picks the card image per type. Types with no case, such as "roundsAsk", keep
            // whatever image the view already had.
            switch (m_type) {
                case "serviceComments"://评价消息
                    cardIcon.setImageResource(R.drawable.icon_card_evaluate);
                    break;
                case "testResultPage":
                case "adjustWarning":
                case "continueTest":
                case "tellVisitDoc"://客户到店提醒（医生）
                    cardIcon.setImageResource(R.drawable.icon_card_warning);
                    break;
                case "applyAppoint"://预约医生
                case "appointCancel": //医生 确认 客户 取消
                case "appointRefuse"://医生 拒绝 客户
                case "appointAgree"://预约成功
                case "appointChange"://预约变更
                    cardIcon.setImageResource(R.drawable.icon_card_appointment);
                    break;
                case "surveyPush"://随访问卷
                    cardIcon.setImageResource(R.drawable.icon_card_follow_up);
                    break;
                case "inquirySend"://接诊问卷
                    cardIcon.setImageResource(R.drawable.icon_card_inpuiry);
                    break;
                case "userCarePage"://患者关注
                    cardIcon.setImageResource(R.drawable.icon_card_care);
                    break;
                case "recipePage"://用药详情
                case "stopRecipe"://停药
                    cardIcon.setImageResource(R.drawable.icon_card_prescription);
                    break;
                case "healthyReportDetPage"://健康报告详情
                    cardIcon.setImageResource(R.drawable.icon_card_report);
                    break;
                case "healthySubmit"://提交健康方案
                case "healthyAdjust"://调整健康方案
                case "healthyExecute":  //执行健康方案
                    cardIcon.setImageResource(R.drawable.icon_card_health_plan);
                    break;
                case "sendCompleateDocMsg"://病历报告
                    cardIcon.setImageResource(R.drawable.icon_card_hospitalization_records);
                    break;
                case "assessmentReport":  //综合评估
                case "assessPush": //综合评估
                    cardIcon.setImageResource(R.drawable.icon_card_assess);
                    break;
                case "roundsFilled":  //查房表已填报消息
                case "roundsPush":  //查房消息
                    cardIcon.setImageResource(R.drawable.icon_card_chafangbiao);
                    break;

            }

        }

    }
}
