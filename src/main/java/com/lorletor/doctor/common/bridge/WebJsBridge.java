/*
 * Methods exposed to page JavaScript through @JavascriptInterface. They let a WebView page open
 * native screens, close its host activity, read the logged-in user's id, name and permissions, and
 * report its title. Navigation and finish calls need the activity passed to a constructor, and the
 * title call also needs a handler. The no-argument constructor leaves both null.
 */
package com.lorletor.doctor.common.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;

public class WebJsBridge {

    private Activity activity;
    private Handler handler;
    public WebJsBridge(){

    }
    public WebJsBridge(Activity activity) {
        this.activity = activity;
    }
    public WebJsBridge(Activity activity,Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 跳转到银河信封详情
     * @param notesId
     */
    @JavascriptInterface
    public void sendYHNotesId(String notesId) {
        // 银河信封详情
        Navigator.startPatientContactSelectNotes(activity,notesId);


    }

    //描述：通知handler重置标题
    @JavascriptInterface
    public void getPageTitle(String title){
        // The title is posted as what=1 with the string in obj, so the handler's looper thread
        // handles it rather than the thread that invoked the bridge. Without a handler the title
        // is dropped.
        if (handler != null){
            Message message = Message.obtain();
            message.obj = title;
            message.what = 1;
            handler.sendMessage(message);
        }

    }
    @JavascriptInterface
    public void backPre(){
        // 返回上一级
        activity.finish();

    }


    /**
     * 获取用户id
     */
    @JavascriptInterface
    public String getDoctorUserId() {
        return String.valueOf(UserSession.getUserInfo().user.userId);
    }


    /**
     * 获取用户名
     */
    @JavascriptInterface
    public String getDoctorUserName() {
        return UserSession.getUserInfo().user.userName;
    }


    /**
     * 获取权限
     *
     * @param authname
     */
    @JavascriptInterface
    public String getUserPermission(String authname) {
        // Answers the page with the strings "Y" or "N" rather than a boolean.
        return UserSession.getUserInfo().userPermission.getValueByKey(authname) ? "Y" : "N";
    }

    //采用约定式权限
    @JavascriptInterface
    public String getUserPermission(String permission,String resource,String extent) {
        // Overload that looks up a permission by its permission, resource and extent triple, with
        // the same "Y"/"N" answer.
        return UserSession.getUserInfo().userPermission.getValueByName(permission, resource, extent) ? "Y" : "N";
    }


    /**
     * 新建档案
     */
    @JavascriptInterface
    public void goAddRecord(String userId) {
        Navigator.startAddRecord(activity, userId);
        // The host activity finishes after the record screen opens, so going back does not return
        // to this page.
        activity.finish();
    }

    /**
     * 图片浏览
     */
    @JavascriptInterface
    public void imageClicked(String url) {
        Navigator.startDragImage(activity, url);
    }

    /**
     * 专属服务转回信给工作留言
     */
    @JavascriptInterface
    public void sendWorkNotesId(String userId) {
        Navigator.startMsgTransmit(activity, userId);
    }


    /**
     * 开处方
     *
     * @param userId
     * @param userName
     */
    @JavascriptInterface
    public void goToPrescribeWithUserId(String userId, String userName) {
        // 开具处方
        Navigator.startMakePrescribeHealthy(activity,userId, userName, 1);
        Log.d("goToPrescribeWithUserId",userId);
    }
}
