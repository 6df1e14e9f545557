/*
 * Gathers the app's screen navigation into static helpers that each build an Intent for one
 * screen, put the caller's values into it under string keys, and start it. Starts go one of three
 * ways: directly on a Context, for a result on an Activity, or through BaseFragment.startForResult
 * so the result returns to that fragment. A few methods choose the destination instead of only
 * launching it. routeEvaluation, routeRoomCheck, routeRoomCheckView and routeResult pick a web
 * page, a screen or a toast from type and status codes, the variant in AppConfig and the signed-in
 * user's permissions in UserSession. Several helpers share one target screen and tell their calls
 * apart by a type or pageType extra, and many delegate to one another. A target finds an extra
 * only by the exact key and value type used here, so a key or type change here has to be matched
 * in the screen that reads it.
 */
package com.lorletor.doctor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.photo.activity.DisplaySinglePicActivity;
import com.lorletor.doctor.activity.MailDetailActivity;
import com.lorletor.doctor.activity.MailMsgActivity;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.activity.PushRemindActivity;
import com.lorletor.doctor.activity.WebViewActivity;
import com.lorletor.doctor.activity.WebViewWithCloseActivity;
import com.lorletor.doctor.activity.login_reg.LoginActivity;
import com.lorletor.doctor.activity.login_reg.RegisterActivity;
import com.lorletor.doctor.activity.login_reg.ResetPassActivity;
import com.lorletor.doctor.appoint.AppointDealActivity;
import com.lorletor.doctor.appoint.AppointDetailActivity;
import com.lorletor.doctor.appoint.AppointmentActivity;
import com.lorletor.doctor.assess.activity.AssessCategoryActivity;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.chat.ChatActivity;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.healthcenter.healthplan.ChangePlanValueActivity;
import com.lorletor.doctor.healthcenter.healthplan.ChooseMoudleActivity;
import com.lorletor.doctor.healthcenter.healthplan.EditHealthPlanActivity;
import com.lorletor.doctor.healthcenter.healthplan.TableDetailActivity;
import com.lorletor.doctor.healthcenter.healthplan.pojo.AlertTime;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestTarget;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestWarn;
import com.lorletor.doctor.healthclass.activity.HealthClassCollectActivity;
import com.lorletor.doctor.healthclass.activity.HealthClassDetailActivity;
import com.lorletor.doctor.healthclass.activity.HealthClassJingpinActivity;
import com.lorletor.doctor.healthclass.activity.HealthClassListActivity;
import com.lorletor.doctor.healthclass.activity.HealthClassSearchActivity;
import com.lorletor.doctor.mine.AboutUsActivity;
import com.lorletor.doctor.mine.AdviceActivity;
import com.lorletor.doctor.mine.BankActivity;
import com.lorletor.doctor.mine.BillsActivity;
import com.lorletor.doctor.mine.ContactsSearchActivity;
import com.lorletor.doctor.mine.HospitalContactsActivity;
import com.lorletor.doctor.mine.ManageAccountActivity;
import com.lorletor.doctor.mine.MoneyActivity;
import com.lorletor.doctor.mine.PatientServiceActivity;
import com.lorletor.doctor.mine.ServiceQRcodeActivity;
import com.lorletor.doctor.mine.SettingActivity;
import com.lorletor.doctor.mine.ShopDetailActivity;
import com.lorletor.doctor.model.CareUser;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.patient.chat.PatientActivity;
import com.lorletor.doctor.patient.contact.MebHistoryMsgActivity;
import com.lorletor.doctor.patient.contact.PatientContactSelectActivity;
import com.lorletor.doctor.patient.contact.PatientFilteActivity;
import com.lorletor.doctor.patient.contact.PatinetHistoryMsgActivity;
import com.lorletor.doctor.patient.filteView.FilterState;
import com.lorletor.doctor.patient.fragment.CommonLanguageActivity;
import com.lorletor.doctor.patient.model.Patient;
import com.lorletor.doctor.patient.patient.ChargePatientActivity;
import com.lorletor.doctor.patient.patient.FilterPatientActivity;
import com.lorletor.doctor.patient.patient.FreePatientActivity;
import com.lorletor.doctor.patient.patient.GroupPatientActivity;
import com.lorletor.doctor.patient.patient.HistoryMessageActivity;
import com.lorletor.doctor.patient.patient.HistoryPatientActivity;
import com.lorletor.doctor.patient.patient.HistorySessionActivity;
import com.lorletor.doctor.profile.CreateProfileActivity;
import com.lorletor.doctor.record.AddRecordActivity;
import com.lorletor.doctor.record.AssistCheckupDetailActivity;
import com.lorletor.doctor.record.BloodGlucoseRecordActivity;
import com.lorletor.doctor.record.BloodRecordExpandActivity;
import com.lorletor.doctor.record.BloodStatisticsExplainActivity;
import com.lorletor.doctor.record.BreathResultActivity;
import com.lorletor.doctor.record.ContentActivity;
import com.lorletor.doctor.record.EcgResultActivity;
import com.lorletor.doctor.record.HospitalRecordActivity;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.RecordHistoryActivity;
import com.lorletor.doctor.record.WeightResultActivity;
import com.lorletor.doctor.record.XLResultActivity;
import com.lorletor.doctor.record.XTLargeCurveActivity;
import com.lorletor.doctor.record.XTResultActivity;
import com.lorletor.doctor.record.XYResultActivity;
import com.lorletor.doctor.record.XYangResultActivity;
import com.lorletor.doctor.record.XZResultActivity;
import com.lorletor.doctor.synergy.fragment.chat.MsgTransmitSeconedActivity;
import com.lorletor.doctor.tool.healthEducation.EduDetailActivity;
import com.lorletor.doctor.tool.healthEducation.EduNewsDetailActivity;
import com.lorletor.doctor.tool.model.HealthNewsBean;
import com.lorletor.doctor.tool.model.Note;
import com.lorletor.doctor.wardRound.activity.WardRoundCategoryActivity;
import com.lorletor.doctor.workbench.BeforeMakePrescribleActivity;
import com.lorletor.doctor.workbench.CareListActivity;
import com.lorletor.doctor.workbench.CareVoiceActivity;
import com.lorletor.doctor.workbench.ChaFangActivity;
import com.lorletor.doctor.workbench.ChaFangWebViewActivity;
import com.lorletor.doctor.workbench.CustonFuncationActivity;
import com.lorletor.doctor.workbench.DealWarnWayActivity;
import com.lorletor.doctor.workbench.EditFunActivity;
import com.lorletor.doctor.workbench.EditTaskActivity;
import com.lorletor.doctor.workbench.FlupActivity;
import com.lorletor.doctor.workbench.HealthPlanActivity;
import com.lorletor.doctor.workbench.HealthPlanSearchActivity;
import com.lorletor.doctor.workbench.HelperChatActivity;
import com.lorletor.doctor.workbench.MakePrescribeActivity;
import com.lorletor.doctor.workbench.PatientChaFangActivity;
import com.lorletor.doctor.workbench.PrescribeModeListActivity;
import com.lorletor.doctor.workbench.RuzuActivity;
import com.lorletor.doctor.workbench.SearchDrugActivity;
import com.lorletor.doctor.workbench.SearchPatientActivity;
import com.lorletor.doctor.workbench.SelectCareGroupActivity;
import com.lorletor.doctor.workbench.SetCareMessageActivity;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.TaskDetailActivity;
import com.lorletor.doctor.workbench.bean.DoctorCareMessage;
import com.lorletor.doctor.workbench.bean.FunctionMoudel;
import com.lorletor.doctor.workbench.bean.UserSchedule;
import com.lorletor.doctor.workbench.bean.WarnBean;
import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every member is static and the class has no fields, so no call depends on an earlier one. The
 * lasting effects are the started activities, the image file that captureImage creates, and the
 * settings written to the FilterState singleton by the patient filter helpers.
 */
