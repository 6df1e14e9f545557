/*
 * Collects the chat client's general server calls: login and logout, session reads and removals,
 * history and offline messages, bookmarks, forwarding, news messages, resending and pinning
 * sessions. Every method builds a new MTHttpParameters, fills it with fields, and posts it through
 * the shared MTServerTalker with a TaskId string. The response comes back only through the
 * OnResponseListener argument. All methods except login take the app name, user token and user id
 * from IMUtil, so they need an earlier login to have stored those values. Some endpoints are
 * reached by more than one method with the same task id, so a listener has to know which call it
 * made.
 */
package com.ixrelor.imkit.api;

import android.text.TextUtils;

import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMNewApi {
    /**
     * The host is read from IMUtil once, when the class loads, so every URL constant below is
     * fixed from then on; IMUtil must be set up before this class is first used.
     */
    private static final String IP = IMUtil.getInstance().getIMHTTPIP() + "/launchr";

    private static final String URL_READ_SESSION = IP + "/api/readsession";
    private static final String URL_READ_SESSION_TAG = IP + "/api/readsessiontag";
    private static final String URL_READ_SESSION_LIST = IP + "/api/readsessionlist";
    private static final String URL_HISTORYMESSAGE = IP + "/api/historymessage";
    private static final String URL_UNREADSESSION = IP + "/api/unreadsession";

    private static final String ADD_BOOK_MARK = IP + "/api/addbookmark";
    private static final String ADD_BOOK_MARK_LIST = IP + "/api/addbookmarklist";
    private static final String DELETE_BOOK_MARK = IP + "/api/deletebookmark";
    private static final String SEARCH_BOOK_MARK = IP + "/api/searchbookmark";
    private static final String DELETE_ONE_SESSION = IP + "/api/removesession";
    private static final String URL_LOGIN_OUT = IP + "/api/loginout";

    private static final String URL_LOGIN = IP + "/api/login";
    private static final String URL_RESENDMSG = IP + "/api/resendmsg";
    /**
     * The same path as GroupApi's member-list URL; both classes fetch session details from
     * /api/session.
     */
    private static final String URL_GET_GROUP_INFO = IP + "/api/session";
    private static final String URL_FORWARD_MSG = IP + "/api/forwardMergeMessage";
    private static final String URL_GET_OFFLINE_MSG = IP + "/api/offlinemsg";

    private static final String URL_SEND_NEWS = IP + "/api/sendNewsMsg";


    private static final String URL_SESSION_STICK = IP + "/api/sessionstick";

    /**
     * Set once in the private constructor and shared by every call, so all requests from this
     * class go through one MTServerTalker.
     */
    protected MTServerTalker mServerTalker;
    /**
     * Built eagerly when the class loads, so getInstance() always returns this one object.
     */
    private static IMNewApi instance = new IMNewApi();

    private IMNewApi() {
        mServerTalker = MTServerTalker.getInstance();
    }

    public static IMNewApi getInstance() {
        return instance;
    }

    /**
     * Bookmarks one message, named by its server msgId inside sessionName; msgId is sent with
     * setLongParameter so it keeps its full 64-bit value.
     */
    public void addBookMark(OnResponseListener listener, long msgId, String sessionName) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setLongParameter("msgId", msgId);
        parameters.setParameter("sessionName", sessionName);
        parameters.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_ADD_BOOK_MARK, ADD_BOOK_MARK,
                "POST", parameters, false);
    }

    /**
     * The batch form of addBookMark: the whole list of ids goes as one msgIds field in one request
     * and gets a task id of its own.
     */
    public void addBookMarkList(OnResponseListener listener, List<Long> msgIds, String sessionName) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setParameter("msgIds", msgIds);
        parameters.setParameter("sessionName", sessionName);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_ADD_BOOK_MARK_LiST, ADD_BOOK_MARK_LIST,
                "POST", parameters, false);
    }

    /**
     * Mirrors addBookMark with the same fields, but posts to the delete endpoint under
     * TASK_DELETE_BOOK_MARK.
     */
    public void deleteBookMark(OnResponseListener listener, long msgId, String sessionName) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setLongParameter("msgId", msgId);
        parameters.setParameter("sessionName", sessionName);

        mServerTalker.executeHttpMethod(listener, TaskId.TASK_DELETE_BOOK_MARK, DELETE_BOOK_MARK,
                "POST", parameters, false);
    }

    /**
     * Removes one session, named by sessionName, from the user's session list on the server.
     */
    public void deleteOneSession(OnResponseListener listener, String sessionName) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setParameter("sessionName", sessionName);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_DELETE_ONE_SESSION, DELETE_ONE_SESSION,
                "POST", parameters, false);
    }

    /**
     * Forwards a single message by wrapping it in a one-element list and sending it as a
     * MergeMessage with an empty title. Because oneByOne is true, this overload always sends the
     * same flag as the list overload does when given an empty title.
     */
    public void forwardMessage(OnResponseListener listener, MessageItem item, List<String> to) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());

        // The sender's nick name and id are turned into a JSON string by TTJSONUtil, so the info
        // field holds text and not a nested object.
        HashMap<String, String> map = new HashMap<>();
        map.put("nickName", IMUtil.getInstance().getNickName());
        map.put("userName", IMUtil.getInstance().getUid());

        parameters.setParameter("info", TTJSONUtil.convertObjToJson(map));

        parameters.setParameter("to", to);
        List<MessageItem> content = new ArrayList<>();
        content.add(item);
        parameters.setParameter("content", content);
        parameters.setParameter("type", "MergeMessage");
        parameters.setParameter("title", "");
        parameters.setParameter("oneByOne", true);
        // The client message id is the current time in milliseconds, taken when the method runs.
        parameters.setParameter("clientMsgId", System.currentTimeMillis());
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_FOWARD_MSG, URL_FORWARD_MSG,
                "POST", parameters, false);
    }

    /**
     * Forwards several messages at once. The title decides the oneByOne flag: with a null or empty
     * title the flag is true, and with a title such as "Chat log" it is false.
     */
    public void forwardMessage(OnResponseListener listener, List<MessageItem> items, List<String> to, String title) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());

        HashMap<String, String> map = new HashMap<>();
        map.put("nickName", IMUtil.getInstance().getNickName());
        map.put("userName", IMUtil.getInstance().getUid());
        parameters.setParameter("info", TTJSONUtil.convertObjToJson(map));


        parameters.setParameter("to", to);
        parameters.setParameter("content", items);
        parameters.setParameter("type", "MergeMessage");
        parameters.setParameter("title", title);
        // TextUtils.isEmpty is true for both null and "", so a null title gives the same oneByOne
        // value as an empty one.
        if (TextUtils.isEmpty(title)) {
            parameters.setParameter("oneByOne", true);
        } else {
            parameters.setParameter("oneByOne", false);

        }
        parameters.setParameter("clientMsgId", System.currentTimeMillis());
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_FOWARD_MSG, URL_FORWARD_MSG,
                "POST", parameters, false);
    }

    /**
     * Pages back through the history of the conversation with `to`, starting from endTimestamp and
     * returning at most limit messages. It shares its URL and task id with getLastHistoryMessage,
     * so their responses look alike to a listener.
     */
    public void getHistoryMessage(OnResponseListener listener, String from,
                                  String to, long limit, long endTimestamp) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("to", to);
        params.setLongParameter("limit", limit);
        params.setLongParameter("endTimestamp", endTimestamp);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_HISTORYMESSAGE, URL_HISTORYMESSAGE,
                "POST", params, false);
    }

    /**
     * Fetches details of one session from /api/session under TASK_URL_GET_GROUP_INFO.
     */
    public void getInfo(OnResponseListener listener, String sessionName) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setParameter("sessionName", sessionName);

        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_GET_GROUP_INFO, URL_GET_GROUP_INFO,
                "POST", parameters, false);
    }

    /**
     * Like getHistoryMessage, but it sends startTimestamp in place of endTimestamp and also sends
     * `from`, so the server reads from a start point and not back from an end point.
     */
    public void getLastHistoryMessage(OnResponseListener listener, String from,
                                      String to, long limit, long startTimeStamp) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("to", to);
        params.setParameter("from", from);
        params.setLongParameter("limit", limit);
        params.setLongParameter("startTimestamp", startTimeStamp);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_HISTORYMESSAGE, URL_HISTORYMESSAGE,
                "POST", params, false);
    }

    /**
     * The only paging key sent is msgId, taken from IMUtil.getMaxMsgId() at call time, so the
     * server's answer depends on the largest message id IMUtil holds when this runs.
     */
    public void getOfflineMsg(OnResponseListener listener, String from, String to, long limit) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setParameter("msgId", IMUtil.getInstance().getMaxMsgId());
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_GET_OFFLINE_MSG, URL_GET_OFFLINE_MSG,
                "POST", parameters, false);
    }

    /**
     * Requests unread sessions whose score lies between minScore and maxScore, sent as longs.
     */
    public void getUnReadSession(OnResponseListener listener, long maxScore, long minScore) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // The index window is fixed at 0 to 100 and cannot be changed by callers; to get other
        // ranges the method itself has to change.
        params.setIntParameter("start", 0);
        params.setIntParameter("end", 100);
        params.setLongParameter("maxScore", maxScore);
        params.setLongParameter("minScore", minScore);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_UNREADSESSION, URL_UNREADSESSION,
                "POST", params, false);
    }

    /**
     * Unlike every other method here, login takes appName and userName from its arguments and does
     * not send a userToken, because it runs before any token is stored. It sends a fixed appToken
     * literal along with the device details and the login type.
     */
    public void login(OnResponseListener listener, String userName, String appName,
                      String deviceUUID, String deviceName, String os, String osVer, String appVer, String loginType) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", appName);
        params.setParameter("appToken", "verify-code");
        params.setParameter("userName", userName);
        params.setParameter("deviceUUID", deviceUUID);
        params.setParameter("deviceName", deviceName);
        params.setParameter("os", os);
        params.setParameter("osVer", osVer);
        params.setParameter("appVer", appVer);
        params.setParameter("loginType", loginType);
        // The user id is saved before the request goes out, so it stays stored even if the login
        // then fails.
        IMUtil.getInstance().saveValue("key_uid", userName);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_LOGIN, URL_LOGIN,
                "POST", params, false);
    }

    public void loginOut(OnResponseListener listener) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());

        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_LOGIN_OUT, URL_LOGIN_OUT,
                "POST", parameters, false);
    }

    /**
     * Reports a session as read. The content list is optional: when it is null the field is left
     * out of the request.
     */
    public void readSession(OnResponseListener listener, String sessionName, List<Map> content) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        if (content != null) {
            params.setParameter("content", content);
        }
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_READ_SESSION, URL_READ_SESSION,
                "POST", params, false);
    }

    /**
     * With a null list nothing is sent and the listener is never called, so callers must not wait
     * for a reply in that case. An empty list still sends a request.
     */
    public void readSessionList(OnResponseListener listener, List<String> sessionNames) {
        if (sessionNames != null) {
            MTHttpParameters params = new MTHttpParameters();
            params.setParameter("appName", IMUtil.getInstance().getAppName());
            params.setParameter("userToken", IMUtil.getInstance().getToken());
            params.setParameter("userName", IMUtil.getInstance().getUid());
            // The names are sent as an Object[] from toArray(), under the singular key
            // sessionName.
            params.setParameter("sessionName", sessionNames.toArray());
            mServerTalker.executeHttpMethod(listener, TaskId.TASK_READ_SESSION_LIST, URL_READ_SESSION_LIST,
                    "POST", params, false);
        }
    }

    public void readSessionTag(OnResponseListener listener, String tag) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("tag", tag);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_READ_SESSION_TAG, URL_READ_SESSION_TAG,
                "POST", params, false);
    }

    /**
     * Fills in the full overload from a MessageItem. "Alert" goes into the textMessage slot, which
     * is sent as the type field, and the caller's type argument goes into the id slot, which is
     * sent as content.
     */
    public void resendMessage(OnResponseListener listener, MessageItem messageItem, String type) {
        resendMessage(listener, "Alert", type, messageItem.getFromLoginName(), messageItem.getToLoginName(), messageItem.getClientMsgId(), messageItem.getMsgId(), messageItem.getInfo(), messageItem.getModified());
    }

    /**
     * Sends every field of the message back to the server again. clientMsgId, msgId and modified
     * go as longs so the original ids and timestamp are kept exactly, letting the server match the
     * resent message to the one already stored.
     */
    public void resendMessage(OnResponseListener listener, String textMessage, String id, String from,
                              String to, long clientMsgId, long msgId, String info, long modified) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("type", textMessage);
        params.setParameter("content", id);
        params.setParameter("from", from);
        params.setParameter("to", to);
        params.setLongParameter("clientMsgId", clientMsgId);
        params.setLongParameter("msgId", msgId);
        params.setParameter("info", info);
        params.setLongParameter("modified", modified);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_RESEND_MSG, URL_RESENDMSG,
                "POST", params, false);
    }

    /**
     * Lists bookmarks in the conversation with `to`, up to limit of them. Here limit is passed
     * with plain setParameter, not setIntParameter as other numeric fields are.
     */
    public void searchBookMark(OnResponseListener listener, int limit, String to) {
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setParameter("limit", limit);
        parameters.setParameter("to", to);
        // A fixed -1 is always sent as endTimestamp, so callers cannot choose a time window for
        // this search.
        parameters.setLongParameter("endTimestamp", -1);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_SEARCH_BOOK_MARK, SEARCH_BOOK_MARK,
                "POST", parameters, false);
    }

    /**
     * Sends a News message holding the given articles to the listed receivers, with the same JSON
     * info field and time-based clientMsgId as the forward calls.
     */
    public void sendNewsMsg(OnResponseListener listener, String from,
                            List<String> to, ArticlesEntity articles) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());

        params.setParameter("from", from);


        HashMap<String, String> map = new HashMap<>();
        map.put("nickName", IMUtil.getInstance().getNickName());
        map.put("userName", IMUtil.getInstance().getUid());

        params.setParameter("info", TTJSONUtil.convertObjToJson(map));


        params.setParameter("to", to);
        params.setParameter("articles", articles);
        params.setParameter("type", "News");
        params.setParameter("clientMsgId", System.currentTimeMillis());

        // Uses the forward task id even though it posts to the news URL, so a listener sees news
        // sends and message forwards under the same id.
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_FOWARD_MSG, URL_SEND_NEWS,
                "POST", params, false);
    }

    /**
     * Sets the pin state of one session; stickModel is sent as given, with no checks here.
     */
    public void updateSessionStick(OnResponseListener listener, String sessionName, String stickModel) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        params.setParameter("stickModel", stickModel);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_SESSIONN_STICK, URL_SESSION_STICK,
                "POST", params, false);
    }

    /**
     * String tags that MTServerTalker gives back with each response so a listener can tell which
     * request finished. Several methods share a tag: both history calls use TASK_HISTORYMESSAGE,
     * and sendNewsMsg uses TASK_URL_FOWARD_MSG.
     */
    public static final class TaskId implements Serializable {

        public static final String TASK_URL_GET_GROUP_INFO = "task_url_get_group_info";
        public static final String TASK_HISTORYMESSAGE = "task_historymessage";
        public static final String TASK_URL_UNREADSESSION = "task_url_unreadsession";
        public static final String TASK_DELETE_ONE_SESSION = "task_url_delete_one_session";
        public static final String TASK_DELETE_BOOK_MARK = "task_url_delete_mark";
        public static final String TASK_ADD_BOOK_MARK = "task_url_add_book_mark";
        public static final String TASK_ADD_BOOK_MARK_LiST = "task_url_add_book_mark_list";
        public static final String TASK_SEARCH_BOOK_MARK = "task_url_search_mark";
        public static final String TASK_READ_SESSION_LIST = "task_read_session_list";
        public static final String TASK_READ_SESSION_TAG = "task_read_session_tag";
        public static final String TASK_READ_SESSION = "task_read_session";
        public static final String TASK_URL_LOGIN = "task_url_login";
        public static final String TASK_URL_LOGIN_OUT = "task_url_login_out";
        public static final String TASK_URL_RESEND_MSG = "task_url_resend_msg";
        public static final String TASK_URL_FOWARD_MSG = "task_url_foward_msg";
        public static final String TASK_GET_OFFLINE_MSG = "task_get_offline_msg";
        public static final String TASK_SESSIONN_STICK = "task_sessionn_stick";
    }
}
