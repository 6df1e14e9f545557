/*
 * Sends the app's server requests: each public static method sends one POST to ApiConfig.baseUrl
 * plus a "module=…&method=…" query that picks the server operation. Every method follows the same
 * path: build the URL, fill a fresh RequestParams with keys, wrap the caller's LoadingCallback in
 * a new HttpRequest, and post params.buildRequest(). No request state is kept between calls, so
 * the only link between methods is ApiConfig.baseUrl and the callback each caller passes. The
 * add…TestData methods all hit addUserTestData and differ only by kpiCode and the JSON put under
 * testValue. Results reach the caller only through the callback; every method returns void.
 */
package com.lorletor.doctor.common.api;

import android.text.TextUtils;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;
import com.lorletor.doctor.record.bean.EcgResultBean;
import com.lorletor.doctor.record.bean.SymptomBean;
import com.lorletor.doctor.record.bean.XYItemBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static request builders with no fields, so calls can be made from any caller without creating an
 * instance; each method is independent of the others.
 */
public class ApiRequests {


    /**
     * 获取身体状态列表
     */
    public static void getXyBodyStatus(LoadingCallback callback) {
        // The module and method pair in the query string is the only thing that tells the server
        // which operation to run, so changing either string sends the same body to a different
        // operation.
        String url = ApiConfig.baseUrl + "module=userTestOptionService&method=getXyBodyStatus";
        // A new HttpRequest is made per call and bound to this callback, so the response of this
        // request is delivered only to the callback passed here.
        HttpRequest httpRequest = new HttpRequest(callback);
        RequestParams params = new RequestParams();
        // No keys are added here, so the body holds only what RequestParams.buildRequest produces
        // on its own.
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 联系病患
     */
    public static void contactPatients(LoadingCallback callback,String testResultId){
        String url = ApiConfig.baseUrl + "module=dealWarningService&method=doContactPatients";
        RequestParams params = new RequestParams();
        // The value goes under the key spelled testResulId exactly as written; renaming the key
        // changes what the server receives.
        params.putParam("testResulId", testResultId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 添加TZ记录接口
     */
    public static void addTzTestData(LoadingCallback callback,String date, double sgOfTz, double tzSub, String userId, String inputMode)
    {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserTestData";

        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        request.putParam("sourceCode", "android");//设备来源
        // A time part is appended, so date must be date-only: "yyyy-MM-dd" becomes "yyyy-MM-dd
        // 00:00:00"; passing a full timestamp would give a doubled time part.
        request.putParam("testTime", date + " 00:00:00");//测试时间
        request.putParam("inputMode", inputMode);
        request.putParam("kpiCode", "TZ");
        // The measurement values go into a nested JSON object that is later sent as the single
        // testValue entry, which is how every add…TestData method in this class shapes its body.
        JSONObject jsonObj = new JSONObject();
        // JSONObject.put(String, double) throws JSONException for NaN or infinite values; the
        // exception is only printed and the request still goes out with whichever keys were added
        // before the failure.
        try {
            jsonObj.put("TZ_SUB", tzSub);
            jsonObj.put("SG_OF_TZ", sgOfTz);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // testValue holds a JSONObject rather than a string, so the measurement reaches the server
        // as nested JSON inside the request body.
        request.putParam("testValue", jsonObj);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }


    /**
     * 待测试列表
     * @param type 为 -1 时不传
     */

    public static void getSurveyRecordsByType(LoadingCallback callback,String staffUserId,int pageIndex, int type,JSONArray surveyTypes)
    {
        String url = ApiConfig.baseUrl + "module=surveryService&method=getSurveyRecordByPage";

        RequestParams request = new RequestParams();
        // TextUtils.isEmpty is true for both null and "", so staffUserId is sent only when it has
        // at least one character.
        if(!TextUtils.isEmpty(staffUserId))
            request.putParam("staffUserId", staffUserId);
        // pageIndex is passed through unchanged as startRow, while the page size is fixed at 20
        // rows; no conversion from page number to row offset happens here.
        request.putParam("startRow", pageIndex);
        request.putParam("rows", 20);
        // Drops any userId entry from the params, so this request carries no userId;
        // getSurveyRecordsByUser is the variant that sends one.
        request.removeParam("userId");
        // -1 means "no filter": for type -1 the key is left out, and any other value, including 0,
        // is sent.
        if(type != -1)
            request.putParam("type", type);
        // surveyTypes is sent as a JSON array in the body alongside the scalar paging keys.
        request.putParam("surveyTypes",surveyTypes);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     *  获取体质的状态列表
     */
    public static void getXySymptoms(LoadingCallback callback,String searchName,String kpiCode) {
        String url = ApiConfig.baseUrl + "module=userTestOptionService&method=getXySymptoms";
        HttpRequest httpRequest = new HttpRequest(callback);

        RequestParams params = new RequestParams();
        params.putParam("kpiCode", kpiCode);
        // searchName is sent only when it is non-null and non-empty, so an empty search box gives
        // the unfiltered list for kpiCode.
        if (searchName != null && searchName.length() > 0) {
            params.putParam("searchName", searchName);
        }
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 获取检查图片集
     * @param admissionId 入院id
     * @param itemTypeCode 检查类型
     * @param startRow 开始行数
     * @param rows 记录条数
     */
    public static void getCheckImageList(LoadingCallback callback,String admissionId,String itemTypeCode,int startRow,int rows){
        String url = ApiConfig.baseUrl + "module=admissionAssessAppService&method=getCheckImgList";
        RequestParams params = new RequestParams();
        params.putParam("admissionId", admissionId);//admissionId
        // type is always the string "2" for this query, not a caller choice.
        params.putParam("type", "2");
        // Only null is filtered here; an empty itemTypeCode is still sent as "".
        if(itemTypeCode!=null){
            params.putParam("itemTypeCode",itemTypeCode);
        }
        // startRow and rows come from the caller here, unlike the survey queries that fix rows at
        // 20.
        params.putParam("startRow",startRow);
        params.putParam("rows",rows);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 待测试列表
     * @param startRow 开始行数
     */

    public static void getSurveyRecordsByUser(LoadingCallback callback,String staffUserId ,String userId , int startRow, JSONArray surveyTypes)
    {
        // Same operation as getSurveyRecordsByType; this variant filters by userId instead of type
        // and takes startRow directly.
        String url = ApiConfig.baseUrl + "module=surveryService&method=getSurveyRecordByPage";

        RequestParams request = new RequestParams();
        if(!TextUtils.isEmpty(staffUserId))
            request.putParam("staffUserId", staffUserId);
        request.putParam("startRow", startRow);
        request.putParam("rows", 20);
        // userId is always put, even when null or empty, and no type key is sent.
        request.putParam("userId", userId);
        request.putParam("surveyTypes",surveyTypes);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }


    /**
     * 得到聊天的数据
     */
    public static void getUserChatInfo(LoadingCallback callback,String serializedId,String groupId,String staffId){
        String url  = ApiConfig.baseUrl+"module=userServicePoService&method=getUserChatInfo";
        HttpRequest httpRequest = new HttpRequest(callback);

        RequestParams params = new RequestParams();
        // Long.valueOf throws NumberFormatException for a null or non-numeric staffId; the
        // exception happens before post, so no request is sent and the callback is never called.
        params.putParam("staffId",Long.valueOf(staffId));
        params.putParam("userId", serializedId);
        params.putParam("imGroupId", groupId);
        httpRequest.post(url,params.buildRequest());
    }

    /**
     * 添加血脂测量结果
     */
    public static void addXzLipidTestData(LoadingCallback callback,String userId,String testTime,
                                          String inputMode, double tg, double tc, double hdl_c,
                                          double ldl_c) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        request.putParam("kpiCode", "XZ");
        request.putParam("testTime", testTime);
        request.putParam("inputMode", inputMode);

        JSONObject jsonObject = new JSONObject();
        try {
            // Each _SYM key is always sent as an empty string, while the matching value key is
            // added only when it is not -1.
            jsonObject.put("TG_SYM", "");
            // -1 is the marker for "not measured": tg = -1 leaves out TG, so a real reading of
            // exactly -1 cannot be sent.
            if (tg != -1) {
                jsonObject.put("TG", tg);
            }
            jsonObject.put("TC_SYM", "");
            if (tc != -1) {
                jsonObject.put("TC", tc);
            }
            jsonObject.put("HDL_C_SYM", "");
            if (hdl_c != -1) {
                jsonObject.put("HDL_C", hdl_c);
            }
            jsonObject.put("LDL_C_SYM", "");
            if (ldl_c != -1) {
                jsonObject.put("LDL_C", ldl_c);
            }

            // The ratio is added only when both inputs were given, since it needs both values.
            if (tc != -1 && hdl_c != -1) {
                // The cast turns the rounded long into a double before dividing, so the result
                // keeps one decimal; without it the long division would drop the fraction.
                // Example: tc 5.0, hdl_c 1.2 gives 4.1666…, times 10 is 41.666…, Math.round gives
                // 42, divided by 10 gives 4.2.
                jsonObject.put("TC_DIVISION_HDL_C", (double) Math.round(tc / hdl_c * 10) / 10);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole XZ object is sent as one testValue entry next to the plain userId, kpiCode,
        // testTime and inputMode keys.
        request.putParam("testValue", jsonObject);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 数据统计列表
     *
     */
    public static void getUserTestValueRecords(LoadingCallback callback,String month, String userId, String kpiCode, int startRow, int rows)
    {
        // The operation name is spelled getUserTestValueRecoder and must stay exactly as written
        // to match the server.
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestValueRecoder";
        RequestParams request = new RequestParams();
        request.putParam("month", month);
        request.putParam("userId", userId);
        // kpiCode is left out when null or "", which asks for records of every kpi in that month.
        if (kpiCode != null && !kpiCode.equals(""))
            request.putParam("kpiCode", kpiCode);
        request.putParam("startRow", startRow);
        request.putParam("rows", rows);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }


    /**
     * 上传心电的数据
     */
    public static void addEcgTestData(LoadingCallback callback,String userId,String testTime,
                                      String inputMode, EcgResultBean result) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        request.putParam("testTime", testTime);
        request.putParam("inputMode", inputMode);
        request.putParam("kpiCode", "XD");
        // results must hold at least one entry: an empty list makes get(0) throw
        // IndexOutOfBoundsException before any request is built.
        String symptom = result.results.get(0);
        // The results are joined with "|", so ["a", "b", "c"] becomes "a|b|c"; a single entry is
        // sent without any separator.
        for (int i = 1; i < result.results.size(); i++) {
            symptom += "|" + result.results.get(i);
        }
        request.putParam("symptom", symptom);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // The bitmap is wrapped in a one-element JSONArray, so BITMAP is always an array on
            // the server side.
            jsonArray.put(result.bitmap);

            jsonObject.put("BITMAP", jsonArray);
            jsonObject.put("rate", result.rate);
            // The HR field is sent under the key XL_OF_XD, not under its own name.
            jsonObject.put("XL_OF_XD", result.HR);
            jsonObject.put("QRS", result.QRS);
            jsonObject.put("RR", result.RR);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.putParam("testValue", jsonObject);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }



    /**
     * 上传心率的方法
     */
    public static void addXlTestData(LoadingCallback callback,String userId,String testTime,String xlsub, String inputMode){
        String url  =ApiConfig.baseUrl+"module=userTestDataService&method=addUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("userId",userId);
        request.putParam("testTime",testTime);
        request.putParam("inputMode",inputMode);
        // Unlike addXzLipidTestData and addEcgTestData, this upload also sends sourceCode
        // "android".
        request.putParam("kpiCode","XL");
        request.putParam("sourceCode","android");

        JSONObject jsonObject=new JSONObject();
        try {
            // xlsub is put as a string, so the server receives XL_SUB as text, not as a JSON
            // number.
            jsonObject.put("XL_SUB",xlsub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.putParam("testValue",jsonObject);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 上传血脂
     */
    public static void addXzLipidTestDataWithSymptoms(LoadingCallback callback,String userId,
                                                      String testTime, String inputMode,
                                                      String tgSym, double tg,
                                                      String tcSym, double tc,
                                                      String hdlCSym, double hdl_c,
                                                      String ldlCSym, double ldl_c) {
        // Same body as addXzLipidTestData, except that each _SYM key carries the caller's string
        // instead of "".
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        request.putParam("kpiCode", "XZ");
        request.putParam("testTime", testTime);
        request.putParam("inputMode", inputMode);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TG_SYM", tgSym);
            // -1 again marks a value as absent; its _SYM key is still sent.
            if (tg != -1) {
                jsonObject.put("TG", tg);
            }
            jsonObject.put("TC_SYM", tcSym);
            if (tc != -1) {
                jsonObject.put("TC", tc);
            }
            jsonObject.put("HDL_C_SYM", hdlCSym);
            if (hdl_c != -1) {
                jsonObject.put("HDL_C", hdl_c);
            }
            jsonObject.put("LDL_C_SYM", ldlCSym);
            if (ldl_c != -1) {
                jsonObject.put("LDL_C", ldl_c);
            }

            // Same one-decimal ratio as addXzLipidTestData: for example tc 6.0 and hdl_c 1.5 give
            // 4.0.
            if (tc != -1 && hdl_c != -1) {
                jsonObject.put("TC_DIVISION_HDL_C", (double) Math.round(tc / hdl_c * 10) / 10);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.putParam("testValue", jsonObject);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }



    /**
     * 上传呼吸的数据
     */
    public static void addHxTestData(LoadingCallback callback, String userId, String testTime, String hxSub, String userSymptom, String inputMode) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        request.putParam("testTime", testTime);
        request.putParam("kpiCode", "HX");
        JSONObject value = new JSONObject();
        try {
            // hxSub is sent as a string under HX_SUB; on Android, putting a null value removes the
            // key, so a null hxSub leaves testValue empty.
            value.put("HX_SUB", hxSub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.putParam("testValue", value);
        // userSymptom is a top-level key, not part of testValue, and is sent only when non-empty.
        if (!TextUtils.isEmpty(userSymptom))
            request.putParam("userSymptom", userSymptom);

        request.putParam("inputMode", inputMode);
        // Params are all set before buildRequest is called below, so the order of putParam calls
        // above only groups keys for reading.
        request.putParam("sourceCode", "android");//设备来源
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 上传血氧的数据
     */
    public static void addOxyTestData(LoadingCallback callback,String userId, String testTime, String oxySub, String pulsRate, String piVal, String inputMode) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        request.putParam("testTime", testTime);
        request.putParam("kpiCode", "OXY");
        request.putParam("inputMode", inputMode);
        request.putParam("sourceCode","android");
        JSONObject value = new JSONObject();
        try {
            // OXY_SUB and PULSE_RATE are always put as strings; PI_VAL is optional.
            value.put("OXY_SUB", oxySub);
            value.put("PULSE_RATE", pulsRate);// 脉率 （次/分）
            // PI_VAL is left out when null or "", so a missing reading is absent rather than
            // empty.
            if(piVal !=null && !piVal.equals(""))
                value.put("PI_VAL", piVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.putParam("testValue", value);


        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }


    /**
     * 上传脏腑数据
     * @param testTimeId 测试的时机id
     */
    public static void addFlszTestData(LoadingCallback callback, String userId, String testTime, String flszSub, String testTimeId, ArrayList<SymptomBean> symptoms, String inputMode) {

        String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        request.putParam("testTime", testTime);
        request.putParam("kpiCode", "FLSZ");
        request.putParam("inputMode", inputMode);
        request.putParam("sourceCode","android");
        // testTimeId is a top-level key here, next to kpiCode FLSZ, not inside testValue.
        request.putParam("testTimeId",testTimeId);

        // symptomList is always sent: the ids of the given symptoms in list order, or an empty
        // array when the list is null or empty, so the key is never missing.
        if (symptoms != null && symptoms.size() > 0) {
            JSONArray symptomJsons = new JSONArray();
            for (int i = 0; i < symptoms.size(); i++) {
                // Only each SymptomBean's id goes into the array; the other fields of the bean are
                // not sent.
                symptomJsons.put(symptoms.get(i).id);
            }
            request.putParam("symptomList", symptomJsons);
        } else {
            JSONArray symptomJsons = new JSONArray();
            request.putParam("symptomList", symptomJsons);
        }
        JSONObject value = new JSONObject();
        try {
            // flszSub is the only entry of testValue for this kpi.
            value.put("FLSZ_SUB", flszSub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.putParam("testValue", value);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }


    /**
     * 大数据结算前校验
     */
    public static void preProcessXyTestData(LoadingCallback callback,String userId, String taskId, String testTimeId
        , String bodyStatusId, ArrayList<SymptomBean> symptoms, ArrayList<XYItemBean> xyItems, String testEnvId )
    {
        // 大数据校验
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=preProcessXY";
        // The HttpRequest is created first but nothing is sent until post is called at the end,
        // after every param is set.
        HttpRequest httpRequest = new HttpRequest(callback);

        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        // taskId is optional and sent only when it has at least one character.
        if (taskId != null && taskId.length() > 0) {
            request.putParam("taskId", taskId);
        }
        request.putParam("testTimeId", testTimeId);
        request.putParam("bodyStatusId", bodyStatusId);

        // testEnvId is sent only when non-empty; TextUtils.isEmpty covers null and "".
        if(!TextUtils.isEmpty(testEnvId))
        request.putParam("testEnvId", testEnvId);

        // Same rule as addFlszTestData: symptomList is the ordered id array, or an empty array
        // when there are no symptoms.
        if (symptoms != null && symptoms.size() > 0) {
            JSONArray symptomJsons = new JSONArray();
            for (int i = 0; i < symptoms.size(); i++) {
                symptomJsons.put(symptoms.get(i).id);
            }
            request.putParam("symptomList", symptomJsons);
        } else {
            JSONArray symptomJsons = new JSONArray();
            request.putParam("symptomList", symptomJsons);
        }

        JSONArray jsonArray = new JSONArray();
        // xyItems must not be null, since size() is called on it directly; an empty list sends
        // testValue as an empty array.
        for (int i = 0; i <xyItems.size() ; i++) {
            // Each XYItemBean converts itself through toJsonObj, so the item's JSON shape is
            // decided by that bean, not here.
            JSONObject item = xyItems.get(i).toJsonObj();
            jsonArray.put(item);
        }

        // Here testValue is a JSONArray of item objects, unlike the single JSONObject the
        // add…TestData methods send.
        request.putParam("testValue", jsonArray);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 获取 XT 的测试指标
     */
    public static void getUserTestDataKpi(LoadingCallback callback) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestDataKpi";
        RequestParams request = new RequestParams();
        // kpiCode is fixed to XT; this method takes no filter from the caller.
        request.putParam("kpiCode", "XT");
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 上传体温
     */
    public static void addTemTestData(LoadingCallback callback,String testTime, String temSub, String userId, String inputMode) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserTestData";

        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        request.putParam("sourceCode", "android");//设备来源
        // Unlike addTzTestData, testTime is sent exactly as given, so the caller must include the
        // time part.
        request.putParam("testTime", testTime);//测试时间
        request.putParam("inputMode", inputMode);
        request.putParam("kpiCode", "TEM");
        JSONObject jsonObj = new JSONObject();
        try {
            // temSub is sent as a string under TEM_SUB.
            jsonObj.put("TEM_SUB", temSub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.putParam("testValue", jsonObj);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 数据接口
     * @param flag 1 白天 2 晚上
     */
    public static void addNlTestData(LoadingCallback callback,String userId, String testTime, String flag, String nlSub, String inputMode) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        // A time part is appended, so testTime must be date-only, the same as in addTzTestData.
        request.putParam("testTime", testTime + " 00:00:00");
        request.putParam("inputMode", inputMode);
        request.putParam("kpiCode", "NL");
        request.putParam("sourceCode", "android");
        JSONObject value = new JSONObject();
        try {
            // flag "1" puts nlSub under NL_SUB_DAY and "2" under NL_SUB_NIGHT; any other value
            // sends an empty testValue, and a null flag throws NullPointerException before the
            // request is sent.
            if (flag.equals("1")) {
                value.put("NL_SUB_DAY", nlSub);
            } else if (flag.equals("2")) {
                value.put("NL_SUB_NIGHT", nlSub);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.putParam("testValue", value);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }


    /**
     * 添加XT测量结果
     */
    public static void addXtTestData(LoadingCallback callback,String testTime,String key,String value, String inputMode,String userId, String uniqueTestGid) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserTestData";

        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        // uniqueTestGid is sent only when non-null and non-empty.
        if(uniqueTestGid != null && !uniqueTestGid.equals(""))
            request.putParam("uniqueTestGid", uniqueTestGid);
        request.putParam("sourceCode", "android");//设备来源
        request.putParam("testTime", testTime);//测试时间
        request.putParam("inputMode", inputMode);
        request.putParam("kpiCode", "XT");
        JSONObject jsonObj =new JSONObject();
        try {
            // The caller chooses the key, so one XT method serves every XT field; testValue holds
            // exactly one entry.
            jsonObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.putParam("testValue", jsonObj);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 获取全部测试环境列表
     */
    public static void getAllTestEnv(LoadingCallback callback) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getAllTestEnv";
        HttpRequest httpRequest = new HttpRequest(callback);
        // Posts a fresh RequestParams with no added keys, the same as getXyBodyStatus.
        httpRequest.post(url, new RequestParams().buildRequest());
    }


    /**
     * 针对管理肺疾病的日志
     */
    public static void getAsthmaDiary(LoadingCallback callback, String userId) {
        String url = ApiConfig.baseUrl + "module=userChartService&method=getAsthmaDiary";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }



    /**
     *获取用户的检验检查数据数据列表
     */
    public static void getUserArchivesTest(LoadingCallback callback,String userId,String type)
    {
        String url = ApiConfig.baseUrl + "module=healthPlan2Service&method=getUserArchivesTest";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        // type is passed through unchanged, even when null.
        request.putParam("type",type);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }




    /**
     * Requests the pie data for userId between beginDate and endDate; both dates are sent as given
     * without checks.
     */
    public static void getBloodSugarPieData(LoadingCallback callback,String userId, String beginDate, String endDate) {
        String url = ApiConfig.baseUrl + "module=bloodSugarCurvesService&method=getBloodSugarPieData";
        HttpRequest httpRequest = new HttpRequest(callback);
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("beginDate", beginDate);
        params.putParam("endDate", endDate);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 获取扩展记录标题
     */
    public static void getExtRecordTitle(LoadingCallback callback,String userId){
        String url = ApiConfig.baseUrl + "module=userChartService&method=getExtRecordTitle";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 获取历史列表
     */
    public static void getJbHistoryList(LoadingCallback callback, String userId, String admissionId)
    {
        String url = ApiConfig.baseUrl + "module=admissionAssessAppService&method=getJbHistoryList";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        // admissionId is left out only when null; an empty string is still sent.
        if(admissionId != null)
            request.putParam("admissionId", admissionId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 体征环境与时机
     */
    public static void getXyTestTimes(LoadingCallback callback,String kpiCode) {
        String url = ApiConfig.baseUrl + "module=userTestOptionService&method=getXyTestTimes";
        HttpRequest httpRequest = new HttpRequest(callback);

        RequestParams request = new RequestParams();
        // kpiCode is required here and sent even when null or empty.
        request.putParam("kpiCode",kpiCode);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 分页获取用户评估
     */
    public static void getUserAssessmentByPage(LoadingCallback callback, String userId,String month) {

        String url = ApiConfig.baseUrl + "module=archivesAssessmentService&method=getUserAssessmentByPage";
        RequestParams request = new RequestParams();
        request.putParam("userId", userId);
        // month is sent as given; no paging keys are set despite the operation name.
        request.putParam("month", month);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 大数据的数据显示详情
     */
    public static void getTestDataById(LoadingCallback callback,String testDataId) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestData";

        RequestParams request = new RequestParams();
        // The single testDataId key selects the record to load.
        request.putParam("testDataId", testDataId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }





    /**
     * 获取ImGroup
     */
    public static void getUserTeamImGroupId(LoadingCallback callback,String userId,String teamId){
        String url = ApiConfig.baseUrl+"module=userService&method=getUserTeamImGroupId";

        HttpRequest httpRequest  = new HttpRequest(callback);
        RequestParams request = new RequestParams();
        // Both userId and teamId are always sent.
        request.putParam("userId",userId);
        request.putParam("teamId",teamId);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 获取检查类型
     */
    public static void getCheckItemType(LoadingCallback callback,String admissionId){
        String url  = ApiConfig.baseUrl+"module=admissionAssessAppService&method=getCheckItemType";
        RequestParams params=new RequestParams();
        params.putParam("admissionId",admissionId);
        HttpRequest httpRequest= new HttpRequest(callback);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 一个测试类型内所测的日期
     */
    public static void getValueRecoderMonth(LoadingCallback callback,String userId, String kpiCode){
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getValueRecoderMonth";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        // kpiCode is optional and left out when null or "", the same rule as
        // getUserTestValueRecords.
        if (kpiCode != null && !kpiCode.equals(""))
            params.putParam("kpiCode", kpiCode);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 获取最近用药
     */
    public static void getRecentDrug(LoadingCallback callback, String admissionId){
        String url = ApiConfig.baseUrl+"module=admissionAssessAppService&method=getRecentDrug";
        RequestParams request=new RequestParams();
        request.putParam("admissionId",admissionId);
        HttpRequest httpRequest=new HttpRequest(callback);
        httpRequest.post(url,request.buildRequest());
    }

    public static void getUserHealthHistorys(LoadingCallback callback,String userId,String searchDate) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.baseUrl + "module=healthService&method=getUserHealthHistorys";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        // searchDate is sent under the key "type", not under a date key.
        params.putParam("type", searchDate);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 获取 今日体征 的基本数据
     *  @param admissionId 入院id
     */
    public static void getAdmissionAssessSummary(LoadingCallback callback,String admissionId){
        String url = ApiConfig.baseUrl + "module=admissionAssessAppService&method=getAdmissionAssessSummary";
        RequestParams params = new RequestParams();
        params.putParam("admissionId", admissionId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, params.buildRequest());
    }


    public static void checkWeightService(LoadingCallback callback, String userId, String scode)
    {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.baseUrl + "module=userWeightTestService&method=checkService";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        // scode is always sent, even when null.
        params.putParam("scode", scode);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 获取 今日体征 的日期列表
     */
    public static void getAdmissionAssessDateList(LoadingCallback callback,String userId){
        String url = ApiConfig.baseUrl + "module=admissionAssessAppService&method=getAdmissionAssessDateList";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 更新用户的呼吸数据
     */
    public static void updateUserBreath(LoadingCallback callback,String testDataId, String symptom){
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=updateUserBreath";
        RequestParams request = new RequestParams();
        request.putParam("testDataId", testDataId);
        // symptom is left out only when null; an empty string is sent and reaches the server as
        // "".
        if(symptom != null){
            request.putParam("symptom", symptom);
        }
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 得到健康描述
     */
    public static void getUserHealtySummary(LoadingCallback callback, String assessmentReportId)
    {
        String url = ApiConfig.baseUrl + "module=archiveTemplateService&method=getUserHealtySummary";
        RequestParams params = new RequestParams();
        // assessmentReportId is the only key; the operation name is spelled getUserHealtySummary
        // and must stay as written.
        params.putParam("assessmentReportId", assessmentReportId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 找到血糖的表
     */
    public static void findBloodSugarTable(LoadingCallback callback,String userId,String startDate) {
        String url = ApiConfig.baseUrl + "module=bloodSugarService&method=findBloodSugarTable";
        HttpRequest httpRequest = new HttpRequest(callback);
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        // Only a start date is sent; the server decides the range from it.
        params.putParam("startDate", startDate);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 获取用户评估的月份
     */
    public static void getUserAssessmentMonth(LoadingCallback callback,String userId){
        String url = ApiConfig.baseUrl + "module=archivesAssessmentService&method=getUserAssessmentMonth";
        RequestParams params = new RequestParams();
        params.putParam("userId",userId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * 通过userid获取团队信息
     */
    public static void getUserServiceTeamByUserId(LoadingCallback callback,String userId){
        String url = ApiConfig.baseUrl+"module=orgTeamService&method=getUserServiceTeamByUserId";
        HttpRequest httpRequest = new HttpRequest(callback);
        RequestParams params = new RequestParams();
        // userId is the only key for the team lookup.
        params.putParam("userId",userId);
        httpRequest.post(url, params.buildRequest());
    }

    /**
     * Builds the same getUserTestData request as getTestDataById, with testDataId as the only key.
     */
    public static void getTestDataDetail(LoadingCallback callback, String testDataId) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestData";

        RequestParams request = new RequestParams();
        request.putParam("testDataId", testDataId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * Same request as getTestDataDetail: getUserTestData with testDataId.
     */
    public static void getTestDataSummary(LoadingCallback callback, String testDataId) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("testDataId", testDataId);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * Same request as getTestDataDetail; callers differ only in which callback receives the
     * result.
     */
    public static void getTestDataRecord(LoadingCallback callback, String testDataId) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("testDataId", testDataId);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * Same getUserTestData request keyed by testDataId.
     */
    public static void getTestDataEntry(LoadingCallback callback, String testDataId) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestData";
        RequestParams request = new RequestParams();
        request.putParam("testDataId", testDataId);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }


    /**
     * Same getUserTestData request keyed by testDataId.
     */
    public static void getTestDataInfo(LoadingCallback callback, String testDataId) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestData";

        RequestParams request = new RequestParams();
        request.putParam("testDataId", testDataId);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * Same request as getTestDataById; the HttpRequest is created before the params, which does
     * not change what is sent, because post runs last.
     */
    public static void getTestDataWithBuilder(LoadingCallback callback, String testDataId) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestData";

        RequestParams request = new RequestParams();
        request.putParam("testDataId", testDataId);
        httpRequest.post(url, request.buildRequest());
    }

    public static void getTestDataOptional(LoadingCallback callback, String testDataId) {
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestData";

        RequestParams request = new RequestParams();
        // Unlike its siblings, a null testDataId is left out instead of being put, so the request
        // then carries no record id.
        if (testDataId != null) request.putParam("testDataId", testDataId);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * 体格检查的部分数据
     *  @param admissionId admissionId
     */
    public static void getPhysicalCheckData(LoadingCallback callback,String admissionId){
        String url  = ApiConfig.baseUrl + "module=admissionAssessAppService&method=getPhysicalCheckData";
        HttpRequest httpRequest  =new HttpRequest(callback);
        RequestParams params = new RequestParams();
        // admissionId is the only key for the physical-check data.
        params.putParam("admissionId",admissionId);
        httpRequest.post(url, params.buildRequest());
    }

    public static void getCheckDetail(LoadingCallback callback,String checkId){
        String url = ApiConfig.baseUrl +"module=admissionAssessAppService&method=getCheckDetail";
        RequestParams params = new RequestParams();
        // checkId selects which check's detail the server returns.
        params.putParam("checkId",checkId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url,params.buildRequest());
    }

    /**
     * 脏腑详情
     */
    public static void getTodayFlsz(LoadingCallback callback,String userId,String testDataId){
        String url = ApiConfig.baseUrl + "module=userTestDataService&method=getTodayFlsz";
        RequestParams request = new RequestParams();
        // Both userId and testDataId are always sent for the FLSZ detail.
        request.putParam("userId", userId);
        request.putParam("testDataId", testDataId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.post(url, request.buildRequest());
    }

    /**
     * Same keys as getBloodSugarPieData; only the operation name differs, so both calls can share
     * the same date range.
     */
    public static void getBloodSugarBarData(LoadingCallback callback,String userId, String beginDate,String endDate) {
        String url = ApiConfig.baseUrl + "module=bloodSugarCurvesService&method=getBloodSugarBarData";
        HttpRequest httpRequest = new HttpRequest(callback);
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("beginDate", beginDate);
        params.putParam("endDate", endDate);
        httpRequest.post(url, params.buildRequest());
    }
}
