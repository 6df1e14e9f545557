/*
 * Renders the right-hand card for a structured event message, whose content is a JSON object, and
 * opens the matching screen when the card is tapped. setData reads "msg" and "type" from the
 * content. It sets the text, switches the action hint, the warning label and the yes/no selector
 * on or off, and picks the card icon by type. onClick reads "type" again from the current message
 * and hands the content to one open/handle helper or inline branch per type. Each of these pulls
 * its own keys from the same JSON and starts an activity, a web view or a Navigator route. Several
 * branches test AppConfig.variantId, so the same message can open different screens, or none,
 * depending on that setting.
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

import org.json.JSONObject;

public class MsgEventRightView extends com.talbetix.imchat.chatview.MsgBaseView {
    TextView msgText;
    ImageView cardImage;
    TextView goText;
    private TextView dataWarnText;
    private RelativeLayout contentLayout;
    TextView yesText;
    TextView noText;
    /**
     * Holds the yes/no choice shown only for "roundsAsk" messages; setData hides it for every
     * other typed message.
     */
    RelativeLayout selectLayout;


    public MsgEventRightView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts HealthDetailActivity only when docuRegId, storageId, visitOrgTitle and docuType are
     * all non-empty. The extra keys are spelled "docuRegID" and "storageID", and the receiving
     * activity must read those exact keys.
     */
    private void openHealthDetail(String content) {
        String docuRegId = JsonUtils.getJsonString(content, "docuRegId");
        String storageId = JsonUtils.getJsonString(content, "storageId");
        String visitOrgTitle = JsonUtils.getJsonString(content, "visitOrgTitle");
        String docuType = JsonUtils.getJsonString(content, "docuType");
        String userId = JsonUtils.getJsonString(content, "userId");
        if (!TextUtils.isEmpty(docuRegId) && !TextUtils.isEmpty(storageId) && !TextUtils.isEmpty(visitOrgTitle) && !TextUtils.isEmpty(docuType)) {
            Intent intent = new Intent(getContext(), HealthDetailActivity.class);
            intent.putExtra("docuType", docuType);
            intent.putExtra("docuRegID", docuRegId);
            intent.putExtra("storageID", storageId);
            intent.putExtra("visitOrgTitle", visitOrgTitle);
            getContext().startActivity(intent);
        }

    }

    /**
     * 健康评估处理
     */
    private void handleAssess(String content, String type){

        // Both assess types go through Navigator.routeEvaluation with the same argument order;
        // only the JSON keys for the record id and the user id differ. A null type does nothing.
        if(type != null) {

            String assessCode = JsonUtils.getJsonString(content, "assessCode");
            String status = JsonUtils.getJsonString(content, "status");
            String surveyMoudleName =  JsonUtils.getJsonString(content, "surveyMoudleName");

            // A missing status becomes "0", so routeEvaluation never receives a null status.
            if(status == null) {
                status = "0";
            }
            switch (type){
                case "assessPush": {
                    String recordId = JsonUtils.getJsonString(content, "recordId");
                    String userId = JsonUtils.getJsonString(content, "userId");

                    Navigator.routeEvaluation(getContext(), recordId, surveyMoudleName, userId, status, assessCode);
                    break;
                }
                case "assessmentReport": {
                    String reportId = JsonUtils.getJsonString(content, "assessmentReportId");
                    String patientId = JsonUtils.getJsonString(content, "patientId");

                    Navigator.routeEvaluation(getContext(), reportId, surveyMoudleName, patientId, status, assessCode);
                    break;
                }

            }
        }
    }
    /**
     * An empty or missing appointId makes the tap do nothing.
     */
    private void openAppointment(String content) {
        String appointId = JsonUtils.getJsonString(content, "appointId");
        if (!TextUtils.isEmpty(appointId)) {
            Navigator.startAppointDetail(getContext(), appointId);
        }
    }

    /**
     * The id is appended straight onto RECIPE_DETAIL_URL with no separator, e.g. base + "42".
     */
    private void openRecipe(String content) {
        String userRecipeId = JsonUtils.getJsonString(content, "userRecipeId");
        if (!TextUtils.isEmpty(userRecipeId)) {
            String url = ApiConfig.RECIPE_DETAIL_URL + userRecipeId;
            Navigator.startWebViewWithTitle(getContext(), url, "用药建议详情");
        }

    }

    /**
     * All three keys only have to be non-null, so empty strings pass, unlike the TextUtils.isEmpty
     * checks in the other helpers. healthPlanName is tested but not passed to startContent.
     */
    private void openHealthPlan(String content) {
        String healthyPlanId = JsonUtils.getJsonString(content, "healthyPlanId");
        String healthPlanName = JsonUtils.getJsonString(content, "healthPlanName");
        String userId = JsonUtils.getJsonString(content, "userId");
        if (healthPlanName != null && healthyPlanId != null && userId != null) {
            Navigator.startContent(getContext(), userId, healthyPlanId, null, false);
        }
    }

    /**
     * Variant 1 opens a web page at once, while variant 2 first fetches the record through
     * openRecordDetail. Any other variant ignores the tap.
     */
    private void openSurvey(String content) {
        if(AppConfig.variantId == 1){
            String recordId = JsonUtils.getJsonString(content, "recordId");
            String userId = JsonUtils.getJsonString(content, "userId");

            if (userId != null && recordId != null) {
                // The parameters are appended with a leading "&", so SURVEY_DETAIL_URL is expected
                // to already contain a query string.
                String url = ApiConfig.SURVEY_DETAIL_URL + "&recordId=" + recordId + "&userId=" + userId;
                Navigator.startWebViewWithTitle(getContext(), url, "详情");
            }

        }else if(AppConfig.variantId == 2) {
            String recordId = JsonUtils.getJsonString(content, "recordId");
            if (!TextUtils.isEmpty(recordId)) {
                openRecordDetail(recordId);
            }

        }
    }

    /**
     * Acts only when variantId is 2. kpiCode and testDataId are required, while the source keys
     * may be null and are passed as they are.
     */
    private void openTestResult(String content) {
    if(AppConfig.variantId == 2) {

            String kpiCode = JsonUtils.getJsonString(content, "kpiCode");
            String testDataId = JsonUtils.getJsonString(content, "testDataId");
            String sourceTestDataId = JsonUtils.getJsonString(content, "sourceTestDataId");
            String sourceKpiCode = JsonUtils.getJsonString(content, "sourceKpiCode");
            if (kpiCode != null && testDataId != null) {
                Navigator.routeResult(getContext(), kpiCode, testDataId, sourceKpiCode, sourceTestDataId);
            }
        }
    }

    private void openServiceComments(String content) {
      if(AppConfig.variantId == 1){
      }
    }

    /**
     * Asks the server for the survey record before navigating. The answer decides between a "not
     * filled yet" toast and the detail web page.
     */
    private void openRecordDetail(final String recordId){
        DoctorServiceRequests.getSurveyRecordInfo(new ApiCallback(getContext()) {
            @Override
            protected void onSuccess(String result, String method, String message) {
                // A reply without a "record" object, an unparsable result or a missing user
                // session throws inside this block, and the catch shows the generic data-error
                // toast.
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONObject recordObj = jObj.optJSONObject("record");
                    String status = recordObj.optString("status");
                        String userId = recordObj.optString("userId");
                        UserInfo userInfo = UserSession.getUserInfo();
                        // Status is compared as a string, so "0" means the form is unfilled and
                        // any other value, including an empty string, opens the detail page.
                        if ("0".equals(status)) {
                            ToastUtil.show("该表还未填写");
                        }
                        else {
                            // Uses the logged-in staff member's id, not the userId from the
                            // record.
                            String url = ApiConfig.SURVEY_RECORD_URL + "&recordId=" + recordId + "&staffId=" + userInfo.staff.staffId;
                            Navigator.startWebViewWithTitle(getContext(), url, "详情");
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getContext().getResources().getString(R.string.data_err));
                }
            }
        }, recordId);


    }

    private void setupListeners() {
     if(AppConfig.variantId == 1) {
         }
    }

    /**
     * Binding starts with super.bindViews so that the base class binds its own views first.
     */
    @Override
    public void bindViews() {
        super.bindViews();
        msgText = (TextView) findViewById(R.id.tv_msg);
        cardImage = (ImageView) findViewById(R.id.iv_card);
        goText = (TextView) findViewById(R.id.tv_go);
        dataWarnText = (TextView) findViewById(R.id.tv_dataWarn);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        yesText = (TextView) findViewById(R.id.tv_yes);
        noText = (TextView) findViewById(R.id.tv_no);
        selectLayout = (RelativeLayout) findViewById(R.id.rl_select);
        nickNameText = (TextView) findViewById(R.id.tv_name);
        avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        // Marks contentLayout as the message body for the base class, which is the same view whose
        // clicks onClick checks.
        contentView = contentLayout;
        // goText starts hidden; setData makes it visible only for the types that show an action
        // hint.
        goText.setVisibility(GONE);
        cardImage.setVisibility(VISIBLE);


        contentLayout.setOnClickListener(this);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_event_right;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The message comes from currentMessage, the item bound in the latest setData call, not
        // from the clicked view.
        String content = currentMessage.getContent();
        String type = JsonUtils.getJsonString(content, "type");
        // Only taps on the card body navigate, and a message with no "type" key is ignored.
        if (v == contentLayout&&type!=null) {
            switch (type) {
                case "surveyPush":
                case "inquirySend":
                    openSurvey(content);
                    break;
                case "testResultPage":
                    openTestResult(content);
                    break;
                case "tellVisitDoc":
                    setupListeners();
                    break;
                case "stopRecipe":
                case "recipePage":
                    openRecipe(content);
                    break;
                case "healthySubmit":
                case "healthyAdjust":
                case "healthyExecute":
                    openHealthPlan(content);
                    break;

                case "serviceComments":
                    openServiceComments(content);
                    break;

                case "appointAgree":
                case "appointChange":
                    openAppointment(content);
                    break;

                    // The id is appended with "healthyReportId=" and no leading "?" or "&", so
                    // HEALTHY_REPORT_URL must already end where that parameter belongs.
                    case "healthyReportDetPage":
                    String healthyReportId = JsonUtils.getJsonString(content, "healthyReportId");
                        if(healthyReportId != null){
                            String url = ApiConfig.HEALTHY_REPORT_URL+ "healthyReportId=" + healthyReportId;
                            Navigator.startWebViewWithTitle(getContext(), url, "健康报告详情");
                        }

                    break;

                case "sendCompleateDocMsg":
                    openHealthDetail(content);
                    break;

                case "assessPush":
                case "assessmentReport": {
                    handleAssess(content, type);
                    break;
                }
                case "roundsPush":
                case "roundsFilled":{
                    String recordId = JsonUtils.getJsonString(content, "recordId");
                    // The status comes from the type alone: "roundsPush" gives "0" and
                    // "roundsFilled" gives "1". recordId and userId are passed even when null.
                    String status =  type.equals("roundsPush")? "0" : "1";
                    String userId = JsonUtils.getJsonString(content, "userId");
                    Navigator.routeRoomCheckView(getContext(), recordId, status, userId, null );
                    break;
                }
                // Tapping applyAppoint or any unlisted type does nothing.
                case "applyAppoint":
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void setData(MessageItem msgItem) {
        super.setData(msgItem);


        ((RoundImageView) avatar).setUserHeadUrlToImUserId(msgItem.getInfoEntity().getUserName());
        // The nickname view is kept in the layout but made INVISIBLE, so it still takes up space.
        nickNameText.setVisibility(View.INVISIBLE);
        String content = msgItem.getContent();
        String msg = JsonUtils.getJsonString(content, "msg");
        msgText.setText(msg);
        // When a message has no "type", visibility, hint text and icon all stay as they were last
        // set on this view.
        String type = JsonUtils.getJsonString(content, "type");
        if(type != null){
            // These are reset on every bind because a "roundsAsk" message hides the card image and
            // shows the selector.
            selectLayout.setVisibility(GONE);
            cardImage.setVisibility(VISIBLE);

            if("testResultPage".equals(type)){
                dataWarnText.setVisibility(View.VISIBLE);
            }else {
                dataWarnText.setVisibility(GONE);
            }


            // serviceComments and tellVisitDoc set hint text but keep it hidden.
            if ("serviceComments".equals(type)){
                goText.setVisibility(View.GONE);

                goText.setText("前往评价>>");
            }else if ("tellVisitDoc".equals(type)) {
                goText.setVisibility(View.GONE);
                goText.setText("点此去约医生>>");
            }else if ("healthySubmit".equals(type)) {
                goText.setVisibility(View.VISIBLE);
                goText.setText("请点击查看>>");
            }else if ("healthyAdjust".equals(type)) {
                goText.setVisibility(View.VISIBLE);
                goText.setText("点击查看审核>>");
            }else if ("assessmentReport".equals(type)) {
                goText.setVisibility(View.VISIBLE);
                goText.setText("点击查看>>");
            }else if ("assessPush".equals(type)) {
                goText.setVisibility(View.VISIBLE);
                String status = JsonUtils.getJsonString(content, "status");
                String assessCode = JsonUtils.getJsonString(content, "assessCode");

                // If either status or assessCode is missing, the hint shows the default "to be
                // filled" text.
                if(status == null || assessCode == null){
                    goText.setText("待填写");
                }else {
                    // status must be numeric here, because Integer.valueOf throws on other text.
                    // The roundsAsk branch instead falls back to 0.
                    int n = Integer.valueOf(status);
                    // For "JDXPG", status 0, 1 and 4 each have their own hint. Any other value
                    // leaves goText showing whatever text it already had.
                    if(assessCode.equals("JDXPG")){
                        if (n == 0) {
                            goText.setText("待用户填写");
                        }else if(n == 1){
                            goText.setText("做总结>>");
                        }
                        else if(n == 4) {
                            goText.setText("已完成评估");
                        }
                    }else if(assessCode.equals("DCPG")){
                        if(n == 0){
                            goText.setText("待填写");
                        }else if(n == 1){
                            goText.setText("已填写，点击查看>>");
                        }
                    }

                }


            }else if("roundsPush".equals(type)){
                goText.setVisibility(View.VISIBLE);
                cardImage.setVisibility(View.VISIBLE);
                goText.setText("去填写>>");
            }else if("roundsFilled".equals(type)){
                goText.setVisibility(View.VISIBLE);
                cardImage.setVisibility(View.VISIBLE);
                goText.setText("已填写，点击查看>>");
            }else if("roundsAsk".equals(type)){
                goText.setVisibility(View.GONE);
                cardImage.setVisibility(View.GONE);
                selectLayout.setVisibility(VISIBLE);
                String status = JsonUtils.getJsonString(content, "status");

                int n;
                // Integer.parseInt also throws NumberFormatException for null, so a missing status
                // is treated as 0 (pending).
                try {
                    n = Integer.parseInt(status);
                } catch (NumberFormatException e) {
                    n = 0;
                }
                //0-待确认，1-不是，2-是
                if (n == 0) {
                    noText.setSelected(false);
                    yesText.setSelected(false);
                } else if (n == 1) {
                    noText.setSelected(true);
                    yesText.setSelected(false);
                } else if (n == 2) {
                    noText.setSelected(false);
                    yesText.setSelected(true);
                }

            }else {
                goText.setVisibility(GONE);
            }

            // Chooses the card icon by type, and many types share one drawable. A type without a
            // case, such as "roundsAsk", keeps the image already on cardImage.
            switch (type) {
                case "surveyPush":
                    cardImage.setImageResource(R.drawable.icon_card_follow_up);
                    break;
                case "inquirySend":
                    cardImage.setImageResource(R.drawable.icon_card_inpuiry);
                    break;
                case "testResultPage":
                    cardImage.setImageResource(R.drawable.icon_card_warning);
                    break;
                case "adjustWarning":
                    cardImage.setImageResource(R.drawable.icon_card_warning);
                    break;
                case "tellVisitDoc":
                    cardImage.setImageResource(R.drawable.icon_card_warning);
                    break;
                case "continueTest":
                    cardImage.setImageResource(R.drawable.icon_card_warning);
                    break;
                case "recipePage":
                    cardImage.setImageResource(R.drawable.icon_card_prescription);
                    break;
                case "stopRecipe":
                    cardImage.setImageResource(R.drawable.icon_card_prescription);
                    break;
                case "userCarePage":
                    cardImage.setImageResource(R.drawable.icon_card_care);
                    break;
                case "healthySubmit":
                    cardImage.setImageResource(R.drawable.icon_card_health_plan);
                    break;
                case "healthyAdjust":
                    cardImage.setImageResource(R.drawable.icon_card_health_plan);
                    break;
                case "healthyExecute":
                    cardImage.setImageResource(R.drawable.icon_card_health_plan);
                    break;
                case "assessmentReport":
                    cardImage.setImageResource(R.drawable.icon_card_assess);
                    break;
                case "serviceComments":
                    cardImage.setImageResource(R.drawable.icon_card_evaluate);
                    break;

                case "applyAppoint":
                    cardImage.setImageResource(R.drawable.icon_card_appointment);
                    break;
                case "appointAgree":
                    cardImage.setImageResource(R.drawable.icon_card_appointment);
                    break;
                case "appointRefuse":
                    cardImage.setImageResource(R.drawable.icon_card_appointment);
                    break;
                case "appointCancel":
                    cardImage.setImageResource(R.drawable.icon_card_appointment);
                    break;
                case "appointChange":
                    cardImage.setImageResource(R.drawable.icon_card_appointment);
                    break;
                case "healthyReportDetPage":
                    cardImage.setImageResource(R.drawable.icon_card_report);
                    break;
                case "sendCompleateDocMsg":
                    cardImage.setImageResource(R.drawable.icon_card_hospitalization_records);
                    break;
                case "assessPush":
                    cardImage.setImageResource(R.drawable.icon_card_assess);
                    break;
                case "roundsFilled":
                case"roundsPush":
                    cardImage.setImageResource(R.drawable.icon_card_chafangbiao);
                    break;

            }
        }




    }
}
