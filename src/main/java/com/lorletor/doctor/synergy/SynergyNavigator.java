/*
 * Collects static helpers that open the collaboration screens: each builds an explicit Intent for
 * one activity, attaches its arguments as extras under fixed string keys, and starts it from the
 * given context. These keys must match the lookups in the target activities; a mismatch does not
 * fail loudly, because getStringExtra just returns null. Object arguments are passed either
 * directly, which requires their class to be Serializable or Parcelable for putExtra to accept
 * them, or as JSON text. Unlike IMService, no helper sets FLAG_ACTIVITY_NEW_TASK, so callers
 * should pass an Activity context.
 */
package com.lorletor.doctor.synergy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.chat.WorkChatActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.model.Doctor;
import com.lorletor.doctor.patient.contact.PatientContactSelectActivity;
import com.lorletor.doctor.patient.contact.PatinetHistoryMsgActivity;
import com.lorletor.doctor.synergy.fragment.addfriends.AddFriendsActivity;
import com.lorletor.doctor.synergy.fragment.addfriends.FriendVerifyActivity;
import com.lorletor.doctor.synergy.fragment.addfriends.PersonInfoActivity;
import com.lorletor.doctor.synergy.fragment.addfriends.SelectFriendActivity;
import com.lorletor.doctor.synergy.fragment.addfriends.SelectGroupActivity;
import com.lorletor.doctor.synergy.fragment.addfriends.SendAddFriendActivity;
import com.lorletor.doctor.synergy.fragment.chat.MsgTransmitActivity;
import com.lorletor.doctor.synergy.fragment.contact.ContactActivity;
import com.lorletor.doctor.synergy.fragment.group.GroupInfoActivity;
import com.lorletor.doctor.synergy.fragment.groupmanage.GroupManageActivity;
import com.lorletor.doctor.synergy.fragment.workcircle.CreatWorkCircleActivity;
import com.lorletor.doctor.synergy.fragment.workcircle.WorkCircleActivity;
import com.lorletor.doctor.synergy.model.Task;
import com.lorletor.doctor.synergy.task.activity.RemindActivity;
import com.lorletor.doctor.synergy.task.activity.TaskDetailActivity;
import com.lorletor.doctor.synergy.task.activity.TaskListActivity;
import com.lorletor.doctor.synergy.task.activity.TaskMenuActivity;
import com.lorletor.doctor.synergy.task.activity.TaskMessageActivity;
import com.lorletor.doctor.synergy.task.activity.TaskNewActivity;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.TTJSONUtil;

/**
 * 协同模块的页面导航类
 * 
 */
public class SynergyNavigator extends Navigator {

    public static void startTaskMessage(Context context){
        Intent intent = new Intent(context,TaskMessageActivity.class);
        context.startActivity(intent);
    }


