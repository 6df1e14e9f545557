/*
 * Handles user account, login and profile calls. logout either clears local login state at once,
 * when no user is given, or first asks the server to log out and clears the same state only on a
 * SUCCESS reply, using its own LoadingCallback. Every other method appends a module and method
 * query to ApiConfig.SERVICE_URL, fills a RequestParams (or takes one from the caller, in
 * updateUserInfo) and posts it through a new HttpRequest bound to the caller's callback.
 * UserSession and PreferenceUtil hold the login state that logout resets.
 */
package com.lorletor.doctor.common.api;

import android.app.Activity;

import com.lorletor.core.base.BFActivity;
import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.PreferenceUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.activity.login_reg.LoginActivity;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.RequestParams;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.ixrelor.imkit.manager.IMMessageManager;

/**
 * 用户相关对外接口
 */
public class UserApi {
    /**
     * 退出登录；未登录时直接清理本地状态并回到登录页
     */
    public static void logout(Activity activity, UserInfo userInfo) {
        // Any exception from the steps below is caught and only printed, so logout never throws to
        // its caller.
        try {
            if (userInfo == null) {
                UserSession.setUserInfo(null);

                // With a null activity nothing is navigated. Inside LoginActivity the activities
                // are left alone, since the user is already on the login page.
                if (activity != null) {
                    if (!(activity instanceof LoginActivity)) {
                        // finishAll runs before the login screen is started with the relogin key,
                        // the same order the server-confirmed branch below uses.
                        BFActivity.finishAll();
                        Navigator.startLoginWithKey(activity, "relogin");
                    }
                }

                // The same three preference keys are removed in both branches; here it happens
                // with no server call and without calling endIM.
                PreferenceUtil.removeKeys("haveOrderService", "loadFromPicturePath", "login_status");
            } else {
                String url = ApiConfig.SERVICE_URL + "module=userService&method=loginOut";
                RequestParams params = new RequestParams();
                // Appending an empty string turns userInfo.user.userId into text for the request.
                params.putParam("userId", userInfo.user.userId + "");

                // The caller supplies no callback, so this anonymous one handles both outcomes. On
                // failure it only shows a toast and leaves local state untouched.
                new HttpRequest(new LoadingCallback() {
                    @Override
                    public void onError(String exception, String status) {
                        ToastUtil.show("\u9000\u51fa\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
                    }

                    @Override
                    public void onResult(String response, String status, String message) {
                        // Only a SUCCESS status clears the session, finishes activities, removes
                        // preferences and calls endIM. Any other status keeps the user logged in
                        // locally.
                        if ("SUCCESS".equals(status)) {
                            UserSession.setUserInfo(null);
                            BFActivity.finishAll();
                            // activity comes from the outer call and is used only after the server
                            // has replied.
                            Navigator.startLoginWithKey(activity, "relogin");
                            PreferenceUtil.removeKeys("haveOrderService", "loadFromPicturePath", "login_status");
                            IMMessageManager.getInstance().endIM();
                        } else {
                            ToastUtil.show("\u9000\u51fa\u5931\u8d25");
                        }
                    }
                }).post(url, params.buildRequest());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取银行列表
     */
    public static void getBankList(LoadingCallback callback) {
        String url = ApiConfig.SERVICE_URL + "module=user2Service&method=getBankList";
        // Sends an empty parameter set built inline.
        new HttpRequest(callback).post(url, new RequestParams().buildRequest());
    }

    /**
     * 更新用户信息(包括修改头像)
     */
    public static void updateUserInfo(LoadingCallback callback, RequestParams params) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=userInfoUpdate";
        // The caller builds params, so it can include any profile fields, the avatar among them;
        // this method only supplies the URL.
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 查看申请权限的状态
     */
    public static void getDocPrivilege(LoadingCallback callback, String userId) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=getDocPrivilege";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 获取用户显示金额
     */
    public static void getUserAccount(LoadingCallback callback, String userId, int type) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.SERVICE_URL + "module=userAccountService&method=getUserAccount";
        RequestParams params = new RequestParams();
        // userId goes out under the key objId, with type forwarded as an int; withdraw uses the
        // same objId and type pairing.
        params.putParam("objId", userId);
        params.putParam("type", type);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 用户登录接口
     */
    public static void staffLogin(LoadingCallback callback, String nickName, String passWord) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=staffLogin";
        RequestParams params = new RequestParams();
        params.putParam("logonAcct", nickName);
        params.putParam("password", passWord);

        // userId, operatorUserId and phoneNum are always sent as empty strings, so these keys
        // exist in every login request while only logonAcct and password carry values.
        params.putParam("userId", "");
        params.putParam("operatorUserId", "");
        params.putParam("phoneNum", "");

        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 用户修改密码
     */
    public static void updatePasswordNoConfirm(LoadingCallback callback, String userId, String oldPass, String newPass) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=updateUserPwdNoConfirm";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("oldPassword", oldPass);
        params.putParam("newPassword", newPass);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 用户提现
     */
    public static void withdraw(LoadingCallback callback, String userId, String cardId, String money, int type) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.SERVICE_URL + "module=userAccountService&method=withdraw";
        RequestParams params = new RequestParams();
        params.putParam("objId", userId);
        // money stays a string exactly as the caller formatted it, and cardId goes out as
        // bankCardId.
        params.putParam("money", money);
        params.putParam("bankCardId", cardId);
        params.putParam("type", type);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 用户添加银行卡
     */
    public static void addUserBankCard(LoadingCallback callback, String userId, String userName, String bankName, String cardNo) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.SERVICE_URL + "module=user2Service&method=addUserBankCard";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        // The userName argument goes out under the key accountName.
        params.putParam("accountName", userName);
        params.putParam("bankName", bankName);
        params.putParam("cardNo", cardNo);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 用户注册
     */
    public static void register(LoadingCallback callback, String phone, String confirm, String password, String userName, String idCard) {
        RequestParams params = new RequestParams();
        params.putParam("mobile", phone);
        params.putParam("confirm", confirm);
        params.putParam("password", password);
        params.putParam("userName", userName);
        params.putParam("idCard", idCard);
        // The URL is built after the parameters; the order does not matter, because nothing is
        // sent until post.
        String url = ApiConfig.SERVICE_URL + "module=userService&method=etRegister";
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 获取图片路径
     */
    public static void getPicServerPath(LoadingCallback callback) {
        String UrL_Main = ApiConfig.SERVICE_URL + "module=systemService&method=getPicServcerPath";
        new HttpRequest(callback).post(UrL_Main, new RequestParams().buildRequest());
    }

    /**
     * 获取可以进入的群组
     */
    public static void getUserInGroupPermission(LoadingCallback callback, String userId) {
        String UrL_Main = ApiConfig.SERVICE_URL + "module=FastInGroupService&method=getUserInGroupPermission";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        new HttpRequest(callback).post(UrL_Main, params.buildRequest());
    }

    /**
     * 发送短信验证码
     */
    public static void getConfirmCode(LoadingCallback callback, String phone, String intent) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=getConfirmCode";
        RequestParams params = new RequestParams();
        params.putParam("mobile", phone);
        params.putParam("intent", intent);
        // type is fixed to "1", while intent is the caller's choice.
        params.putParam("type", "1");
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 重置密码
     */
    public static void modifyUserPwd(LoadingCallback callback, String phone, String confirm, String password) {
        RequestParams params = new RequestParams();
        params.putParam("userId", phone);
        params.putParam("confirm", confirm);
        params.putParam("password", password);
        String url = ApiConfig.SERVICE_URL + "module=userService&method=modifyUserPwd";
        HttpRequest httpRequest = new HttpRequest(callback);
        // type "1" is added after the HttpRequest is created but before buildRequest, so it is
        // still part of the request.
        params.putParam("type", "1");
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 检查系统消息提醒
     */
    public static void checkHasAlert(LoadingCallback callback, String staffId) {
        String url = ApiConfig.SERVICE_URL + "module=userTestDataService&method=checkHasAlert";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 获取团队粉丝總數/通过医生staffId查询
     */
    public static void getStaffFans(LoadingCallback callback, String staffId) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.SERVICE_URL + "module=staffService&method=getStaffFans";
        RequestParams params = new RequestParams();
        // Same staffId-only request shape as getDoctorPatientCount below; only the server method
        // differs.
        params.putParam("staffId", staffId);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 获取我正在服务的患者人数根据医生
     */
    public static void getDoctorPatientCount(LoadingCallback callback, String staffId) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.SERVICE_URL + "module=staffService&method=getDoctorPatientCount";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 用户获取银行卡列表
     */
    public static void getUserBankCardList(LoadingCallback callback, String userId) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.SERVICE_URL + "module=user2Service&method=getUserBankCardList";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 获取用户认证信息
     */
    public static void getUserAuthenticationInfo(LoadingCallback callback, String userId) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=getUserAuthenticationInfo";
        HttpRequest httpRequest = new HttpRequest(callback);
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 根据医生staffId获取团队（工作台列表）
     */
    public static void getJKGWByStaffId(LoadingCallback callback, String staffId) {
        String url = ApiConfig.SERVICE_URL + "module=orgTeamService&method=getJKGWByStaffId";
        HttpRequest httpRequest = new HttpRequest(callback);
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 根据imGroupId获取群和群主的UserId
     */
    public static void getUserByImGroupId(LoadingCallback callback, String imGroupId) {
        String url = ApiConfig.SERVICE_URL + "module=orgTeamService&method=getUserByImGroupId";
        HttpRequest httpRequest = new HttpRequest(callback);
        RequestParams params = new RequestParams();
        params.putParam("imGroupId", imGroupId);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 通过身份证号查找用户手机（注册验证）
     */
    public static void getUserMobileByIdCard(LoadingCallback callback, String idCard) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=getUserMobileByIdCard";
        RequestParams params = new RequestParams();
        params.putParam("idCard", idCard);
        // APP_TYPE 2 sends type "2", APP_TYPE 1 sends type "1", and any other value sends no type
        // key at all.
        if (AppConfig.APP_TYPE == 2) {
            params.putParam("type", "2");
        } else if (AppConfig.APP_TYPE == 1) {
            params.putParam("type", "1");
        }
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 显示科室下所有患者个数
     */
    public static void getStaffPatientCount(LoadingCallback callback, String staffId) {
        String url = ApiConfig.SERVICE_URL + "module=userServicePoService&method=getStaffPatientCount";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        HttpRequest httpRequest = new HttpRequest(callback);
        // The fixed type "1" is put after the HttpRequest is made but before buildRequest, so it
        // is included.
        params.putParam("type", "1");
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 根据用户ID 获取患者信息
     */
    public static void getUserById(LoadingCallback callback, String userId) {
        String urL = ApiConfig.SERVICE_URL + "module=userService&method=getUserById";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        new HttpRequest(callback).post(urL, params.buildRequest());
    }

    /**
     * 获取职工认证信息
     */
    public static void getStaffInfo(LoadingCallback callback, String staffId) {
        String urL = ApiConfig.SERVICE_URL + "module=staffService&method=getStaffInfo";
        RequestParams params = new RequestParams();
        // This is the same server method as TaskApi.getStaffInfo, but the id goes under staffId
        // rather than staffUserId.
        params.putParam("staffId", staffId);
        new HttpRequest(callback).post(urL, params.buildRequest());
    }

}
