/*
 * Wraps server calls as static methods that share no state. Each sending method joins
 * ApiConfig.baseUrl with a module and method query pair, copies its arguments into a fresh
 * RequestParams under the server's key names, and sends the built body through a new HttpRequest
 * bound to the caller's LoadingCallback. The sending methods return nothing, so replies reach the
 * caller only through that callback. Many methods leave optional values out when they are empty,
 * and most lists are copied into JSONArray values before being put. Several paging methods fix the
 * page size themselves. hasWdCount is the one helper that reads a reply string instead of sending
 * a request.
 */
package com.lorletor.doctor.common.api;

import android.text.TextUtils;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.appoint.bean.Appoint;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;
import com.lorletor.doctor.model.CareUser;
import com.lorletor.doctor.tool.model.ShareNodesVo;
import com.ixrelor.imkit.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description： 网络请求处理类
 */
public class DoctorServiceRequests {

    /**
     * 获取精品课堂列表
     * @param loadingCallback
     * @param startRow
     * @param pageSize
     */
    public static void getFineClassList(LoadingCallback loadingCallback, int startRow,int pageSize) {
        // pageSize is sent under the key rows, the paging name every list method here uses.
        String apiUrl = ApiConfig.baseUrl + "module=mcClassService&method=findFineClassList";
        HttpRequest request = new HttpRequest(loadingCallback);

        RequestParams params = new RequestParams();
        params.putParam("startRow", startRow);
        params.putParam("rows", pageSize);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取用户账单记录
     *
     * @param loadingCallback
     * @param type
     * @param recordIds
     * @param startRow
     * @param time
     */
    public static void getMyBillByPage(LoadingCallback loadingCallback, int type, JSONArray recordIds, int startRow, String time) {
        String apiUrl = ApiConfig.baseUrl + "module=orderService&method=getMyBillByPage";
        RequestParams params = new RequestParams();
        params.putParam("type", type);
        params.putParam("recordIds", recordIds);
        params.putParam("startRow", startRow);
        // The page size is fixed at 20 whatever the caller wants, so only the starting row can be
        // chosen through this method.
        params.putParam("rows", 20);
        params.putParam("time", time);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取某年某月账单金额
     *
     * @param loadingCallback
     * @param type
     * @param recordIds
     * @param time
     */
    public static void getMyBillSumPrice(LoadingCallback loadingCallback, int type, JSONArray recordIds, String time) {
        // Sends the same type, time and recordIds fields as getMyBillByPage but no paging fields,
        // so both can be called with matching filters for a list and its total.
        String apiUrl = ApiConfig.baseUrl + "module=orderService&method=getMyBillSumPrice";
        RequestParams params = new RequestParams();
        params.putParam("type", type);
        params.putParam("time", time);
        params.putParam("recordIds", recordIds);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 员工处理用户反馈的预约请求接口
     *
     * @param loadingCallback
     * @param bean
     * @param staffId
     * @param status          预约请求处理状态
     * @param content         预约处理建议
     */
    public static void doUserAppoint(LoadingCallback loadingCallback, Appoint bean, String staffId, String content, String status) {
        // The signature takes content before status, while the Javadoc lists status first, so
        // swapping them at a call site sends the advice text as the status. bean must not be null,
        // because its fields are read directly.
        String apiUrl = ApiConfig.baseUrl + "module=appointService&method=doUserAppoint";
        RequestParams params = new RequestParams();
        params.putParam("appointId", bean.appointId); // 预约记录号
        params.putParam("doUserId", staffId); // 操作预约的用户号
        params.putParam("status", status); // 预约请求处理状态
        // doWay is always the fixed value "4"; callers cannot choose another.
        params.putParam("doWay", "4");
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank advice, time or
        // address is left out of the body rather than sent empty.
        if (!TextUtils.isEmpty(content)) {
            params.putParam("content", content);
        }
        if (!TextUtils.isEmpty(bean.appointTime)) {
            // The bean's appointTime field is sent under the key appointDate.
            params.putParam("appointDate", bean.appointTime);
        }
        if(!TextUtils.isEmpty(bean.appointAddr)) {
        	params.putParam("appointAddr", bean.appointAddr);
        }
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取具体用户提醒信息
     *
     * @param loadingCallback
     * @param testResultId    提醒的唯一键
     */
    public static void getWarningDetail(LoadingCallback loadingCallback, String testResultId) {
        String apiUrl = ApiConfig.baseUrl + "module=dealWarningService&method=getWarningDet";
        RequestParams params = new RequestParams();
        // The key is spelled testResulId, the same spelling doWarning uses, so keep the two in
        // step if it ever changes.
        params.putParam("testResulId", testResultId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取某个用户warning信息
     *
     * @param loadingCallback
     * @param staffId
     * @param startIndex
     */
    public static void getUserTestDataAlert(LoadingCallback loadingCallback, String staffId, int startIndex) {
        String apiUrl = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestDataAlert";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        // startIndex and the fixed page size of 20 are sent as strings, while most other paging
        // methods put ints; a startIndex of 40 goes out as "40".
        params.putParam("startRow", startIndex + "");
        params.putParam("rows", "20");
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 根据staffId，doStatus获取预警列表接口
     *
     * @param loadingCallback
     * @param staffId
     * @param startRow
     * @param status
     */
    public static void getUserTestDataAlertByStatus(LoadingCallback loadingCallback, String staffId, int startRow, int status) {
        // Uses the same getUserTestDataAlert endpoint as the method above, with paging sent the
        // same way as strings and 20 rows, and adds only the integer doStatus filter.
        String apiUrl = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestDataAlert";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        params.putParam("startRow", startRow + "");
        params.putParam("rows", "20");
        params.putParam("doStatus", status);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取医嘱列表，typeCode不为空时按类型查询，否则按userId查询
     */
    public static void getNotesPage(LoadingCallback loadingCallback, String userId, int startRow, int rows, String typeCode) {
        RequestParams params = new RequestParams();
        String apiUrl;
        // A non-null, non-empty typeCode selects the tag-type query, and userId is then not sent
        // at all; otherwise the per-user query is used with userId. For example typeCode "" falls
        // to the userId branch, while "A" sends only typeCode.
        if(typeCode != null && !typeCode.equals("")){
            apiUrl = ApiConfig.baseUrl + "module=notesService&method=getMcNotesByTagTypeCode";
            params.putParam("typeCode", typeCode);
        }else{
            apiUrl = ApiConfig.baseUrl + "module=notesService&method=getUserHealthMcNotes";
            params.putParam("userId", userId);
        }
        // Paging is added after the branch, so both queries receive the same startRow and rows.
        params.putParam("startRow", startRow);
        params.putParam("rows", rows);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 添加用户饮食记录
     * @param loadingCallback
     * @param userId
     * @param dietType
     * @param dietDesc
     * @param msgId
     * @param sessionId
     * @param imageRoute
     * @param date
     */
    public static void addUserDietRecord(LoadingCallback loadingCallback, String userId, int dietType, String dietDesc,
                                         long msgId, String sessionId, String imageRoute, String date) {
        // Several arguments are renamed on the way out: imageRoute goes as imageUrl and sessionId
        // as sessionName. No field is optional here; each is put whatever its value.
        String apiUrl = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=addUserDietRecord4IM";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("imageUrl", imageRoute);
        params.putParam("sessionName", sessionId);
        params.putParam("msgId", msgId);
        params.putParam("dietType", dietType);
        params.putParam("dietDesc", dietDesc);
        params.putParam("date", date);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 历史关怀
     *
     * @param loadingCallback
     * @param staffId
     * @param endTime
     * @param rows
     */
    public static void getHistoryCare(LoadingCallback loadingCallback, String staffId, long endTime, Integer rows) {
        String apiUrl = ApiConfig.baseUrl + "module=user2Service&method=getHistoryCare";
        RequestParams params = new RequestParams();
        // userId is always given a null value, so this method cannot narrow the history to one
        // user. How a null is encoded is up to RequestParams.
        params.putParam("userId", null);
        params.putParam("staffId", staffId);
        // endTime is a long passed straight through. rows is a boxed Integer, so a null rows
        // reaches putParam as null.
        params.putParam("endTime", endTime);
        params.putParam("rows", rows);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 检测用户某条讲堂是否已经收藏
     *
     * @param loadingCallback
     * @param userId
     * @param classId
     */
    public static void checkUserClassHasCollect(LoadingCallback loadingCallback, String userId, String classId) {
        String apiUrl = ApiConfig.baseUrl + "module=mcClassService&method=checkUserClassHasCollect";
        HttpRequest request = new HttpRequest(loadingCallback);
        RequestParams params = new RequestParams();
        // The userId and classId pair is also what addCollect and cancelCollect send, so the three
        // methods name a collection entry the same way.
        params.putParam("userId", userId);
        params.putParam("classId", classId);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 根据classTypeId查询课程列表
     *
     * @param loadingCallback
     * @param classProgramTypeId
     * @param userId
     * @param startRow
     * @param rows
     */
    public static void findClassListByTypeId(LoadingCallback loadingCallback, String classProgramTypeId, String userId, int startRow, int rows) {
        // Unlike getMailListPage or getOrderServiceRecord, the caller supplies rows here, so the
        // page size is whatever the screen asks for.
        String apiUrl = ApiConfig.baseUrl + "module=mcClassService&method=findClassListByTypeId";
        HttpRequest request = new HttpRequest(loadingCallback);
        RequestParams params = new RequestParams();
        params.putParam("classProgramTypeId", classProgramTypeId);
        params.putParam("userId", userId);
        params.putParam("startRow", startRow);
        params.putParam("rows", rows);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 不依赖用户回复而发送回执
     *
     * @param loadingCallback
     * @param adminUserId
     * @param userId
     * @param body
     */
    public static void sendMsgWithUserId(LoadingCallback loadingCallback, String adminUserId, String userId, String body) {
        String apiUrl = ApiConfig.baseUrl + "module=receiptMsgService&method=sendMsgWithUserId";
        RequestParams params = new RequestParams();
        // adminUserId becomes fromId and userId becomes toId. body is sent as textContent with no
        // empty check.
        params.putParam("fromId", adminUserId);
        params.putParam("toId", userId);
        params.putParam("textContent", body);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 查询通讯录
     *
     * @param loadingCallback
     * @param orgId
     * @param staffName       姓名查询
     * @param depId           查询科室Id
     * @param startRow
     */
    public static void getMailListPage(LoadingCallback loadingCallback, String orgId, String staffName, String depId, int startRow) {
        String apiUrl = ApiConfig.baseUrl + "module=staffService&method=getMailListPage";
        RequestParams params = new RequestParams();
        params.putParam("orgId", orgId);
        // staffName and depId are optional filters, and each is dropped when null or empty.
        // Passing neither leaves orgId and paging, fixed at 20 rows, as the only fields.
        if (!TextUtils.isEmpty(staffName)) {
            params.putParam("staffName", staffName);
        }
        if (!TextUtils.isEmpty(depId)) {
            params.putParam("depId", depId);
        }
        params.putParam("startRow", startRow);
        params.putParam("rows", 20);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 添加用户病情记录
     *
     * @param loadingCallback
     * @param userId
     * @param imageUrl
     * @param sessionId
     * @param msgId
     * @param type
     */
    public static void addUserIllness(LoadingCallback loadingCallback, String userId, String imageUrl, String sessionId, long msgId, String type) {
        String apiUrl = ApiConfig.baseUrl + "module=userIllnessService&method=addUserIllness";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("imageUrl", imageUrl);
        // type is sent as illnessCode and sessionId as sessionName, the same key addUserDietRecord
        // and saveCollection use for the chat session.
        params.putParam("sessionName", sessionId);
        params.putParam("msgId", msgId);
        params.putParam("illnessCode", type);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 修改日程参数
     *
     * @param loadingCallback
     * @param scheduleId
     * @param desc
     * @param content
     * @param time
     */
    public static void updateUserScheduleParams(LoadingCallback loadingCallback, String scheduleId, String desc, String content, String time) {
        String apiUrl = ApiConfig.baseUrl + "module=userScheduleService&method=updateUserScheduleParams";
        RequestParams params = new RequestParams();
        // desc, content and time map to scheduleTitle, scheduleCon and beginTime, the same keys
        // addUserScheduleParams uses. This call is keyed by scheduleId instead of userId.
        params.putParam("scheduleId", scheduleId);
        params.putParam("scheduleTitle", desc);
        params.putParam("scheduleCon", content);
        params.putParam("beginTime", time);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 处理用户的预警
     *
     * @param loadingCallback
     * @param staffId
     * @param kpiCode
     * @param testResultId
     * @param userId
     * @param dealType        处理方式，0-4对应不同的type编码
     * @param remark
     */
    public static void doWarning(LoadingCallback loadingCallback, String staffId, String kpiCode, String testResultId,
                                 String userId, int dealType, String remark) {
        String apiUrl = ApiConfig.baseUrl + "module=dealWarningService&method=doWarning";
        RequestParams params = new RequestParams();
        // dealType picks the type code: each of 0 to 4 maps to one fixed code, for example 2 sends
        // "JXJC". Any other value adds no type field at all, and the request is still sent.
        switch (dealType) {
            case 0:
                params.putParam("type", "TZYJZ");
                break;
            case 1:
                params.putParam("type", "TZYY");
                break;
            case 2:
                params.putParam("type", "JXJC");
                break;
            case 3:
                params.putParam("type", "TZFZ");
                break;
            case 4:
                params.putParam("type", "QTFS");
                break;
            default:
                break;
        }
        // The staff id goes as staffUserId here, not staffId.
        params.putParam("staffUserId", staffId);
        params.putParam("userId", userId);
        params.putParam("kpiCode", kpiCode);
        // testResulId uses the same key spelling as getWarningDetail.
        params.putParam("testResulId", testResultId);
        // Only a null remark is skipped. An empty string is still sent as opinion, unlike the
        // TextUtils checks used elsewhere.
        if (remark != null) {
            params.putParam("opinion", remark);
        }
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 查询员工的已预约列表
     *
     * @param loadingCallback
     * @param staffId
     * @param staffRole
     * @param status          查询状态
     * @param startRow
     * @param rows
     */
    public static void getStaffUserAppoint(LoadingCallback loadingCallback, String staffId, String staffRole, ArrayList<String> status, int startRow, int rows) {
        String apiUrl = ApiConfig.baseUrl + "module=appointService&method=getStaffUserAppoint";
        HttpRequest request = new HttpRequest(loadingCallback);
        RequestParams params = new RequestParams();
        // staffRole and staffId are each optional and are left out when null or empty.
        if (!TextUtils.isEmpty(staffRole)) {
            params.putParam("staffRole", staffRole);
        }
        if (!TextUtils.isEmpty(staffId)) {
            params.putParam("staffId", staffId);
        }
        // The status list is copied element by element into a JSONArray, and a null or empty list
        // omits statusList entirely. For example ["1", "2"] is sent as statusList ["1","2"].
        if(status!=null&&status.size()>0) {
        	JSONArray jsonArray = new JSONArray();
        	for(int i = 0;i<status.size();i++) {
        		jsonArray.put(status.get(i));
        	}
        	params.putParam("statusList", jsonArray);
        }
        // Paging is always sent, even when both optional filters were dropped.
        params.putParam("startRow", startRow);
        params.putParam("rows", rows);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 根据userId查询消息数目
     *
     * @param loadingCallback
     * @param userId
     * @param type            消息类型编码列表
     */
    public static void getMsgByPageCount(LoadingCallback loadingCallback, String userId, JSONArray type) {
        String apiUrl = ApiConfig.baseUrl + "module=userService&method=getMsgByPageCount";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        // The caller builds the type array, and it is put as msgTypeCode with no copy or check.
        params.putParam("msgTypeCode", type);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 转发医嘱给团队下的用户
     *
     * @param loadingCallback
     * @param vos
     * @param notesId
     */
    public static void shareMcNotes(LoadingCallback loadingCallback, List<ShareNodesVo> vos, String notesId) {
        String apiUrl = ApiConfig.baseUrl + "module=notesService&method=shareMcNotes";
        RequestParams params = new RequestParams();
        // The sender id comes from the IMUtil singleton rather than from an argument, so the value
        // sent depends on IMUtil's state at call time.
        params.putParam("userId", IMUtil.getInstance().getUid());
        params.putParam("notesId", notesId);
        // Each ShareNodesVo becomes one {teamId, userId} object in teamUsers. A null or empty list
        // omits teamUsers, but the request is still sent. If JSONObject.put throws, the catch only
        // prints the trace, and no HttpRequest is created or sent from here.
        try {
            if (vos != null && vos.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < vos.size(); i++) {
                    JSONObject object = new JSONObject();
                    ShareNodesVo vo = vos.get(i);
                    object.put("teamId", vo.getTeamId());
                    object.put("userId", vo.getUserId());
                    jsonArray.put(object);
                }
                params.putParam("teamUsers", jsonArray);
            }
            HttpRequest request = new HttpRequest(loadingCallback);
            request.send(apiUrl, params.buildRequest());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量给多个用户发送关怀
     *
     * @param loadingCallback
     * @param users
     * @param teams
     * @param staffId         医生登录用户编号
     * @param wordsCont       文本内容
     * @param soundCont       语音内容
     * @param soundLength     语音时长，随语音内容一起发送
     * @param pics            图片列表
     * @param classId         讲堂编号
     */
    public static void batchSendUserCare(LoadingCallback loadingCallback, List<CareUser> users, List<CareUser> teams, String staffId,
                                         String wordsCont, String soundCont, String soundLength, List<String> pics, String classId) {
        // Each of the four content kinds is optional and independent, so one call can carry text,
        // voice, images and a class together, or any subset of them.
        String apiUrl = ApiConfig.baseUrl + "module=user2Service&method=batchSendUserCare";
        RequestParams params = new RequestParams();
        // Users and teams are each turned into arrays of their userId field, so a team entry's id
        // is also read from CareUser.userId. A null or empty list drops that key.
        if (users != null && users.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (CareUser user : users) {
                jsonArray.put(user.userId);
            }
            params.putParam("userIds", jsonArray);
        }
        if (teams != null && teams.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (CareUser team : teams) {
                jsonArray.put(team.userId);
            }
            params.putParam("teamIds", jsonArray);
        }
        // doctorUserId is always sent, even when every content field was left out.
        params.putParam("doctorUserId", staffId);
        if (!TextUtils.isEmpty(wordsCont)) {//文本
            params.putParam("wordsCont", wordsCont);
        }
        // soundLength is sent only together with soundCont, so a length given without voice
        // content is dropped.
        if (!TextUtils.isEmpty(soundCont)) {//声音
            params.putParam("soundCont", soundCont);
            params.putParam("soundLength", soundLength);
        }
        // Pictures are copied into imgList in list order.
        if (pics != null && pics.size() > 0) {//图片
            JSONArray jsonArray = new JSONArray();
            for (String pic : pics) {
                jsonArray.put(pic);
            }
            params.putParam("imgList", jsonArray);
        }
        if (!TextUtils.isEmpty(classId)) {//讲堂
            params.putParam("classId", classId);
        }

        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 推送调查给多个用户
     *
     * @param loadingCallback
     * @param userIds
     * @param moudleIds
     * @param staffId
     */
    public static void pushSurveys(LoadingCallback loadingCallback, JSONArray userIds, JSONArray moudleIds, String staffId) {
        String apiUrl = ApiConfig.baseUrl + "module=surveryService&method=pushSurveys";
        RequestParams params = new RequestParams();
        // Both arrays are put as the caller built them, with no empty check, and staffId is sent
        // as staffUserId.
        params.putParam("staffUserId", staffId);
        params.putParam("userIds", userIds);
        params.putParam("moudleIds", moudleIds);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 解析是否有未读图文数目
     *
     * @param data
     * @return true :有未读信息
     * false:没有未读
     */
    public static boolean hasWdCount(String data) {
        boolean hasWdcount = false;
        // A null string skips parsing and yields false.
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                jsonObject.optString("count");
                // optString returns "" when wdcount is missing and turns a number into text, so
                // {"wdcount":3} and {"wdcount":"3"} both give "3" and return true. A missing value
                // or "0" returns false.
                String wdcount = jsonObject.optString("wdcount");
                if (!TextUtils.isEmpty(wdcount) && Integer.parseInt(wdcount) > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasWdcount;
    }

    /**
     * 获取讲堂分类列表
     *
     * @param loadingCallback
     * @param isDoctorType    是否查医生端分类
     */
    public static void findClassTypeList(LoadingCallback loadingCallback, String isDoctorType) {
        String apiUrl = ApiConfig.baseUrl + "module=mcClassService&method=findClassTypeList";
        HttpRequest request = new HttpRequest(loadingCallback);
        RequestParams params = new RequestParams();
        // isDoctorType is a String passed straight through; its value is not checked here.
        params.putParam("isDoctorType", isDoctorType);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取服务记录
     *
     * @param loadingCallback
     * @param staffId
     * @param startIndex
     */
    public static void getOrderServiceRecord(LoadingCallback loadingCallback, String staffId, int startIndex) {
        // startIndex is sent as startRow, and the page size is fixed at 20. Unlike
        // getUserTestDataAlert, both go out as ints.
        String apiUrl = ApiConfig.baseUrl + "module=userServicePoService&method=getOrderServiceRecord";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        params.putParam("startRow", startIndex);
        params.putParam("rows", 20);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 查询日程信息列表
     *
     * @param loadingCallback
     * @param userId
     * @param state           状态，为-1时不传
     * @param startRow
     */
    public static void getUserSchedules(LoadingCallback loadingCallback, String userId, int state, int startRow) {
        String apiUrl = ApiConfig.baseUrl + "module=userScheduleService&method=getUserSchedules";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("startRow", startRow);
        // -1 is the no-filter sentinel: only that value omits type. 0 and every other int,
        // including other negatives, is sent, so for example state 1 adds type 1.
        if (state != -1) {
            params.putParam("type", state);
        }
        // rows is fixed at 20.
        params.putParam("rows", 20);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 取消讲堂收藏
     *
     * @param loadingCallback
     * @param userId
     * @param classId
     */
    public static void cancelCollect(LoadingCallback loadingCallback, String userId, String classId) {
        // Sends the same userId and classId pair as addCollect; the two differ only in the method
        // name.
        String apiUrl = ApiConfig.baseUrl + "module=mcClassService&method=cancelCollect";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("classId", classId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    public static void addMsg(LoadingCallback loadingCallback, String userId, String msgType, String msg) {
        // All three values are put without checks. msgType is a single String here, while
        // getMsgByPageCount takes its types as a JSONArray.
        String apiUrl = ApiConfig.baseUrl + "module=userService&method=addMsg";
        HttpRequest request = new HttpRequest(loadingCallback);
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("msgType", msgType);
        params.putParam("msg", msg);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 新增日程参数
     *
     * @param loadingCallback
     * @param desc
     * @param content
     * @param time
     */
    public static void addUserScheduleParams(LoadingCallback loadingCallback, String userId, String desc, String content, String time) {
        // Differs from updateUserScheduleParams only by sending userId where that method sends
        // scheduleId. The Javadoc omits userId, but it is the first field put.
        String apiUrl = ApiConfig.baseUrl + "module=userScheduleService&method=addUserScheduleParams";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("scheduleTitle", desc);
        params.putParam("scheduleCon", content);
        params.putParam("beginTime", time);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 转发医嘱给医生用户群
     *
     * @param loadingCallback
     * @param vos
     * @param notesId
     */
    public static void shareNotice2DoctorUserGroup(LoadingCallback loadingCallback, List<ShareNodesVo> vos, String notesId) {
        // Same teamUsers body, sender id and JSONException handling as shareMcNotes; only the
        // server method differs.
        String apiUrl = ApiConfig.baseUrl + "module=notesService&method=shareNotice2DoctorUserGroup";
        RequestParams params = new RequestParams();
        params.putParam("userId", IMUtil.getInstance().getUid());
        params.putParam("notesId", notesId);
        try {
            if (vos != null && vos.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < vos.size(); i++) {
                    JSONObject object = new JSONObject();
                    ShareNodesVo vo = vos.get(i);
                    object.put("teamId", vo.getTeamId());
                    object.put("userId", vo.getUserId());
                    jsonArray.put(object);
                }
                params.putParam("teamUsers", jsonArray);
            }
            HttpRequest request = new HttpRequest(loadingCallback);
            request.send(apiUrl, params.buildRequest());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本周服务用户列表
     *
     * @param loadingCallback
     * @param staffId
     */
    public static void getPatientListThisWeek(LoadingCallback loadingCallback, String staffId) {
        String apiUrl = ApiConfig.baseUrl + "module=workBenchPatientService&method=getPatientListThisWeek";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        // Paging is fixed at offset 0 and 1000 rows, so one call requests up to 1000 rows and
        // callers have no way to ask for rows past that.
        params.putParam("startRow", 0);
        params.putParam("rows", 1000);//固定取1000条
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 关键字搜索讲堂列表
     *
     * @param loadingCallback
     * @param keyword         搜索关键字
     * @param startRow
     * @param rows
     */
    public static void findClassListByKeyword(LoadingCallback loadingCallback, String keyword, int startRow, int rows) {
        String apiUrl = ApiConfig.baseUrl + "module=mcClassService&method=findClassListByKeyword";
        HttpRequest request = new HttpRequest(loadingCallback);
        RequestParams params = new RequestParams();
        // keyword is sent without trimming or an empty check, so a blank keyword still produces a
        // request.
        params.putParam("keyword", keyword);
        params.putParam("startRow", startRow);
        params.putParam("rows", rows);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 分享讲堂给用户群
     *
     * @param loadingCallback
     * @param vos
     * @param classId
     */
    public static void shareMcClass(LoadingCallback loadingCallback, List<ShareNodesVo> vos, String classId) {
        // Builds teamUsers and handles JSONException the same way as shareMcNotes, but the shared
        // item is a class, sent as classId instead of notesId.
        String apiUrl = ApiConfig.baseUrl + "module=mcClassService&method=shareMcClass";
        RequestParams params = new RequestParams();
        params.putParam("userId", IMUtil.getInstance().getUid());
        params.putParam("classId", classId);
        try {
            if (vos != null && vos.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < vos.size(); i++) {
                    JSONObject object = new JSONObject();
                    ShareNodesVo vo = vos.get(i);
                    object.put("teamId", vo.getTeamId());
                    object.put("userId", vo.getUserId());
                    jsonArray.put(object);
                }
                params.putParam("teamUsers", jsonArray);
            }
            HttpRequest request = new HttpRequest(loadingCallback);
            request.send(apiUrl, params.buildRequest());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增讲堂收藏
     *
     * @param loadingCallback
     * @param userId
     * @param classId
     */
    public static void addCollect(LoadingCallback loadingCallback, String userId, String classId) {
        // Mirror of cancelCollect, with the same two fields.
        String apiUrl = ApiConfig.baseUrl + "module=mcClassService&method=addCollect";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("classId", classId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取一条讲堂的详细内容
     *
     * @param loadingCallback
     * @param isShowCollect   是否需要讲堂收藏状态
     * @param userId
     * @param classId
     */
    public static void getMcClassDetail(LoadingCallback loadingCallback, String isShowCollect, String userId, String classId) {
        String apiUrl = ApiConfig.baseUrl + "module=mcClassService&method=getMcClassDetail";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("classId", classId);
        // isShowCollect goes out under the shorter key isShow, and userId is sent even when the
        // collect state is not wanted.
        params.putParam("isShow", isShowCollect);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 判断24小时内的预警是否已经产生
     *
     * @param loadingCallback
     * @param userId
     * @param staffId
     * @param userTestDataType 检测数据类型
     * @param kpiCode          指标编号
     */
    public static void checkAlertAppearIn24Hours(LoadingCallback loadingCallback, String userId, String staffId, String userTestDataType, String kpiCode) {
        String apiUrl = ApiConfig.baseUrl + "module=dealWarningService&method=checkAlertAppearIn24Hours";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("staffId", staffId);
        // userTestDataType is sent as type. The 24-hour window is not computed here; only the four
        // identifiers are passed.
        params.putParam("type", userTestDataType);
        params.putParam("kpiCode", kpiCode);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 转发医嘱给工作群
     *
     * @param loadingCallback
     * @param imGroupIds
     * @param notesId
     */
    public static void shareNotice2WorkGroup(LoadingCallback loadingCallback, List<String> imGroupIds, String notesId) {
        String apiUrl = ApiConfig.baseUrl + "module=notesService&method=shareNotice2WorkGroup";
        RequestParams params = new RequestParams();
        params.putParam("userId", IMUtil.getInstance().getUid());
        params.putParam("notesId", notesId);
        // imGroupIds is handed to putParam as a List, whereas the other share methods build a
        // JSONArray first, so its encoding rests on how RequestParams treats a List. No try block
        // is needed because nothing here throws JSONException.
        params.putParam("imGroupIds", imGroupIds);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());

    }

    /**
     * 获取一条预约请求信息
     *
     * @param loadingCallback
     * @param appointId       预约记录号
     */
    public static void getMcAppointById(LoadingCallback loadingCallback, String appointId) {
        String apiUrl = ApiConfig.baseUrl + "module=appointService&method=getMcAppointById";
        RequestParams params = new RequestParams();
        // appointId is put without a null check.
        params.putParam("appointId", appointId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取健康计划模板
     *
     * @param loadingCallback
     * @param typeCode
     * @param userId
     */
    public static void getHealtyPlanTemplate(LoadingCallback loadingCallback, String typeCode, String userId) {
        String apiUrl = ApiConfig.baseUrl + "module=healthPlan2Service&method=getHealtyPlanTemplate";
        RequestParams params = new RequestParams();
        params.putParam("typeCode", typeCode);
        // The userId argument is sent under the key staffId, so callers pass the staff's id here
        // despite the parameter name.
        params.putParam("staffId", userId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 修改员工信息
     *
     * @param loadingCallback
     * @param userId
     * @param key
     * @param value
     */
    public static void updateStaffUserInfo(LoadingCallback loadingCallback, String userId, String key, String value) {
        String apiUrl = ApiConfig.baseUrl + "module=staffService&method=updateStaffUserInfo";
        RequestParams params = new RequestParams();
        // key and value are both chosen by the caller, so one call carries exactly one field.
        // staffId is put afterwards, so a key equal to "staffId" would meet the same name twice,
        // with the result left to RequestParams.
        params.putParam(key, value);
        params.putParam("staffId", userId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 根据staffId获取员工提供的服务
     */
    public static void getStaffProviderService(LoadingCallback loadingCallback, String staffId) {
        // Shares the userServicePoService module with getOrderServiceRecord; only staffId is sent.
        String apiUrl = ApiConfig.baseUrl + "module=userServicePoService&method=getStaffProviderService";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 查询调查模板
     *
     * @param loadingCallback
     * @param orgId
     * @param type
     */
    public static void searchSurveyMoudles(LoadingCallback loadingCallback, String orgId, String type) {
        String apiUrl = ApiConfig.baseUrl + "module=surveryService&method=searchSurveyMoudles";
        RequestParams params = new RequestParams();
        // type goes as surveyType. orgId is put without the null check that getDepByOrgId applies.
        params.putParam("orgId", orgId);
        params.putParam("surveyType", type);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 删除日程
     *
     * @param loadingCallback
     * @param scheduleId
     */
    public static void deleteByScheduleId(LoadingCallback loadingCallback, String scheduleId) {
        // Takes the same scheduleId that updateUserScheduleParams edits by.
        String apiUrl = ApiConfig.baseUrl + "module=userScheduleService&method=deleteByScheduleId";
        RequestParams params = new RequestParams();
        params.putParam("scheduleId", scheduleId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 查询主页汇总信息
     *
     * @param loadingCallback
     * @param staffId
     * @param operUserId
     */
    public static void homePageSummary(LoadingCallback loadingCallback, String staffId, String operUserId) {
        String apiUrl = ApiConfig.baseUrl + "module=workTaskService&method=homePageSummary";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        // operUserId is sent as operatorUserId. doctorHomePageFunction sends the identical pair to
        // another method of the same module.
        params.putParam("operatorUserId", operUserId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 查看问卷记录内容
     */
    public static void getSurveyRecordInfo(LoadingCallback loadingCallback, String recordId) {
        String apiUrl = ApiConfig.baseUrl + "module=surveryService&method=getSurveyRecordInfo";
        RequestParams params = new RequestParams();
        // Only null is filtered out, so an empty recordId is still sent, and a null one sends the
        // request with no fields.
        if (recordId != null) {
            params.putParam("recordId", recordId);
        }
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取当前主页可用功能
     *
     * @param loadingCallback
     * @param staffId
     * @param operUserId
     */
    public static void doctorHomePageFunction(LoadingCallback loadingCallback, String staffId, String operUserId) {
        String apiUrl = ApiConfig.baseUrl + "module=workTaskService&method=doctorHomePageFunction";
        RequestParams params = new RequestParams();
        params.putParam("staffId", staffId);
        params.putParam("operatorUserId", operUserId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 根据orgId获取科室
     */
    public static void getDepByOrgId(LoadingCallback loadingCallback, String orgId) {
        String apiUrl = ApiConfig.baseUrl + "module=depService&method=getDepByOrgId";
        RequestParams params = new RequestParams();
        // Uses the same null-only check as getSurveyRecordInfo, so a null orgId sends the request
        // with no fields, while "" is still sent.
        if (orgId != null) {
            params.putParam("orgId", orgId);
        }
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 根据userId和staffId获取最近三天的用户预警
     */
    public static void getUserTestWarningLastThreeDays(LoadingCallback loadingCallback, String userId, String staffId) {
        String apiUrl = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestWarningLastThreeDays";
        RequestParams params = new RequestParams();
        // Both ids are sent unconditionally. The three-day range is not passed; only the ids are.
        params.putParam("userId", userId);
        params.putParam("staffId", staffId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取讲堂收藏列表
     *
     * @param loadingCallback
     * @param userId
     */
    public static void getMcClassUserFavorList(LoadingCallback loadingCallback, String userId) {
        String apiUrl = ApiConfig.baseUrl + "module=mcClassService&method=getMcClassUserFavorList";
        RequestParams params = new RequestParams();
        // No paging fields are sent, unlike the other class list queries here.
        params.putParam("userId", userId);
        HttpRequest request = new HttpRequest(loadingCallback);
        request.send(apiUrl, params.buildRequest());
    }

    /**
     * 获取广告内容
     *
     * @param loadingCallback
     * @param code
     */
    public static void getAdContents(LoadingCallback loadingCallback, String code) {
        String apiUrl = ApiConfig.baseUrl + "module=systemService&method=getAdContents";
        HttpRequest request = new HttpRequest(loadingCallback);
        RequestParams params = new RequestParams();
        // code is put as given, with no empty check.
        params.putParam("code", code);
        request.send(apiUrl, params.buildRequest());
    }



    /**
     * 收藏聊天消息
     */
    public static void saveCollection(LoadingCallback loadingCallback, String userId, int collectionType, String content,
                                      long msgId, String sessionName, String url, String date) {
        // Uses the userIllnessService module with method addUserCollection, and sends date as
        // collectionDate and url as url. The HttpRequest is created and sent in one expression,
        // which behaves the same as the two-statement form used elsewhere.
        String apiUrl = ApiConfig.baseUrl + "module=userIllnessService&method=addUserCollection";
        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        params.putParam("collectionType", collectionType);
        params.putParam("content", content);
        params.putParam("msgId", msgId);
        params.putParam("sessionName", sessionName);
        params.putParam("url", url);
        params.putParam("collectionDate", date);
        new HttpRequest(loadingCallback).send(apiUrl, params.buildRequest());
    }
}
