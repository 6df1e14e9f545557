/*
 * Groups task, team and staff server calls. Most methods append a module and method query to
 * ApiConfig.SERVICE_URL, fill a fresh RequestParams and post it through a new HttpRequest tied to
 * the caller's LoadingCallback, which receives the reply. No state is shared, so the calls are
 * independent. Two methods differ: buildUserImageDescUrl only returns a SERVLET_URL address for
 * the caller to load, and getDepByOrgId sends nothing when orgId is null. A task is addressed by
 * its showId in setRemind, taskMessagePage, updateTaskStatus, taskMessageAdd and getTask.
 */
package com.lorletor.doctor.common.api;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;

/**
 * 任务相关对外接口
 */
public class TaskApi {

    /**
     * 获取执行人身份标识的url
     */
    public static String buildUserImageDescUrl(String userId) {
        // No request is made here; userId is appended as given. For example, "42" yields
        // SERVLET_URL followed by method=getUserImageDesc&userId=42, and a null userId becomes the
        // text null.
        return ApiConfig.SERVLET_URL + "method=getUserImageDesc&userId=" + userId;
    }

    /**
     * 获取任务标题列表
     */
    public static void getTaskTitles(LoadingCallback callback) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=workTaskService&method=getTaskTitles";
        RequestParams params = new RequestParams();
        // Sends an empty parameter set; the titles arrive only through the callback.
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 添加任务
     */
    public static void addTask(LoadingCallback callback, int taskType, String taskTitle, String participantId, String patientIds
            , String startTime, String isStartTimeAll, String endTime, String isEndTimeAll, String remark, String accessoriesUrls
            , int isCopyTeam, String teamId, int remindType, String priority, int isMemberAccess) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=workTaskService&method=addTask";
        RequestParams params = new RequestParams();
        // Every argument is forwarded under a key of the same name, with no checks or defaults.
        // Ints stay ints, and flags such as isStartTimeAll and isEndTimeAll are the caller's
        // strings. patientIds and accessoriesUrls are single strings, so any list must be joined
        // by the caller before this call.
        params.putParam("taskType", taskType);
        params.putParam("taskTitle", taskTitle);
        params.putParam("participantId", participantId);
        params.putParam("patientIds", patientIds);
        params.putParam("startTime", startTime);
        params.putParam("isStartTimeAll", isStartTimeAll);
        params.putParam("endTime", endTime);
        params.putParam("isEndTimeAll", isEndTimeAll);
        params.putParam("remark", remark);
        params.putParam("accessoriesUrls", accessoriesUrls);
        params.putParam("isCopyTeam", isCopyTeam);
        params.putParam("teamId", teamId);
        params.putParam("remindType", remindType);
        params.putParam("priority", priority);
        params.putParam("isMemberAccess", isMemberAccess);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 获取团队下的患者列表
     */
    public static void getOrgTeamPatientByStaffId(LoadingCallback callback, String staffId) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=orgTeamService&method=getOrgTeamPatientByStaffId";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 设置任务提醒
     */
    public static void setRemind(LoadingCallback callback, String showId, int remindType) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=workTaskService&method=setRemind";
        RequestParams params = new RequestParams();
        // remindType is forwarded unchanged under the same key addTask uses, so reminders set here
        // and at creation share one parameter name.
        params.putParam("showId", showId);
        params.putParam("remindType", remindType);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 分页获取留言/日志列表
     */
    public static void taskMessagePage(LoadingCallback callback, String showId, int type, int pageIndex, int pageSize) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=workTaskService&method=taskMessagePage";
        RequestParams params = new RequestParams();
        params.putParam("showId", showId);
        params.putParam("type", type);
        // Paging is left to the caller: pageIndex and pageSize go out as given, and type is
        // forwarded untouched to select which list comes back.
        params.putParam("pageIndex", pageIndex);
        params.putParam("pageSize", pageSize);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 根据状态修改任务
     */
    public static void updateTaskStatus(LoadingCallback callback, String showId, int status, String reason) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=workTaskService&method=updateTaskStatus";
        RequestParams params = new RequestParams();
        params.putParam("showId", showId);
        params.putParam("status", status);
        // reason is added for every status, including null or empty values, so callers need no
        // separate path for statuses without a reason.
        params.putParam("reason", reason);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 获取用户创建和加入的团队
     */
    public static void getStaffTeams(LoadingCallback callback, String userId, String hasOwn) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=orgTeamService&method=getStaffTeams";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        // hasOwn is a string flag sent exactly as the caller passes it.
        params.putParam("hasOwn", hasOwn);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 分页筛选不同的任务信息
     */
    public static void getTaskTypePageByTabIndex(LoadingCallback callback, String userId, String tabInd, int pageIndex, int pageSize) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=workTaskService&method=getTaskTypePageByTabInd";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        // The tabInd argument is sent under the key tabInd; the server method name uses TabInd
        // while this Java method spells out TabIndex.
        params.putParam("tabInd", tabInd);
        params.putParam("pageIndex", pageIndex);
        params.putParam("pageSize", pageSize);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 添加留言/日志
     */
    public static void taskMessageAdd(LoadingCallback callback, String showId, String userId, String content) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=workTaskService&method=taskMessageAdd";
        RequestParams params = new RequestParams();
        params.putParam("showId", showId);
        params.putParam("userId", userId);
        // userId is sent alongside showId, so the server knows both the task and the author of the
        // message.
        params.putParam("content", content);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 根据showId获取任务信息
     */
    public static void getTask(LoadingCallback callback, String showId) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=workTaskService&method=getTask";
        RequestParams params = new RequestParams();
        params.putParam("showId", showId);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 根据imGroupId获取团队成员患者
     */
    public static void getTeamUserPatientByTeamId(LoadingCallback callback, String imGroupId, int type) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=orgTeamService&method=getTeamUserPatientByTeamId";
        RequestParams params = new RequestParams();
        params.putParam("imGroupId", imGroupId);
        // type is an int forwarded as given; the team is identified by imGroupId rather than
        // teamId.
        params.putParam("type", type);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 获取任务个数
     */
    public static void getTaskTypeCounts(LoadingCallback callback, String userId, String teamIds) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=workTaskService&method=getTaskTypeCounts";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        // teamIds is one string, so several team ids must be combined by the caller before the
        // call.
        params.putParam("teamIds", teamIds);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 获取团队信息
     */
    public static void getOrgTeamDetsByTeamId(LoadingCallback callback, String teamId) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=orgTeamService&method=getOrgTeamDetsByTeamId";
        RequestParams params = new RequestParams();
        params.putParam("teamId", teamId);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 获取团队任务列表
     */
    public static void getTeamTaskList(LoadingCallback callback, String userId, String teamId) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=workTaskService&method=getTeamTaskList";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("teamId", teamId);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 获取指定组织下的科室，orgId为空时不发请求
     */
    public static void getDepByOrgId(LoadingCallback callback, String orgId) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=depService&method=getDepByOrgId";
        RequestParams params = new RequestParams();
        // When orgId is null, no request is made and the callback is never invoked, so a caller
        // waiting on it receives nothing.
        if (orgId != null) {
            params.putParam("orgId", orgId);
            new HttpRequest(callback).post(taskUrl, params.buildRequest());
        }
    }

    /**
     * 成员搜索
     */
    public static void searchStaffUser(LoadingCallback callback, String keyWord, String depId) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=userService&method=searchStaffUser";
        RequestParams params = new RequestParams();
        // Each filter is added only when it is non-null. With both null, an empty parameter set is
        // still posted, unlike getDepByOrgId, which skips the request.
        if (keyWord != null) {
            params.putParam("keyWord", keyWord);
        }
        if (depId != null) {
            params.putParam("depId", depId);
        }
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 获取职工认证信息
     */
    public static void getStaffInfo(LoadingCallback callback, String staffUserId) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=staffService&method=getStaffInfo";
        RequestParams params = new RequestParams();
        // This posts to the same staffService getStaffInfo method as UserApi.getStaffInfo, but
        // sends the id under the key staffUserId instead of staffId.
        params.putParam("staffUserId", staffUserId);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 获取服务中的患者数和团队创建时间
     */
    public static void getUserTeamCreateTimeAndServicePatientNum(LoadingCallback callback, String imGroupId) {
        // The method name in the URL is spelled differently from this Java method's name; the URL
        // string is what the server receives.
        String taskUrl = ApiConfig.SERVICE_URL + "module=orgTeamService&method=getUserTeamCreateTimeAndServicePatiendNum";
        RequestParams params = new RequestParams();
        params.putParam("imGroupId", imGroupId);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }

    /**
     * 根据用户id查询患者库的患者信息
     */
    public static void getUserAdmission(LoadingCallback callback, String userId) {
        String taskUrl = ApiConfig.SERVICE_URL + "module=admissionService&method=getUserAdmission";
        RequestParams params = new RequestParams();
        // The userId is sent as a string here, while PatientApi's similar queries pass it as an
        // int.
        params.putParam("userId", userId);
        new HttpRequest(callback).post(taskUrl, params.buildRequest());
    }
}
