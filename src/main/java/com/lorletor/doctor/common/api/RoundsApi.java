/*
 * Sends Rounds requests as static calls with no shared state. Each call builds an address on
 * ApiConfig.SERVICE_URL, fills a fresh RequestParams and posts it through a new HttpRequest tied
 * to the caller's callback.
 */
package com.lorletor.doctor.common.api;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;

/**
 * Rounds相关对外接口
 */
public class RoundsApi {
    /**
     * 获取Rounds分类
     */
    public static void getRoundsCategory(LoadingCallback callback){
        String urL = ApiConfig.SERVICE_URL + "module=assessmentService&method=getRoundsCategory";
        RequestParams params = new RequestParams();
        // No parameters are added, so an empty RequestParams is built and posted.
        new HttpRequest(callback).post(urL, params.buildRequest());
    }
    /**
     * 反馈患者Rounds处理状态
     */
    public static void feedBackPatientRounds(LoadingCallback callback,int userId,int recordId,int replyStatus){
        String urL = ApiConfig.SERVICE_URL + "module=patientRoundsService&method=feedBackPatientRounds";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("recordId",recordId);
        params.putParam("replyStatus",replyStatus);
        // feedBackType is always 0; callers choose only userId, recordId and replyStatus.
        params.putParam("feedBackType",0);
        new HttpRequest(callback).post(urL, params.buildRequest());
    }
    /**
     * 获取Rounds模版
     */
    public static void getRoundsTemplate(LoadingCallback callback,String categoryId,int departmentId){
        String url = ApiConfig.SERVICE_URL+"module=assessmentService&method=getRoundsTemplate";
        RequestParams params = new RequestParams();
        // categoryId goes out as roundsCategoryId and departmentId as deptId, so the server's key
        // names differ from the argument names.
        params.putParam("roundsCategoryId",categoryId);
        params.putParam("deptId",departmentId);
        new HttpRequest(callback).post(url,params.buildRequest());
    }
}
