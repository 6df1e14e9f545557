/*
 * Wraps patient-related server calls as static methods that share no state. Each method appends a
 * module and method query to ApiConfig.SERVICE_URL and fills a fresh RequestParams with its
 * arguments. It then posts the built request through a new HttpRequest bound to the caller's
 * LoadingCallback, so the server's reply reaches only that callback. Nothing is returned, and the
 * calls do not depend on one another, so they can be made in any order.
 */
package com.lorletor.doctor.common.api;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;

/**
 * 患者相关对外接口
 */
public class PatientApi {
    /**
     * 通过医生staffId获取科室下所有患者信息
     */
    @Deprecated
    public static void getStaffPatientService(LoadingCallback callback, String staffId) {
        // Although deprecated, this still sends a live request. It asks the userServicePoService
        // module, while the other patient lists here come from userService or
        // workBenchPatientService.
        String url = ApiConfig.SERVICE_URL + "module=userServicePoService&method=getStaffPatientService";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 显示所有患者订单信息
     */
    public static void findAllPresentUsers(LoadingCallback callback, String staffId, int userId) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=findAllPresentUserService";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        params.putParam("userId", userId);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 显示历史服务患者列表
     */
    public static void findStaffHistoryPatients(LoadingCallback callback, String staffId, int paymentType, int pageNumb) {
        String url = ApiConfig.SERVICE_URL + "module=workBenchPatientService&method=findStaffhHistoryPatientList";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        params.putParam("paymentType", paymentType);
        // The caller's pageNumb becomes the pageNum parameter, but pageSize is fixed at 1000. For
        // example, pageNumb 2 still sends pageSize 1000, so callers control only which page they
        // get, never its size.
        params.putParam("pageNum", pageNumb);
        params.putParam("pageSize", 1000);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 点击关注或取消关注
     */
    public static void attentionPatient(LoadingCallback callback, String staffId, int userId, String isAttention) {
        String url = ApiConfig.SERVICE_URL + "module=doctorAttentionService&method=attentionPatient";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        params.putParam("userId", userId);
        // isAttention is sent as given with no check, so the caller's value alone decides whether this
        // follows or unfollows.
        params.putParam("isAttention", isAttention);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 下单前的预处理，upId为空时不传
     */
    public static void prePlaceOrder(LoadingCallback callback, String pupId, String userId) {
        String url = ApiConfig.SERVICE_URL + "module=orderService&method=prePlaceOrder";
        RequestParams params = new RequestParams();
        // The pupId argument is sent under the key upId when present.
        if (pupId != null) {
            params.putParam("upId", pupId);
        }
        // userId is sent in both cases, so a request always goes out; only the presence of the
        // upId key varies.
        params.putParam("userId", userId);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 科室下历史服务咨询
     */
    public static void findStaffHistorySession(LoadingCallback callback, String staffId, String userId, int paymentType) {
        String url = ApiConfig.SERVICE_URL + "module=workBenchPatientService&method=findStaffHistoryPatientSession";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        params.putParam("userId", userId);
        params.putParam("paymentType", paymentType);
        // Paging is not exposed here: the request always asks for page 1 with pageSize 1000, so
        // sessions beyond the first 1000 are never requested.
        params.putParam("pageNum", 1);
        params.putParam("pageSize", 1000);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * 现有患者列表
     */
    public static void findStaffPatientList(LoadingCallback callback, String staffId) {
        // Only staffId is sent. The same workBenchPatientService module also answers the two
        // history queries above, each under a different method name.
        String Url = ApiConfig.SERVICE_URL + "module=workBenchPatientService&method=findStaffPatientList";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        new HttpRequest(callback).post(Url, params.buildRequest());
    }

    /**
     * 产品分享(创建分享id)
     */
    public static void shareProduct(LoadingCallback callback, String upId, String recommendUserId) {
        String Url = ApiConfig.SERVICE_URL + "module=productService&method=shareProduct";
        RequestParams params = new RequestParams();
        // Both ids are forwarded as strings without checks. The server's reply, including any
        // share id it creates, reaches only the callback, since this method returns nothing.
        params.putParam("upId", upId);
        params.putParam("recommendUserId", recommendUserId);
        new HttpRequest(callback).post(Url, params.buildRequest());
    }

}
