/*
 * Sends the two ward-round requests of the archivesAssessmentService module. Each method joins
 * ApiConfig.baseUrl with a method name, fills a new RequestParams, and sends the built body
 * through a new HttpRequest bound to the caller's LoadingCallback, which is the caller's only link
 * to the reply.
 */
package com.lorletor.doctor.common.api;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;

/**
 * @description：健康档案评估 Api
 */
public class ArchivesAssessmentRequests {

    public static void getWardsRoundMonth(LoadingCallback loadingCallback, String staffId) {
        String apiUrl = ApiConfig.baseUrl + "module=archivesAssessmentService&method=getWardsRoundMonth";
        RequestParams params = new RequestParams();
        // The staff id goes out under the key userId, not staffId.
        params.putParam("userId", staffId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    public static void getWardsRoundByPage(LoadingCallback loadingCallback, String staffId, String roundMonth) {
        String apiUrl = ApiConfig.baseUrl + "module=archivesAssessmentService&method=getWardsRoundByPage";
        RequestParams params = new RequestParams();
        params.putParam("userId", staffId);
        // roundMonth is sent as given, under the key month; no format check happens here.
        params.putParam("month",roundMonth);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

}