public class Navigator {
    /**
     * 跳转到推送消息提示页面
     * @param context
     */
    public static void startPushRemind(Context context){
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, such as
        // the application or a service. Android refuses an activity start from such a context
        // without this flag.
        Intent intent = new Intent(context, PushRemindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转到血糖记录页面
     * @param context
     * @param patientUserId
     */
    public static void startBloodGlucoseRecord(Context context, String patientUserId){
        // The patient id goes under patientUserId. startRecordHistory delegates here for type 3,
        // so both routes open the glucose record screen with the same key and value.
        Intent intent = new Intent(context, BloodGlucoseRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("patientUserId", patientUserId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    public static void startEditFun(Context context){
        context.startActivity(new Intent(context, EditFunActivity.class));
    }
    /**
     * 跳转到展开的血糖结果列表界面
     * @param context
     */
    public static void startBloodRecordExpand(Context context, String patientUserId){
        // Uses the same extra layout as startBloodGlucoseRecord and differs only in the target
        // screen. A null patientUserId is stored under the key as a null value, not left out.
        Intent intent = new Intent(context, BloodRecordExpandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("patientUserId", patientUserId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转到血糖统计说明界面
     * @param context
     */
    public static void startBloodStatisticsExplain(Context context){
        Intent intent = new Intent(context, BloodStatisticsExplainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 通过时间获取图片名
     * @return
     */
    private static String buildImageFileName() {
        // The date and time come from one instant, taken to the second. The quoted IMG in the
        // pattern is literal text, so the name is IMG_, eight date digits, an underscore, six time
        // digits and .jpg. Two captures within the same second therefore get the same name.
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return format.format(dt) + ".jpg";
    }
    /**
     * 调用摄像机拍照<br/>
     *
     * @param activity
     */
    public static String captureImage(Activity activity, int requestCode) {
        // Has three kinds of result. It returns null when AppUtils finds no external storage path,
        // and the absolute path of the target file once the camera is launched. It returns an
        // empty string when any step throws, so callers must treat null and empty both as failure
        // and anything else as a path.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String path;
            String dirPath = AppUtils.getExternalStoragePath();
            if (dirPath == null) {
                return null;
            }
            // (SD卡根目录)+DCIM/Camera
            path = dirPath + File.separator + "DCIM/Camera";
            File dir = new File(path);
            // If the folder cannot be made, createNewFile below throws an IOException. Control
            // then goes to the catch, which returns an empty string.
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, buildImageFileName());
            // A file that already has this name is reused as the output target, and no new one is
            // made.
            if (!file.exists()){
                file.createNewFile();
            }
            path = file.getAbsolutePath();
            // EXTRA_OUTPUT asks the camera app to write the full-size image to this file instead
            // of putting a small bitmap in the result data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // 添加额外字段传回intent
            intent.putExtra("loadFromPicturePath", path);
            // The path is returned at once, but the image exists only after the result for
            // requestCode reaches the caller's onActivityResult. Callers therefore have to keep
            // the returned path until then to find the picture.
            activity.startActivityForResult(intent, requestCode);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void redirectToLogin(Activity activity){
        // finish is called after startActivity, so the calling screen is removed and Back from the
        // login screen does not return to it.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    /**
     * The activity only provides the Context that builds the Intent. The fragment does the start,
     * so the result for requestCode goes to that fragment, and a null fragment throws a
     * NullPointerException here.
     */
    public static void startChooseModule(final Activity activity,final BaseFragment fragment, String typeCode, int requestCode){
        Intent intent = new Intent(activity, ChooseMoudleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("typeCode",typeCode);
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }

    /**
     * Each ChangePlanValueActivity starter sets its own type. These are 100 for targets, 101 for
     * warnings, 102 for alert times, 103 for criteria with typeCode, 104 for a plan id, 105 for
     * criteria alone and 106 for a single test. A new starter needs an unused value.
     */
    public static void startChangePlanValueWithCriteria(final Activity activity,final BaseFragment fragment, String id,
                                                        PlanCriteria planCriteria,int pos, int requestCode){
        Intent intent = new Intent(activity, ChangePlanValueActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("planCriteria",planCriteria);
        bundle.putInt("parentPosition",pos);
        bundle.putInt("type", 103);
        // Here the id argument goes under typeCode. The target and warning starters put theirs
        // under kpiTitle, and startChangePlanValueById uses planId.
        bundle.putString("typeCode",id);
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }
    public static void startChangePlanValueWarnings(final Activity activity,final BaseFragment fragment,String id,
                                                    String code, int pos,ArrayList<TestWarn> warns, int parentPos, int requestCode){
        // Unlike the target and alert-time starters, this sends two positions: parentPos under
        // parentPosition and pos under childIndex. It also sends the code under kpiCode beside the
        // title.
        Intent intent = new Intent(activity, ChangePlanValueActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("warnings",warns);
        bundle.putInt("parentPosition",parentPos);
        bundle.putInt("childIndex",pos);
        bundle.putInt("type", 101);
        bundle.putString("kpiTitle",id);//顶部测试项
        bundle.putString("kpiCode",code);//顶部测试项标识码
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }

    public static void startChangePlanValueTargets(final Activity activity,final BaseFragment fragment, String id,
                                                   String subTesTitle, ArrayList<TestTarget> testTargets,int pos, int requestCode){
        // The list is put as a Serializable ArrayList, so every TestTarget in it must be
        // Serializable at runtime. Otherwise the start throws when the extras are written out.
        Intent intent = new Intent(activity, ChangePlanValueActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("testTargets",testTargets);
        bundle.putInt("parentPosition",pos);
        bundle.putInt("type", 100);
        bundle.putString("kpiTitle",id);//顶部测试项
        bundle.putString("subTestTarget",subTesTitle);//子条目测试项
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }

    public static void startChangePlanValueAlertTimes(final Activity activity,final BaseFragment fragment,String id,
                                                      ArrayList<AlertTime> alertTimes, String periodType,String period, int parentPos, int requestCode){
        Intent intent = new Intent(activity, ChangePlanValueActivity.class);
        Bundle bundle = new Bundle();
        // The alert times go the same way as the targets, and the period type and period value
        // travel beside them as plain strings.
        bundle.putSerializable("alertTimes",alertTimes);
        bundle.putString("periodType",periodType);
        bundle.putString("periodValue",period);
        bundle.putInt("parentPosition",parentPos);
        bundle.putInt("type", 102);
        bundle.putString("kpiTitle",id);//顶部测试项
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }

    public static void startEditHealthPlanChoose(Activity activity,BaseFragment fragment, ArrayList<HealthPlanSubItem> healthPlanSubItems, String patientUserId, int index, String status, int requestCode){
        // Sends the same extras as startEditHealthPlan plus chooseSubPlan set to true. The two
        // methods take status and patientUserId in a different parameter order (patientUserId,
        // index, status here; status, patientUserId, index there), so each call must match its own
        // signature.
        Intent intent = new Intent(activity, EditHealthPlanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("healthPlanSubItems",healthPlanSubItems);
        bundle.putInt("index",index);
        bundle.putString("patientUserId",patientUserId);
        bundle.putString("status", status);
        bundle.putBoolean("chooseSubPlan",true);
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }
    public static void startEditHealthPlan(Activity activity,BaseFragment fragment, ArrayList<HealthPlanSubItem> healthPlanSubItems, String status, String patientUserId, int index, int requestCode){
        // No chooseSubPlan key is written here. A reader using Bundle.getBoolean with no default
        // gets false, the opposite of startEditHealthPlanChoose.
        Intent intent = new Intent(activity, EditHealthPlanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("healthPlanSubItems",healthPlanSubItems);
        bundle.putInt("index",index);
        bundle.putString("patientUserId",patientUserId);
        bundle.putString("status",status);
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }
    public static void startEduDetail(Activity activity,Note note){

        // The detail URL is built from WEB_BASE_URL and the note id; for example, notesId 42 gives
        // WEB_BASE_URL followed by jkxjDetail.htm?notesId=42. The note's fields are read directly,
        // so a null note throws a NullPointerException.
        Intent intent = new Intent(activity, EduDetailActivity.class);
        intent.putExtra("url", ApiConfig.WEB_BASE_URL + "jkxjDetail.htm?notesId=" + note.notesId);
        intent.putExtra("title",note.notesTitle);
        intent.putExtra("picUrl", note.image);
        intent.putExtra("description", note.notesSummary);
        activity.startActivity((intent));
    }

    public static void startEditTask(Activity activity,UserSchedule bean,int type){
        // With a null bean no extras are added and the edit screen opens empty. The type argument
        // is used as the request code, so the result returns to this activity's onActivityResult
        // under that value.
        Intent intent = new Intent(activity,EditTaskActivity.class);
        if (bean != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("TaskBean",bean);
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent,type);
    }

    public static void startLoginWithKey(Activity activity, String relogin_key){
        // Only the key relogin finishes the calling activity. addLoginUser and any other key leave
        // the caller open under the login screen.
        Intent intent = new Intent(activity,LoginActivity.class);
        intent.putExtra("relogin_key",relogin_key);
        activity.startActivity(intent);
        if("relogin".equals(relogin_key)) {
            activity.finish();
        }else if("addLoginUser".equals(relogin_key)){

        }
    }

    public static void startPatientContactSelect(Activity activity, List<Patient> patients, int requestCode){
        // PatientContactSelectActivity is opened by four helpers, told apart by the type extra: 1
        // here, 2 for a class id, 4 for a notes id, and no type at all for a news article. The
        // patients go as JSON only when the list is non-empty, so a null or empty list leaves the
        // patient key absent.
        Intent intent = new Intent(activity, PatientContactSelectActivity.class);
        if(patients!=null&&patients.size()>0) {
            intent.putExtra("patient", TTJSONUtil.convertObjToJson(patients));
        }
        intent.putExtra("type",1);
        activity.startActivityForResult(intent,requestCode);
    }
    public static void startMainActivity(Context context) {
        // When the context is an Activity, it is finished after MainActivity is started. Any other
        // context is left alone.
        context.startActivity(new Intent(context, MainActivity.class));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 跳转到余额界面
     */
    public static void startMoney(Context context,double RemMoney) {
        // RemMoney goes in as a double. A reader that asks for another type under this key gets
        // that getter's default value instead.
        Intent intent = new Intent(context,MoneyActivity.class);
        intent.putExtra("RemMoney", RemMoney);

        context.startActivity(intent);

    }

    public static void startCommonLanguage(Context context, int requestCode) {
        // context must be an Activity, since the cast throws a ClassCastException for anything
        // else. The result for requestCode returns to that activity, not to a fragment.
        Intent intent = new Intent(context,CommonLanguageActivity.class);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    public static void startChooseModuleReview(Context context, BaseFragment fragment ,int requestCode){
        // Fixes typeCode to review. startChooseModule, startChooseModuleForResult and
        // startChooseModuleWithType write this same single extra, but take its value from a
        // parameter.
        Intent intent = new Intent(context, ChooseMoudleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("typeCode","review");
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }

    public static void startChangePlanValueCriteria(Context context,BaseFragment fragment, PlanCriteria planCriteria,int pos, int requestCode){
        // Unlike startChangePlanValueWithCriteria, this sends no typeCode extra, only the criteria
        // and the position.
        Intent intent = new Intent(context, ChangePlanValueActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("planCriteria",planCriteria);
        bundle.putInt("parentPosition",pos);
        bundle.putInt("type", 105);
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }

    public static void startChooseModuleForResult(Context context,BaseFragment fragment, String typeCode, int requestCode){
        Intent intent = new Intent(context, ChooseMoudleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("typeCode",typeCode);
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }

    public static void startAdviceWithPosition(Context context,BaseFragment fragment, String type,int position, String typeDetail, String titleName, int requestCode){
        // The Intent starts empty and gets its target later with setClass, which gives the same
        // Intent as passing the class to the constructor. startAdviceWithType sends the same
        // extras without position and starts without a result.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        bundle.putString("typeDetail",typeDetail);
        bundle.putString("titleName", titleName);
        bundle.putInt("position",position);
        intent.putExtras(bundle);
        intent.setClass(context, AdviceActivity.class);
        fragment.startForResult(intent, requestCode);

    }

    public static void startTableDetail(Context context,BaseFragment fragment, String titleName, String surveyId, int requestCode){
        // Started through the fragment, so the table screen's result for requestCode comes back to
        // that fragment.
        Intent intent = new Intent(context, TableDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleName",titleName);
        bundle.putString("surveyId",surveyId);
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }

    public static void startChooseModuleHealthy(Context context, BaseFragment fragment, String patientUserId, String healthPlanId,String status, int requestCode){
        Intent intent = new Intent(context, ChooseMoudleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("healthPlanId",healthPlanId);
        bundle.putString("patientUserId",patientUserId);
        bundle.putString("typeCode","healthy");
        bundle.putBoolean("chooseSubPlan",false);
        bundle.putString("status",status);
        // A null fragment switches to a plain start with isForResult set to false, and requestCode
        // is then unused; startHealthyChooser relies on this by passing null and -1. chooseSubPlan
        // is false here but true in startChooseModuleSubPlan.
        if(fragment != null) {
            bundle.putBoolean("isForResult",true);
            intent.putExtras(bundle);
            fragment.startForResult(intent, requestCode);
        }else{
            bundle.putBoolean("isForResult",false);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
    public static void startChooseModuleSubPlan(Context context, BaseFragment fragment, String patientUserId, String healthPlanId,String typeCode, String status, int requestCode){
        Intent intent = new Intent(context, ChooseMoudleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("patientUserId",patientUserId);
        bundle.putString("healthPlanId",healthPlanId);
        bundle.putString("typeCode",typeCode);
        bundle.putBoolean("chooseSubPlan",true);
        bundle.putString("status",status);
        intent.putExtras(bundle);
        // A null fragment falls back to a plain start as in startChooseModuleHealthy. No
        // isForResult key is written in either branch.
        if (fragment != null){
            fragment.startForResult(intent, requestCode);
        }else{
            context.startActivity(intent);
        }

    }

    public static void startEduNewsDetail(Context context, HealthNewsBean healthNewsBean) {
        Intent intent = new Intent(context, EduNewsDetailActivity.class);
        // The bean is sent as a JSON string built by TTJSONUtil, so HealthNewsBean does not need
        // to be Serializable or Parcelable to cross into the new screen.
        intent.putExtra("newsMessage",TTJSONUtil.convertObjToJson(healthNewsBean));
        context.startActivity(intent);
    }

    public static void startSetCareMessage(Context context, DoctorCareMessage doctorCareMessage,int type) {
        Intent intent = new Intent(context, SetCareMessageActivity.class);
        // The care message goes as JSON with an int type beside it. startSetCareMessageById opens
        // the same screen with only an id instead of the whole message.
        intent.putExtra("careMessage",TTJSONUtil.convertObjToJson(doctorCareMessage));
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void startTaskDetail(Context context,UserSchedule bean){
        Intent intent = new Intent(context,TaskDetailActivity.class);
        Bundle bundle = new Bundle();
        // Unlike startEditTask, the bean goes in even when it is null, and the screen is started
        // without a result.
        bundle.putSerializable("TaskBean",bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startPatientContactSelectNews(Context context, ArticlesEntity entity) {
        Intent intent = new Intent(context, PatientContactSelectActivity.class);
        // The article goes as a JSON string under news, and no type extra is set, unlike the other
        // PatientContactSelectActivity starters.
        intent.putExtra("news",TTJSONUtil.convertObjToJson(entity));
        context.startActivity(intent);
    }

    public static void startXTLargeCurve(Context context, String url) {
        Intent intent = new Intent(context, XTLargeCurveActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    public static void startRecordHistory(Context context, String userId, int type) {
        // Type 3 goes to startBloodGlucoseRecord, which stores the id under patientUserId. Every
        // other type opens RecordHistoryActivity with the id under userId plus the type. For
        // example, type 3 with id A opens the glucose record screen, and type 1 with id A opens
        // the history screen with type 1.
        if(type==3){
            startBloodGlucoseRecord(context,userId);
        }else {
            Intent intent = new Intent(context, RecordHistoryActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    public static void startMailDetail(Context context, String mailId, int status, String fromUserId) {
        Intent intent = new Intent(context, MailDetailActivity.class);
        intent.putExtra("type",mailId);
        intent.putExtra("status",status);
        intent.putExtra("title",fromUserId);
        context.startActivity(intent);
    }

    public static void startBloodGlucoseByWarn(Context context, String patientId,WarnBean warnBean,String fromWarnName){
        startPatientActivity(context,patientId);
    }

    public static void startXTLargeCurveWithType(Context context, String url, String type) {
        Intent intent = new Intent(context, XTLargeCurveActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    public static void startPatientActivityByWarn(Context context,final String patientId, String fromWarnId, final int enterType){
        startPatientActivity(context, patientId);
    }

    public static void startAdviceWithType(Context context, String type, String typeDetail, String titleName) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        bundle.putString("typeDetail",typeDetail);
        bundle.putString("titleName", titleName);
        intent.putExtras(bundle);
        intent.setClass(context, AdviceActivity.class);
        context.startActivity(intent);
    }


    public static void startServiceQRCode(Context context, String upId,String shareLink,String productName, double productPriceOne) {
        // The price is stored under productPrice as a double, not under the parameter's name.
        Intent intent = new Intent(context, ServiceQRcodeActivity.class);
        Bundle bundle=new Bundle();
        //传入的Url
        bundle.putString("shareLink", shareLink);
        bundle.putString("productName", productName);
        bundle.putDouble("productPrice", productPriceOne);
        //商品的Id；
        bundle.putString("upId",upId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startChaFangWebView(Context context, String url, String titleName,String patientUserId,String userName) {
        Intent intent = new Intent(context, ChaFangWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // Joining with an empty string turns a null url or title into the text null rather than a
        // missing value. userId and userName are added after putExtras and end up in the same
        // extras map. NEW_TASK allows a start from a non-Activity context.
        bundle.putString("url",""+url);
        bundle.putString("titleName",""+titleName);
        intent.putExtras(bundle);
        intent.putExtra("userId", patientUserId);
        intent.putExtra("userName",userName);

        context.startActivity(intent);
    }
    @Deprecated
    public static void startMakePrescribe(Context context, String patientUserId,String name,String age,String sex,String userPrescribleId) {
        Intent intent = new Intent(context, MakePrescribeActivity.class);
        // Every argument is put even when it is null. startMakePrescribeShort calls this with null
        // name, age and sex.
        intent.putExtra("patientUserId",patientUserId);
        intent.putExtra("userName",name);
        intent.putExtra("age",age);
        intent.putExtra("sex",sex);
        intent.putExtra("userPrescribleId",userPrescribleId);
        context.startActivity(intent);
    }
    @Deprecated
    public static void startMakePrescribeFull(Context context, String patientUserId,String name,String age,String sex,String userPrescribleId,String testResultId,String healthyId) {
        Intent intent = new Intent(context, MakePrescribeActivity.class);
        intent.putExtra("patientUserId",patientUserId);
        intent.putExtra("userName",name);
        intent.putExtra("age",age);
        intent.putExtra("sex",sex);
        // Each id is added only when non-empty, so a null or empty id leaves its key absent rather
        // than present with empty text. The test result id is stored under testResulId, the same
        // key that startBeforeMakePrescribleWithResult and startDealWarnWay use.
        if(!TextUtils.isEmpty(userPrescribleId)){
            intent.putExtra("userPrescribleId",userPrescribleId);
        }
        if(!TextUtils.isEmpty(testResultId)){
            intent.putExtra("testResulId",testResultId);
        }
        if(!TextUtils.isEmpty(healthyId)){
            intent.putExtra("healthyId",healthyId);
        }
        context.startActivity(intent);
    }

    public static void startContent(Context context, String patientId, String healthPlanId, String healthPlanTempId, boolean isMade) {
        Intent intent = new Intent(context, ContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("patientUserId", patientId);
        bundle.putString("healthPlanId", healthPlanId);
        bundle.putString("healthPlanTempId", healthPlanTempId);
        bundle.putBoolean("madePlan", isMade);
        // pageType 1 marks this entry. ContentActivity is also opened with pageType 0 by
        // startContentWithPageZero and 16 by startContentWithPageSixteen, and those two send only
        // the patient id.
        bundle.putInt("pageType", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startWebView(Context context, String url, String titleName, boolean showTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // Same as startWebViewWithTitle plus showTitle. Joining with an empty string turns a null
        // url or title into the text null.
        bundle.putString("url",""+url);
        bundle.putString("titleName",""+titleName);
        bundle.putBoolean("showTitle",showTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startCreateProfile(Context context, String assessmentReportId,boolean onlyView) {
        // routeEvaluation calls this with onlyView set to true for JDPG records.
        // startCreateProfileById sends no onlyView key.
        Intent intent = new Intent(context, CreateProfileActivity.class);
        intent.putExtra("assessmentReportId",assessmentReportId);
        intent.putExtra("onlyView",onlyView);
        context.startActivity(intent);
    }
    public static void startCustomFunction(Context context , ArrayList<FunctionMoudel> functionMoudels) {
        Intent intent =new Intent(context,CustonFuncationActivity.class);
        // The list goes through the Serializable overload of putExtra, so every FunctionMoudel
        // must be Serializable when the activity starts. The key comes from UserPrefKeys rather
        // than a literal.
        intent.putExtra(UserPrefKeys.selectShowItemsKey,functionMoudels);
        context.startActivity(intent);
    }
    public static void startMailMsg(Context context,  boolean isMainIn) {
        Intent intent =new Intent();
        intent.setClass(context,MailMsgActivity.class);
        // NEW_TASK is set only when isMainIn is true. Otherwise the screen joins the caller's
        // task.
        if (isMainIn) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFlup(Context context, boolean showPatientSelectFragment,String surveyType) {
        // The two flup helpers differ only in userIds. Without that key, a reader using
        // getStringArrayListExtra gets null.
        Intent intent = new Intent(context, FlupActivity.class);
        intent.putExtra("isShowPatientSelectFragment", showPatientSelectFragment);
        intent.putExtra("surveyType",surveyType);
        context.startActivity(intent);
    }
    public static void startFlupWithUsers(Context context, boolean showPatientSelectFragment,String surveyType,ArrayList<String> users) {
        Intent intent = new Intent(context, FlupActivity.class);
        intent.putExtra("isShowPatientSelectFragment", showPatientSelectFragment);
        intent.putExtra("surveyType",surveyType);
        intent.putStringArrayListExtra("userIds", users);
        context.startActivity(intent);
    }

    public static void startPrescribeModeList(BaseFragment fragment,int requestCode) {
        // Only a fragment is given, so the Intent is built with the application context and the
        // fragment starts it for requestCode.
        fragment.startForResult(new Intent(AppUtils.getAppContext(),PrescribeModeListActivity.class),requestCode);
    }
    public static void startRegister(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity,RegisterActivity.class);
        activity.startActivity(intent);
    }
    public static void pickImageFromGallery(Activity activity, int requestCode){
        // 获取图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // ACTION_PICK on the external images URI with the image type lets the user choose one
        // picture. The chosen item's content URI comes back as the result data for requestCode.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
    public static void startChooseModuleWithType(final Activity activity,final BaseFragment fragment, String typeCode, int requestCode){
        Intent intent = new Intent(activity, ChooseMoudleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("typeCode",typeCode);
        intent.putExtras(bundle);
        fragment.startForResult(intent, requestCode);
    }
    public static void startSelectCareGroup(Activity activity, List<CareUser> careUserList, int requestCode){
        Intent intent = new Intent(activity, SelectCareGroupActivity.class);
        // The group goes as JSON only when the list is non-empty, so null and empty lists both
        // leave the group key absent.
        if(careUserList!=null&&careUserList.size()>0) {
            intent.putExtra("group", TTJSONUtil.convertObjToJson(careUserList));
        }
        activity.startActivityForResult(intent,requestCode);
    }
    /** the full-size picture opens where it can also be saved (DragImageActivity only shows it) */
    public static void startDragImage(Activity activity,String url){
        Intent intent = new Intent(activity,DisplaySinglePicActivity.class);
        intent.putExtra("filepath",url);
        activity.startActivity(intent);
        // overridePendingTransition has to come right after startActivity for these zoom
        // animations to apply to this transition.
        activity.overridePendingTransition(R.anim.chat_button_zoom_in, R.anim.chat_button_zoom_out);
    }

    public static void startSearchDrug(BaseFragment fragment,int requestCode){
        // Built like startPrescribeModeList: the application context builds the Intent, and the
        // fragment starts it and gets the result.
        fragment.startForResult(new Intent(AppUtils.getAppContext(),SearchDrugActivity.class),requestCode);
    }

    public static void startAdviceIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AdviceActivity.class);
        context.startActivity(intent);
    }

    public static void startEduDetailFromArticle(Context context,ArticlesEntity articlesEntity){
        // Takes the article's own URL, while startEduDetail builds one from a note id. Both fill
        // url, title, picUrl and description, and this one also adds NEW_TASK. A null article
        // throws a NullPointerException on the first getter.
        Intent intent = new Intent(context, EduDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", articlesEntity.getUrl());
        intent.putExtra("title",articlesEntity.getTitle());
        intent.putExtra("picUrl", articlesEntity.getPicUrl());
        intent.putExtra("description", articlesEntity.getDescription());
        context.startActivity(intent);
    }

    public static void startChangePlanValueById(Context context, BaseFragment fragment, String id, String name, int requestCode) {
        Intent intent = new Intent(context, ChangePlanValueActivity.class);
        Bundle bundle = new Bundle();
        // Only planId and name are sent; no parentPosition goes in, unlike the starters that edit
        // a list entry.
        bundle.putInt("type", 104);
        bundle.putString("planId",id);
        bundle.putString("name",name);
        intent.putExtras(bundle);
        fragment.startForResult(intent,requestCode);
    }

    public static void startChooseModuleKpi(Context context,BaseFragment fragment, String kpiModuel, int resustCode) {
        // Only kpiCode is sent, with no typeCode, unlike every other ChooseMoudleActivity starter
        // here.
        Intent intent = new Intent(context, ChooseMoudleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("kpiCode",kpiModuel);
        intent.putExtras(bundle);
        fragment.startForResult(intent, resustCode);
    }

    public static void startAddRecord(Context context, String patientUserId) {
        Intent intent = new Intent(context, AddRecordActivity.class);
        intent.putExtra("patientUserId", patientUserId);
        // NEW_TASK here and in startMeasure lets both start from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startMeasure(Context context, String patientUserId, String kpiCode) {
        Intent intent = new Intent(context, MeasureActivity.class);
        intent.putExtra("patientUserId", patientUserId);
        intent.putExtra("kpiCode", kpiCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startMebHistoryMsg(Context context, String groupId,String realUserId, String groupName) {
        Intent intent = new Intent(context, MebHistoryMsgActivity.class);
        intent.putExtra("groupId",groupId);
        intent.putExtra("memberId",realUserId);
        intent.putExtra("memberName",groupName);
        context.startActivity(intent);
    }
    @Deprecated
    public static void startBeforeMakePrescribleWithInfo(Context context,String userId,String userName,String age,String sex) {
        Intent intent = new Intent(context, BeforeMakePrescribleActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("userName",userName);
        intent.putExtra("age",age);
        intent.putExtra("sex",sex);
        context.startActivity(intent);
    }

    public static void routeEvaluation(Context context,String recordId,String titleName,String patientUserId,String status,String evalType){
        // Reads the signed-in user once; with none, the data_err toast is shown and nothing opens.
        // The route is chosen first by AppConfig.variantId, then by evalType, then by status. Any
        // evalType other than JDXPG, JDPG and DCPG shows data_err in both variants.
        UserInfo userInfo = UserSession.getUserInfo();
        if(userInfo==null) {
            ToastUtil.showToast(context.getString(R.string.data_err));
            return;
        }
        // In variant 2, a JDXPG record opens the summary page only at status 1 (type=2) or status
        // 4 (type=3), and status 0 shows the not-filled toast. In the other variant, status 0
        // opens the fill page and status 1 shows the waiting-for-summary toast. Other statuses do
        // nothing in both.
        if(AppConfig.variantId == 2){
            if("JDXPG".equals(evalType)) {
                if ("1".equals(status)) {

                    // Summary pages need the JDPG EDIT permission; without it nothing opens and no
                    // toast is shown. For example, recordId R with operator U gives
                    // ASSESS_SUMMARY_URL followed by recordId=R&operatorUserId=U&type=2.
                    if(userInfo!=null&&userInfo.userPermission!=null&&userInfo.userPermission.getValueByName("JDPG","1","EDIT")) {

                        String url = ApiConfig.ASSESS_SUMMARY_URL + "recordId=" + recordId+"&operatorUserId=" + userInfo.user.userId +"&type=2";
                        // A null or empty titleName falls back to a fixed title; any other value
                        // is shown as given.
                        if (TextUtils.isEmpty(titleName)) {
                            startWebViewWithTitle(context, url, "阶段性评估");
                        } else {
                            startWebViewWithTitle(context, url, titleName);
                        }
                    }
                } else if ("0".equals(status)) {

                    ToastUtil.showToast(context.getString(R.string.jdpg_notfill));
                }else if("4".equals(status)){
                    if(userInfo!=null&&userInfo.userPermission!=null&&userInfo.userPermission.getValueByName("JDPG","1","EDIT")){
                        String url = ApiConfig.ASSESS_SUMMARY_URL + "recordId=" + recordId+"&operatorUserId=" + userInfo.user.userId +"&type=3";
                        if (TextUtils.isEmpty(titleName)) {
                            startWebViewWithTitle(context,url,"阶段评估报告");
                        }else{
                            startWebViewWithTitle(context,url,titleName);
                        }
                    }
                }
            }else if("JDPG".equals(evalType)){

                // JDPG records open the profile screen read-only, the same way in both variants.
                startCreateProfile(context,recordId,true);

            }else if("DCPG".equals(evalType)){

                if("1".equals(status)) {
                    // The detail page needs the staff record for staffUserId; without one,
                    // data_err is shown. For example, recordId R with staff S gives
                    // RECORD_DETAIL_URL followed by recordId=R&staffUserId=S.
                    if(userInfo.staff==null){
                        ToastUtil.showToast(context.getString(R.string.data_err));
                        return;
                    }
                    String url = ApiConfig.RECORD_DETAIL_URL + "recordId=" + recordId+"&staffUserId="+userInfo.staff.userId;
                    startWebViewWithTitle(context,url,"评估详情");
                }else{
                    // In variant 2, an unfilled DCPG record only shows a toast. The other variant
                    // opens the fill page for it instead.
                    ToastUtil.showToast("未填写评估表");
                }
            }else {
                ToastUtil.showToast(context.getString(R.string.data_err));
            }
        }else {
            if("JDXPG".equals(evalType)) {
                if ("0".equals(status)) {
                    // Fill pages carry the patient's id, not the operator's: recordId R with
                    // patient P gives RECORD_FILL_URL followed by recordId=R&userId=P.
                    String url = ApiConfig.RECORD_FILL_URL + "recordId=" + recordId+"&userId="+patientUserId ;
                    if (TextUtils.isEmpty(titleName)) {
                        startWebViewWithTitle(context, url, "阶段性评估");
                    } else {
                        startWebViewWithTitle(context, url, titleName);
                    }
                }else if("1".equals(status)){
                    ToastUtil.showToast(context.getString(R.string.jdpg_wait_summary));
                } else if("4".equals(status)){
                    // Status 4 is handled as in variant 2: it needs the JDPG EDIT permission and
                    // opens the summary page with type=3.
                    if(userInfo!=null&&userInfo.userPermission!=null&&userInfo.userPermission.getValueByName("JDPG","1","EDIT")){
                        String url = ApiConfig.ASSESS_SUMMARY_URL + "recordId=" + recordId+"&operatorUserId=" + userInfo.user.userId +"&type=3";
                        if (TextUtils.isEmpty(titleName)) {
                            startWebViewWithTitle(context,url,"阶段评估报告");
                        }else{
                            startWebViewWithTitle(context,url,titleName);
                        }
                    }
                }
            }else if("JDPG".equals(evalType)){
                startCreateProfile(context,recordId,true);
            }else if("DCPG".equals(evalType)){
                if("1".equals(status)) {
                    if(userInfo.staff==null){
                        ToastUtil.showToast(context.getString(R.string.data_err));
                        return;
                    }
                    String url = ApiConfig.RECORD_DETAIL_URL + "recordId=" + recordId+"&staffUserId="+userInfo.staff.userId;
                    startWebViewWithTitle(context,url,"评估详情");
                }else{
                    // Any DCPG status other than 1 opens the fill page in this variant, with a
                    // fixed default title when titleName is empty.
                    String url = ApiConfig.RECORD_FILL_URL + "recordId=" + recordId+"&userId="+patientUserId ;
                    if (TextUtils.isEmpty(titleName)) {
                        startWebViewWithTitle(context, url, "评估");
                    } else {
                        startWebViewWithTitle(context, url, titleName);
                    }
                }
            }else {
                ToastUtil.showToast(context.getString(R.string.data_err));
            }
        }
    }
    public static void openShopUrl(Context context, String upId,String url,boolean canUserCheckFlus) {
        // The shop page URL is made from SHOP_DETAIL_URL and upId; for example, upId 7 gives
        // SHOP_DETAIL_URL followed by &upId=7&fromapp=Y. It is then opened through
        // startShopDetail.
        String detailUrl = ApiConfig.SHOP_DETAIL_URL + "&upId=" + upId + "&fromapp=Y";
        startShopDetail(context, detailUrl, upId);
    }

    /**
     * context must be an Activity here too.
     */
    public static void startMakePrescribeHealthy(Context context,String patientUserId,String healthyId,int requestCode) {
        Intent intent = new Intent(context, MakePrescribeActivity.class);
        intent.putExtra("patientUserId",patientUserId);
        intent.putExtra("healthyId",healthyId);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    public static void startSetCareMessageById(Context context, String xuanjiaoId, int type) {
        Intent intent = new Intent(context, SetCareMessageActivity.class);
        // xuanjiaoId is added only when it is non-null and non-empty. type always goes in.
        if(xuanjiaoId!=null&&!xuanjiaoId.isEmpty()){
            intent.putExtra("xuanjiaoId",xuanjiaoId);
        }
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void startMainPage(Context context, int page) {
        // Here the caller is finished before MainActivity starts, the reverse order of
        // startMainActivity. finish only schedules the close, so the same context can still start
        // the new screen.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("page", page);
        context.startActivity(intent);
    }

    public static void startResetPass(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity,ResetPassActivity.class);
        activity.startActivity(intent);
    }
    public static void startAboutUs(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    public static void startSearchPatient(Context context, int type) {
        Intent intent = new Intent(context, SearchPatientActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void startChangePlanValueSingleTest(Context context, BaseFragment fragment, String title, String singleTestId,int requestCode) {
        Intent intent = new Intent(context, ChangePlanValueActivity.class);
        Bundle bundle = new Bundle();
        // The title and test id are Strings put with putSerializable, so they sit in the bundle as
        // ordinary String values.
        bundle.putSerializable("kpiTitle", title);
        bundle.putSerializable("singleTestTempId",singleTestId);
        bundle.putInt("type",106);
        intent.putExtras(bundle);
        fragment.startForResult(intent,requestCode);
    }

    public static void startXLResult(Context mContext, String testId) {
        Intent intent = new Intent(mContext, XLResultActivity.class);
        intent.putExtra("testId", testId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void startWebViewWithTitle(Context context,String url,String titleName){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The route methods open their web pages through this method. Joining with an empty string
        // turns a null url or title into the text null; for example, a null titleName arrives as
        // null.
        bundle.putString("url",""+url);
        bundle.putString("titleName",""+titleName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startHistorySession(Context context, String name, String userId, int paymentType) {
        Intent intent = new Intent(context, HistorySessionActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("userId", userId);
        intent.putExtra("paymentType", paymentType);
        context.startActivity(intent);
    }

    @Deprecated
    public static void startMakePrescribeSimple(Context context, String patientUserId,String name,String age,String sex) {
        Intent intent = new Intent(context, MakePrescribeActivity.class);
        intent.putExtra("patientUserId",patientUserId);
        intent.putExtra("userName",name);
        intent.putExtra("age",age);
        intent.putExtra("sex",sex);
        context.startActivity(intent);
    }

    public static void routeRoomCheck(Context context,@NonNull String recordId,@NonNull String roomStatus,String patientUserId,String userName,String titleName){
        // Needs a user, their permissions and a staff record. If any of them is missing,
        // login_exception is shown and nothing opens.
        UserInfo userInfo = UserSession.getUserInfo();
        if(userInfo==null||userInfo.userPermission==null||userInfo.staff==null){
            ToastUtil.showToast(context.getString(R.string.login_exception));
            return;
        }
        // Status 0 opens the fill page if the DCF EDIT permission holds for status 0. N shows a
        // fixed toast. Every other status opens the detail page if the DCF VIEW permission holds
        // for that status; for example, status 2 checks DCF, 2, VIEW. A missing permission shows
        // no_user_permission.
        if("0".equals(roomStatus)){
            if(userInfo.userPermission.getValueByName("DCF",roomStatus,"EDIT")) {
                String url = ApiConfig.RECORD_FILL_URL + "recordId=" + recordId+"&userId="+patientUserId;
                if(TextUtils.isEmpty(titleName)){
                    // Pages open in the ChaFang web view with the patient's id and name.
                    // routeRoomCheckView does the same routing into the plain web view.
                    startChaFangWebView(context, url, "查房",patientUserId,userName);
                }else{
                    startChaFangWebView(context, url, titleName,patientUserId,userName);
                }
            }else{
                ToastUtil.showToast(context.getString(R.string.no_user_permission));
            }
        }else if("N".equals(roomStatus)){
            ToastUtil.showToast("用户未反馈");
        }else{
            if(userInfo.userPermission.getValueByName("DCF",roomStatus,"VIEW")) {
                startChaFangWebView(context, ApiConfig.RECORD_DETAIL_URL + "recordId=" + recordId+"&staffUserId="+userInfo.staff.userId,"查房详情",patientUserId,userName);
            }else{
                ToastUtil.showToast(context.getString(R.string.no_user_permission));
            }
        }
    }

    public static void startEditTaskFromActivity(Activity activity) {
        activity.startActivity(new Intent(activity,EditTaskActivity.class));
    }

    public static void startAppointment(Context context) {
        Intent intent = new Intent(context,AppointmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startAssistCheckupDetail(Context context,String checkId){
        Intent intent = new Intent(context, AssistCheckupDetailActivity.class);
        intent.putExtra("checkId",checkId);
        context.startActivity(intent);
    }
    public static void startWebViewWithClose(Context context,String url,String titleName){
        Intent intent = new Intent(context, WebViewWithCloseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("url",""+url);
        bundle.putString("titleName",""+titleName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    public static void startRoomCheck(Context context, String patientUserId,String userPrescribeId,String testResultId,String healthyId){
        // Delegates to startMakePrescribeFull with null name, age and sex, which go in as null
        // values. The three ids are added only when they are non-empty.
        startMakePrescribeFull(context,patientUserId,null,null,null,userPrescribeId,testResultId,healthyId);
    }

    public static void startHistoryPatient(Context context,int type){
        Intent intent = new Intent(context,HistoryPatientActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    public static void startHealthPlanSearch(Activity activity) {
        activity.startActivity(new Intent(activity,HealthPlanSearchActivity.class));
    }
    public static void startPatientService(Context context) {
        context.startActivity(new Intent(context,PatientServiceActivity.class));
    }

    public static void startHospitalRecord(Context context, String targetId) {
        Intent intent = new Intent(context, HospitalRecordActivity.class);
        intent.putExtra("targetId",targetId);
        context.startActivity(intent);
    }

    public static void startPatientChat(Context context,String targetId,String content){
        startPatientActivity(context,targetId);
    }

    public static void startCareVoice(Context context,String patientId,String patienName,String patienSex,String patienAge){
        Intent intent = new Intent(context,CareVoiceActivity.class);
        intent.putExtra("userId",patientId);
        intent.putExtra("userName",patienName);
        intent.putExtra("sex",patienSex);
        intent.putExtra("age",patienAge);
        context.startActivity(intent);
    }

    public static void startManageAccount(Activity activity) {
        activity.startActivity(new Intent(activity,ManageAccountActivity.class));
    }

    public static void startHospitalContacts(Context context) {
        context.startActivity(new Intent(context,HospitalContactsActivity.class));
    }

    public static void startAssessCategory(Context context,String patientId){
        Intent intent = new Intent(context, AssessCategoryActivity.class);
        intent.putExtra("patientId",patientId);
        context.startActivity(intent);
    }
    public static void startWardRoundCategory(Context context,String patientId){
        Intent intent = new Intent(context, WardRoundCategoryActivity.class);
        intent.putExtra("patientId",patientId);
        context.startActivity(intent);
    }
    public static void startTask(Context context,String patientName,String patientId){
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("titleName",patientName);
        intent.putExtra("type", patientId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void routeResult(Context context,String status,String recordId,String paretnStatus,String recordIdContainsTag) {
        Intent intent = null;
        // A switch on a String throws a NullPointerException for a null status, so status must be
        // set. A code not listed leaves intent null, and nothing starts.
        switch (status){
            case "HX":
                intent = new Intent(context, BreathResultActivity.class);
                intent.putExtra("testId",recordId);
                // Only the HX screen gets isWrite, and it is always false here.
                intent.putExtra("isWrite", false);
                break;
            case "XY":
                intent = new Intent(context, XYResultActivity.class);
                intent.putExtra("testId",recordId);
                break;
            case "XL":
                // XL has no screen of its own. The parent code picks the XY or XD screen, and the
                // id sent is recordIdContainsTag instead of recordId; for example, XL with parent
                // XD opens EcgResultActivity. A null or any other parent code opens nothing.
                if(paretnStatus != null) {
                    switch (paretnStatus){
                        case "XY":
                            intent = new Intent(context, XYResultActivity.class);
                            intent.putExtra("testId",recordIdContainsTag);
                            break;
                        case "XD":
                            intent = new Intent(context, EcgResultActivity.class);
                            intent.putExtra("testId",recordIdContainsTag);
                            break;
                    }
                }
                break;
            case "TZ":
                intent = new Intent(context, WeightResultActivity.class);
                intent.putExtra("testId",recordId);
                break;
            case "OXY":
                intent = new Intent(context, XYangResultActivity.class);
                intent.putExtra("testId",recordId);
                break;
            case "XZ":
                intent = new Intent(context, XZResultActivity.class);
                intent.putExtra("testId",recordId);
                break;
            case "XD":
                intent = new Intent(context, EcgResultActivity.class);
                intent.putExtra("testId",recordId);
                break;
            case "XT":
                intent = new Intent(context, XTResultActivity.class);
                intent.putExtra("testId",recordId);
                break;
        }
        if(intent!=null) {
            context.startActivity(intent);
        }
    }

    public static void startSetting(Context context) {
        context.startActivity(new Intent(context,SettingActivity.class));
    }

    public static void startAppointDetail(Context context, String id) {
        Intent intent = new Intent(context, AppointDetailActivity.class);
        Bundle bundle = new Bundle();
        // The String id goes in through putSerializable. startAppointDeal does the same but
        // without NEW_TASK.
        bundle.putSerializable("appointId",id);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startPatientChaFang(Context context,String patientId,String userName) {
        Intent intent = new Intent(context, PatientChaFangActivity.class);
        intent.putExtra("userId",patientId);
        intent.putExtra("userName",userName);
        context.startActivity(intent);
    }

    public static void routeRoomCheckView(Context context, @NonNull String recordId,@NonNull String roomStatus,String userId,String titleName) {
        UserInfo userInfo = UserSession.getUserInfo();
        if(userInfo==null||userInfo.userPermission==null||userInfo.staff==null){
            ToastUtil.showToast(context.getString(R.string.login_exception));
            return;
        }

        // Makes the same user and permission checks as routeRoomCheck but opens the plain web
        // view. There is no N case here, so status N goes to the VIEW permission check with N as
        // the status.
        if("0".equals(roomStatus)){
            if(userInfo.userPermission.getValueByName("DCF",roomStatus,"EDIT")) {
                String url = ApiConfig.RECORD_FILL_URL + "recordId=" + recordId+"&userId="+userId;
                if(TextUtils.isEmpty(titleName)){
                    startWebViewWithTitle(context, url, "查房");
                }else{
                    startWebViewWithTitle(context, url, titleName);
                }
            }else{
                ToastUtil.showToast(context.getString(R.string.no_user_permission));
            }
        }else{
            if(userInfo.userPermission.getValueByName("DCF",roomStatus,"VIEW")) {
                String url = ApiConfig.RECORD_DETAIL_URL + "recordId=" + recordId+"&staffUserId="+userInfo.staff.userId;
                startWebViewWithTitle(context, url, "查房详情");
            }else{
                ToastUtil.showToast(context.getString(R.string.no_user_permission));
            }
        }
    }

    public static void startContactsSearch(Context context) {
        context.startActivity(new Intent(context,ContactsSearchActivity.class));
    }

    public static void startAppointDeal(Context context, String id) {
        Intent intent = new Intent(context, AppointDealActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("appointId",id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startBeforeMakePrescribleWithResult(Context context,String userId ,String testResultId) {
        Intent intent = new Intent(context, BeforeMakePrescribleActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("testResulId",testResultId);
        context.startActivity(intent);
    }

    public static void startPatientFilterSelected(Context context) {
        Intent intent = new Intent(context,PatientFilteActivity.class);
        // The shared FilterState singleton is reset, then set to hasDefaultItem true and showAll
        // false. No extras go into the Intent, so these settings reach the filter screen only
        // through that singleton.
        FilterState.getInstance().reset();
        FilterState.getInstance().hasDefaultItem=true;
        FilterState.getInstance().showAll=false;
        context.startActivity(intent);
    }
    public static void dialPhone(Context context,String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
        // permission is needed; for example, phone 123 gives tel:123. NEW_TASK allows a
        // non-Activity context.
        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startMakePrescribeShort(Context context, String patientUserId,String userPrescribleId) {
        // Delegates to the deprecated startMakePrescribe with null name, age and sex, which are
        // stored as null extras.
        startMakePrescribe(context,patientUserId,null,null,null,userPrescribleId);
    }
    public static void startPatientFilterUnselected(Context context) {
        Intent intent = new Intent(context,PatientFilteActivity.class);
        // Differs from startPatientFilterSelected only in setting hasDefaultItem to false.
        FilterState.getInstance().reset();
        FilterState.getInstance().hasDefaultItem=false;
        FilterState.getInstance().showAll=false;
        context.startActivity(intent);
    }

    public static void startPatientContactSelectClass(Context context, String id) {
        Intent intent = new Intent(context, PatientContactSelectActivity.class);
        // Type 2 marks a class share in PatientContactSelectActivity, with the id under classId.
        intent.putExtra("type",2);
        intent.putExtra("classId",id);
        context.startActivity(intent);
    }

    public static void startPatinetHistoryMsg(Context context, String groupName, String targetGroupId) {
        Intent intent =new Intent(context, PatinetHistoryMsgActivity.class);
        intent.putExtra("groupName",groupName);
        intent.putExtra("targetId",targetGroupId);
        context.startActivity(intent);
    }

    public static void startChaFang(Context context) {
        context.startActivity(new Intent(context,ChaFangActivity.class));
    }

    public static void startPatientContactSelectNotes(Context context, String notesId) {
        Intent intent = new Intent(context, PatientContactSelectActivity.class);
        // Type 4 marks a notes share, with the id under notesId.
        intent.putExtra("type",4);
        intent.putExtra("notesId", notesId);
        context.startActivity(intent);
    }

    public static void startShopDetail(Context context, String url, String upId) {
        Intent intent =new Intent(context, ShopDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url", url);
        bundle.putString("upId", upId);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    public static void startBills(Context context) {
        context.startActivity(new Intent(context, BillsActivity.class));
    }

    public static void startMsgTransmit(Context context, String oppositeName) {
        Intent intent = new Intent(context, MsgTransmitSeconedActivity.class);
        intent.putExtra("type", MsgTransmitSeconedActivity.TYPE_NOTES);
        intent.putExtra("notesId",oppositeName);
        context.startActivity(intent);
    }

    public static void startHealthyChooser(Context context, String patientUserId, String healthPlanId) {
        // With a null fragment, startChooseModuleHealthy starts the screen plainly with
        // isForResult false, so the -1 request code is never used. status is sent as null.
        Navigator.startChooseModuleHealthy(context,null,patientUserId,healthPlanId,null,-1);
    }

    public static void startBank(Context context) {
        context.startActivity(new Intent(context, BankActivity.class));
    }

    public static void startChat(Context context,String oppositeName){
        // Only null is rejected with a toast. An empty name still opens the chat screen.
        if(oppositeName==null){
            ToastUtil.showToast("用户信息错误");
        }else {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("oppositeName", oppositeName);
            context.startActivity(intent);
        }
    }

    public static void startBeforeMakePrescrible(Context context) {
        context.startActivity(new Intent(context,BeforeMakePrescribleActivity.class));
    }

    public static void startPatientActivity(Context context,String targetPatientId){
        Intent intent = new Intent(context, PatientActivity.class);
        intent.putExtra("patientId",targetPatientId);
        context.startActivity(intent);
    }

    public static void startCareList(Context context) {
        context.startActivity(new Intent(context, CareListActivity.class));
    }

    public static void startBeforeMakePrescribleByUser(Context context, String patientId) {
        // Only the user id is meaningful. The delegate stores null for name, age and sex.
        Navigator.startBeforeMakePrescribleWithInfo(context,patientId,null,null,null);
    }

    public static void startHealthPlan(Context context) {
        context.startActivity(new Intent(context,HealthPlanActivity.class));
    }

    public static void noOp(final Context context, final String path) {
        //do noting
    }

    public static void startRuzu(Context context) {
        context.startActivity(new Intent(context,RuzuActivity.class));
    }

    public static void startMakePrescribeByUser(Context context,String patientId) {
        // Passes null name, age and sex to the deprecated startMakePrescribeSimple, so only
        // patientUserId carries a value.
        Navigator.startMakePrescribeSimple(context,patientId,null,null,null);
    }

    public static void startGroupPatient(Context context) {
        context.startActivity(new Intent(context,GroupPatientActivity.class));
    }

    public static void startHealthPlanForPatient(Context context, String patientId) {
        // Opens the same screen as startHealthPlan but with patientUserId set. Without this key,
        // that extra is absent.
        Intent intent = new Intent(context, HealthPlanActivity.class);
        intent.putExtra("patientUserId",patientId);
        context.startActivity(intent);
    }

    public static void startChargePatient(Context context) {
        context.startActivity(new Intent(context,ChargePatientActivity.class));
    }

    public static void startHelperChat(Context context, String patientId) {
        Intent intent = new Intent();
        intent.setClass(context, HelperChatActivity.class);
        intent.putExtra("advisers",patientId);
        context.startActivity(intent);
    }

    public static void startFreePatient(Context context) {
        context.startActivity(new Intent(context,FreePatientActivity.class));
    }

    public static void startCreateProfileById(Context context, String patientUserId) {
        Intent intent = new Intent(context, CreateProfileActivity.class);
        // The patient id is stored under assessmentReportId, the key startCreateProfile uses for a
        // report id, and no onlyView key goes in.
        intent.putExtra("assessmentReportId",patientUserId);

        context.startActivity(intent);
    }
    public static void startFilterPatient(Context context) {
        context.startActivity(new Intent(context,FilterPatientActivity.class));

    }

    public static void startDealWarnWay(Context context, String testResultId) {
        Intent intent = new Intent(context,DealWarnWayActivity.class);
        Bundle bundle=new Bundle();
        // Sent under testResulId, the same key used by startMakePrescribeFull and
        // startBeforeMakePrescribleWithResult.
        bundle.putString("testResulId", testResultId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startSearchPatientDefault(Context context) {
        context.startActivity(new Intent(context, SearchPatientActivity.class));
    }

    public static void startHistoryMessage(Context context,String oppositeName) {
        Intent intent = new Intent(context,HistoryMessageActivity.class);
        intent.putExtra("oppositeName",oppositeName);
        context.startActivity(intent);
    }

    public static void startHealthClassCollect(Context context) {
        Intent intent = new Intent(context,HealthClassCollectActivity.class);
        // The health class helpers set NEW_TASK so they can start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startHealthClassDetail(Context context, String classId) {
        Intent intent = new Intent(context,HealthClassDetailActivity.class);
        intent.putExtra("classId",classId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startHealthClassSearch(Context context) {
        Intent intent = new Intent(context,HealthClassSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startContentWithPageZero(Context context, String patientId) {
        Intent intent = new Intent(context, ContentActivity.class);
        Bundle bundle = new Bundle();
        // pageType 0 with only the patient id; startContent sends pageType 1 together with the
        // plan ids.
        bundle.putInt("pageType", 0);
        bundle.putString("patientUserId", patientId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startHealthClassJingpin(Context context) {
        Intent intent = new Intent(context,HealthClassJingpinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startContentWithPageSixteen(Context context, String patientId) {
        Intent intent = new Intent(context, ContentActivity.class);
        Bundle bundle = new Bundle();
        // pageType 16 with only the patient id, laid out like startContentWithPageZero.
        bundle.putInt("pageType", 16);
        bundle.putString("patientUserId", patientId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startHealthClassList(Context context) {
        context.startActivity(new Intent(context, HealthClassListActivity.class));
    }

    public static void startContentForPatient(Context context,String patientId) {
        // Passes null plan ids and isMade false, so ContentActivity opens with pageType 1, the
        // patient id, null plan ids and madePlan false.
        Navigator.startContent(context,patientId,null,null,false);
    }
}