    /**
     * The patient id is sent under the key groupName, not patientId, so the history screen has to
     * read it by that name.
     */
    public static void startPatientHistory(Context context,String patientId){
        Intent intent = new Intent(context,PatinetHistoryMsgActivity.class);
        intent.putExtra("groupName", patientId);
        context.startActivity(intent);
    }
    public static void startTaskMenu(Context context){
        Intent intent = new Intent(context,TaskMenuActivity.class);
        context.startActivity(intent);
    }
    public static void startSelectGroup(Context context,String doctorName){
        Intent intent = new Intent(context,SelectGroupActivity.class);
        intent.putExtra("userName", doctorName);
        context.startActivity(intent);
    }
    public static void startGroupManage(Context context){
        Intent intent = new Intent(context,GroupManageActivity.class);
        context.startActivity(intent);
    }
    public static void startAddFriends(Context context){
        Intent intent = new Intent(context,AddFriendsActivity.class);
        context.startActivity(intent);
    }
    public static void startContacts(Context context){
        Intent intent = new Intent(context,ContactActivity.class);
        context.startActivity(intent);
    }
    public static void startFriendVerify(Context context){
        Intent intent = new Intent(context,FriendVerifyActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes all three extras; startTaskListByTab opens the same activity with tabInd only, so
     * there teamId and teamName are absent and getStringExtra yields null.
     */
    public static void startTaskList(Context context,int tabInd,String teamId,String teamName){
        Intent intent = new Intent(context, TaskListActivity.class);
        intent.putExtra("tabInd",tabInd);
        intent.putExtra("teamId",teamId);
        intent.putExtra("teamName",teamName);
        context.startActivity(intent);
    }

    public static void startSendAddFriend(Context context,Doctor doctor){
        Intent intent = new Intent(context, SendAddFriendActivity.class);
        intent.putExtra("doctor",doctor);
        context.startActivity(intent);
    }

    /**
     * Uses startActivityForResult on the Activity, so the remind screen's result comes back to
     * that activity's onActivityResult with the same requestCode; content travels under
     * RemindInfo.
     */
    public static void startRemindForResult(Activity activity,int requestCode,String content){
        Intent intent = new Intent(activity,RemindActivity.class);
        intent.putExtra("RemindInfo",content);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * The task goes under the generic key putObject.
     */
    public static void startTaskNew(Context context,Task task){
        Intent intent = new Intent(context, TaskNewActivity.class);
        intent.putExtra("putObject",task);
        context.startActivity(intent);
    }

    public static void startTaskDetail(Context context,String taskShowId){
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("taskShowId", taskShowId);
        context.startActivity(intent);
    }

    /**
     * GroupInfo is passed as JSON text rather than as an object; with a null info the extra is
     * left out, so the receiver sees no groupInfo key at all rather than an empty string.
     */
    public static void startCreateWorkCircle(Context context,GroupInfo info){
        Intent intent = new Intent(context,CreatWorkCircleActivity.class);
        if(info!=null){
            intent.putExtra("groupInfo",TTJSONUtil.convertObjToJson(info));
        }
        context.startActivity(intent);
    }

    /**
     * The message object travels under MessageItem, the same key startPatientContactSelect uses.
     */
    public static void startMsgTransmit(Context context,MessageItem messageItem){
        Intent intent = new Intent(context, MsgTransmitActivity.class);
        intent.putExtra("MessageItem",messageItem);
        context.startActivity(intent);
    }

    public static void startGroupInfo(Context context,SessionItem session){
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra("sessionItem",session);
        context.startActivity(intent);
    }

    /** 以 type = 3 打开联系人选择页，并传入该消息*/
    public static void startPatientContactSelect(Context context,MessageItem messageItem){
        Intent intent = new Intent(context, PatientContactSelectActivity.class);
        intent.putExtra("type",3);
        intent.putExtra("MessageItem",messageItem);
        context.startActivity(intent);
    }

    // 跳转工作台聊天
    public static void startWorkChat(Context context, SessionItem sessionItem) {
        // Without an opposite name the chat screen is not started and only a toast is shown;
        // nickName is forwarded unchecked and may be null.
        if (sessionItem.getOppositeName() == null) {
            ToastUtil.show("用户信息错误");
        } else {
            Intent intent = new Intent(context, WorkChatActivity.class);
            intent.putExtra("oppositeName", sessionItem.getOppositeName());
            intent.putExtra("nickName", sessionItem.getNickName());
            context.startActivity(intent);
        }
    }
    /**
     * The session goes under SessionItem with a capital S, whereas startGroupInfo uses
     * sessionItem; extra keys are case-sensitive.
     */
    public static void startWorkCircle(Context context,SessionItem sessionItem){
        Intent intent = new Intent(context,WorkCircleActivity.class);
        intent.putExtra("SessionItem",sessionItem);
        context.startActivity(intent);
    }

    public static void startPersonInfo(Context context,String userName,int type){
        Intent intent = new Intent(context,PersonInfoActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("userName",userName);
        context.startActivity(intent);
    }

    /**
     * Parameter names and keys differ: doctor is sent as doctorListJson, hospitalId as depName and
     * isSearchType as hasSearch.
     */
    public static void startSelectFriend(Context context,String doctor,String hospitalId,boolean isSearchType){
        Intent intent = new Intent(context, SelectFriendActivity.class);
        intent.putExtra("doctorListJson", doctor);
        intent.putExtra("depName", hospitalId);
        intent.putExtra("hasSearch", isSearchType);
        context.startActivity(intent);
    }

    /**
     * Sets only tabInd; startTaskList is the variant that also passes team details.
     */
    public static void startTaskListByTab(Context context,int tabInd){
        Intent intent = new Intent(context, TaskListActivity.class);
        intent.putExtra("tabInd",tabInd);
        context.startActivity(intent);
    }
}
