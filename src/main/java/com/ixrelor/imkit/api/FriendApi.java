/*
 * Sends the friend and contact requests to the IM HTTP server. These cover friend groups (create,
 * rename, delete, list), friend relations (add, invite, answer requests, delete, move between
 * groups, set a remark), friend lists and searches. Every method starts a new MTHttpParameters
 * with appName, userToken and userName from IMUtil, then adds its own fields. It passes them to
 * the shared MTServerTalker as a POST with the last flag false, and the reply reaches the caller's
 * OnResponseListener along with the matching TaskId string. Numbers mostly go through
 * setLongParameter or setIntParameter, and text goes through setParameter. Endpoint URLs are fixed
 * once, when the class is loaded.
 */
package com.ixrelor.imkit.api;

import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.util.IMUtil;

import java.io.Serializable;

/**
 * 好友接口
 */
public class FriendApi {
    /**
     * Created eagerly at class load; getInstance returns whatever this field holds.
     */
    public static FriendApi instance = new FriendApi();

    /**
     * This uses the same base as DiscussionGroupApi, built from IMUtil once at class
     * initialization, so the HTTP address must be set before this class is first used.
     */
    private static final String IP = IMUtil.getInstance().getIMHTTPIP() + "/launchr";

    /**
     * Each path is appended to that one base, so every request here goes to the same host.
     */
    private static final String URL_CREATE_FRIEND_GROUP = IP + "/api/createRelationGroup";
    private static final String URL_CHANGE_FRIEND_GROUP = IP + "/api/modifyRelationGroup";
    private static final String URL_DELETE_FRIEND_GROUP = IP + "/api/deleteRelationGroup";
    private static final String URL_GET_FRIEND_GROUP = IP + "/api/relationGroupList";
    /**
     * Two list endpoints have easily confused names. getFriendList uses URL_GET_FRIEND_LIST
     * (relationGroupInfoList), while LoadFriendList uses URL_GET_ADD_FRIEND_LIST
     * (loadRelationGroupInfo).
     */
    private static final String URL_GET_FRIEND_LIST = IP + "/api/relationGroupInfoList";
    private static final String URL_GET_ADD_FRIEND_LIST = IP + "/api/loadRelationGroupInfo";
    private static final String URL_INVITE_FRIEND = IP + "/api/addRelationValidate";
    private static final String URL_DEAL_FRIEND_REQUEST = IP + "/api/disposeRelationValidate";
    private static final String URL_DELETE_FRIEND = IP + "/api/deleteRelation";
    private static final String URL_GET_FRIEND_VERIFY_LIST = IP + "/api/relationValidateList";
    private static final String URL_ADD_FRIEND = IP + "/api/addRelation";
    private static final String URL_MOVE_FRIEND_GROUP = IP + "/api/transferRelation";
    private static final String URL_CHANGE_FRIEND_REMARK = IP + "/api/remarkRelation";
    private static final String URL_SEARCH_FRIEND_LIST = IP + "/api/searchUserName";
    private static final String URL_SEARCH_FFRIEND_ACCURATE = IP + "/api/searchRelationUser";
    private static final String URL_SEARCH_FRIEND_VAGUE = IP + "/api/searchRelation";

    protected MTServerTalker mServerTalker = MTServerTalker.getInstance();

    /**
     * The constructor is private, so the only instance is the one built in the field above.
     */
    private FriendApi() {
    }

    public static FriendApi getInstance(){
        return instance;
    }

    //加载通讯录好友列表
    public void LoadFriendList(OnResponseListener listener,Long msgId){
        // The identity fields are read from IMUtil on each call, so a request carries the current
        // login.
        MTHttpParameters mtHttpParameters = new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName",IMUtil.getInstance().getUid());
        // A null msgId is sent as 0: null gives msgId=0, while 42L gives msgId=42. One branch sets
        // a boxed Long and the other an int, and their encoding is left to MTHttpParameters.
        if(msgId!=null){
            mtHttpParameters.setParameter("msgId",msgId);
        }else {
            mtHttpParameters.setParameter("msgId",0);
        }
        // Answers arrive under TASKID_LOAD_FRIEND_LIST, not TASKID_GET_FRIEND_LIST.
        mServerTalker.executeHttpMethod(listener, FriendApi.TaskId.TASKID_LOAD_FRIEND_LIST,URL_GET_ADD_FRIEND_LIST, "POST", mtHttpParameters, false);
    }

    /**
     * 添加好友
     * <p/>
     * 参数：appName, userToken, userName,to
     *
     * @param to              被添加人账号
     * @param remark          备注
     * @param relationGroupId 分组id
     * @param listener
     */
    public void addFriend(OnResponseListener listener,String to,String remark,long relationGroupId){
        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        mtHttpParameters.setParameter("to",to);
        mtHttpParameters.setParameter("remark", remark);
        // The group id goes through setLongParameter, unlike the string fields before it.
        mtHttpParameters.setLongParameter("relationGroupId", relationGroupId);
        // This posts straight to addRelation under TASKID_ADD_FRIEND, not to the
        // addRelationValidate endpoint that inviteFriend uses.
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_ADD_FRIEND, URL_ADD_FRIEND, "POST", mtHttpParameters, false);
    }

    /**
     * 修改好友分组
     *
     * @param listener
     * @param relationGroupName
     * @param relationGroupId
     */
    public void changeFriendGroup(OnResponseListener listener, String relationGroupName, long relationGroupId) {
        MTHttpParameters mtHttpParameters = new MTHttpParameters();

        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName",IMUtil.getInstance().getUid());
        mtHttpParameters.setParameter("relationGroupName",relationGroupName);
        // The group is picked by relationGroupId, and relationGroupName is the name sent with it.
        mtHttpParameters.setLongParameter("relationGroupId",relationGroupId);
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_CHANGE_FRIEND_GROUP, URL_CHANGE_FRIEND_GROUP, "POST", mtHttpParameters, false);
    }

    //修改好友备注名
    public void changeFriendRemark(OnResponseListener listener,String relationName, String remark) {

        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName",IMUtil.getInstance().getUid());
        // relationName picks the friend whose remark changes; moveFriendGroup uses the same key
        // for the friend it moves.
        mtHttpParameters.setParameter("relationName",relationName);
        mtHttpParameters.setParameter("remark",remark);
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_CHANGE_FRIEND_REMARK, URL_CHANGE_FRIEND_REMARK, "POST", mtHttpParameters, false);
    }

    //创建好友分组
    public void createFriendGroup(OnResponseListener listener,String relationGroupName){
        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        // Creating a group sends only its name, with no group id.
        mtHttpParameters.setParameter("relationGroupName",relationGroupName);
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_CREATE_FRIEND_GROUP, URL_CREATE_FRIEND_GROUP, "POST", mtHttpParameters, false);
    }

    /**
     * 处理新朋友请求
     * <p/>
     * 参数：appName, userToken, userName
     * **/
    public void dealFriendRequest(OnResponseListener listener,String from,String fromAvatar,String to ,String remark,
                                  String content,int validateState,long relationGroupId){
        // This sends the request's fields (from, fromAvatar, to, remark, content) together with
        // validateState and relationGroupId. None of the values is checked in this class.
        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        mtHttpParameters.setParameter("from",from);
        mtHttpParameters.setParameter("fromAvatar",fromAvatar);
        mtHttpParameters.setParameter("to",to);
        mtHttpParameters.setParameter("remark",remark);
        mtHttpParameters.setParameter("content",content);
        // validateState is the only field here sent through setIntParameter; its value is passed
        // on unchanged.
        mtHttpParameters.setIntParameter("validateState",validateState);
        mtHttpParameters.setLongParameter("relationGroupId",relationGroupId);
        // The answer goes to disposeRelationValidate. By contrast, inviteFriend posts to
        // addRelationValidate, and getFriendVerifyList reads from relationValidateList.
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_DEAL_FRIEND_REQUEST, URL_DEAL_FRIEND_REQUEST, "POST", mtHttpParameters, false);
    }

    /**
     * 删除好友
     * <p/>
     * 参数：
     * appName, userToken, userName：请求用户信息
     * to：被删除人账号
     **/
    public void deleteFriend(OnResponseListener listener,String to){
        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        // Only the other party's account goes with the three identity fields.
        mtHttpParameters.setParameter("to",to);
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_DELETE_FRIEND, URL_DELETE_FRIEND, "POST", mtHttpParameters, false);
    }

    //删除好友分组
    /**
     * 参数：appName, userToken, userName
     **/
    public void deleteFriendGroup(OnResponseListener listener,long relationGroupId) {

        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        // The group is chosen by its id alone, sent as a long.
        mtHttpParameters.setLongParameter("relationGroupId",relationGroupId);
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_DELETE_FRIEND_GROUP, URL_DELETE_FRIEND_GROUP, "POST", mtHttpParameters, false);
    }

    /**
     * 获取好友分组
     * <p/>
     * 参数：无
     **/
    public void getFriendGroup(OnResponseListener listener) {

        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        // Only the identity fields are sent, with no filter or paging.
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_GET_FRIEND_GROUP, URL_GET_FRIEND_GROUP, "POST", mtHttpParameters, false);
    }

    /**
     * 获取好友列表
     * <p/>
     * 参数：无
     **/
    public void getFriendList(OnResponseListener listener) {

        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        // This goes to relationGroupInfoList with no msgId, unlike LoadFriendList, which posts a
        // msgId to loadRelationGroupInfo.
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_GET_FRIEND_LIST, URL_GET_FRIEND_LIST, "POST", mtHttpParameters, false);
    }

    /**
     * 获取好友验证列表
     * <p/>
     * 参数：appName, userToken, userName
     **/
    public void getFriendVerifyList(OnResponseListener listener,long limit,long endTimestamp){
        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        // limit and endTimestamp are both sent as longs exactly as passed; no defaults are filled
        // in here.
        mtHttpParameters.setLongParameter("limit",limit);
        mtHttpParameters.setLongParameter("endTimestamp",endTimestamp);
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_GET_FRIEND_VERIFY_LIST, URL_GET_FRIEND_VERIFY_LIST, "POST", mtHttpParameters, false);
    }

    /**
     * 邀请好友
     * <p/>
     * 参数：appName, userToken, userName
     * **/
    public void inviteFriend(OnResponseListener listener,String from ,String fromAvatar,String to,
                             String remark,String content,long relationGroupId) {

        // This carries the same fields as dealFriendRequest except validateState, and the reply
        // comes back under TASKID_INVITE_FRIEND.
        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        mtHttpParameters.setParameter("from",from);
        mtHttpParameters.setParameter("fromAvatar",fromAvatar);
        mtHttpParameters.setParameter("to",to);
        mtHttpParameters.setParameter("remark",remark);
        mtHttpParameters.setParameter("content",content);
        mtHttpParameters.setLongParameter("relationGroupId",relationGroupId);
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_INVITE_FRIEND, URL_INVITE_FRIEND, "POST", mtHttpParameters, false);
    }

    //移动好友到相应分组
    /**参数：appName, userToken, userName*/
    public void moveFriendGroup(OnResponseListener listener,String relationName, long relationGroupId) {
        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        mtHttpParameters.setParameter("relationName",relationName);
        // relationGroupId is the group that the friend named by relationName is moved into.
        mtHttpParameters.setLongParameter("relationGroupId",relationGroupId);
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_MOVE_FRIEND_GROUP, URL_MOVE_FRIEND_GROUP, "POST", mtHttpParameters, false);
    }

    //精准查找好友
    public void searchFriendAccurate(OnResponseListener listener,String relationValue) {
        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        // This uses the same "relationValue" key as searchFriendVague but a different endpoint and
        // TaskId, and it sends no limit or timestamp.
        mtHttpParameters.setParameter("relationValue",relationValue);
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_SEARCH_FFRIEND_ACCURATE, URL_SEARCH_FFRIEND_ACCURATE, "POST", mtHttpParameters, false);
    }

    /**
     * The argument is sent under the key "relationUserName"; the endpoint is searchUserName, and
     * its reply arrives as TASKID_SEARCH_FRIEND_LIST.
     */
    public void searchFriendList(OnResponseListener listener,String rerationUserName) {

        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        mtHttpParameters.setParameter("relationUserName", rerationUserName);

        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_SEARCH_FRIEND_LIST, URL_SEARCH_FRIEND_LIST, "POST", mtHttpParameters, false);
    }

    /**
     * 模糊查找好友
     * <p/>
     * 参数：
     * appName, userToken, userName：请求用户信息
     * relationValue：查找内容
     **/
    public void searchFriendVague(OnResponseListener listener,String relationValue,long limit,long page,long endTimestamp){
        MTHttpParameters mtHttpParameters=new MTHttpParameters();
        mtHttpParameters.setParameter("appName", IMUtil.getInstance().getAppName());
        mtHttpParameters.setParameter("userToken", IMUtil.getInstance().getToken());
        mtHttpParameters.setParameter("userName", IMUtil.getInstance().getUid());
        mtHttpParameters.setParameter("relationValue",relationValue);

        // limit and endTimestamp go through setLongParameter alongside relationValue.
        mtHttpParameters.setLongParameter("limit", limit);
        mtHttpParameters.setLongParameter("endTimestamp",endTimestamp);

        // The reply returns under TASKID_SEARCH_FRIEND_VAGUE from searchRelation, while the
        // accurate search posts to searchRelationUser instead.
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_SEARCH_FRIEND_VAGUE, URL_SEARCH_FRIEND_VAGUE, "POST", mtHttpParameters, false);
    }

    /**
     * These ids are handed back to listeners so replies can be matched to their requests. None
     * starts with "task_url_" as DiscussionGroupApi's ids do, so one listener can serve both
     * classes. Several values do not follow their constant names; for example,
     * TASKID_GET_FRIEND_LIST is "task_get_friend". Compare against the constants rather than
     * retyped strings.
     */
    public static final class TaskId implements Serializable {

        //New Friends Module
        //创建好友分组
        public static final String TASKID_CREATE_FRIEND_GROUP = "task_create_friend_group";
        //修改好友分组名
        public static final String TASKID_CHANGE_FRIEND_GROUP = "task_change_friend_group";
        //修改好友备注
        public static final String TASKID_CHANGE_FRIEND_REMARK = "task_change_friend_remark";
        //删除好友分组
        public static final String TASKID_DELETE_FRIEND_GROUP = "task_delete_friend_group";
        //删除好友关系
        public static final String TASKID_DELETE_FRIEND = "task_delete_friend";
        //获取好友分组
        public static final String TASKID_GET_FRIEND_GROUP = "task_get_friend_group";
        //获取当前用户的好友列表；
        public static final String TASKID_GET_FRIEND_LIST = "task_get_friend";
        //获取好友请求列表
        public static final String TASKID_GET_FRIEND_VERIFY_LIST = "task_get_friend_verify_list";
        //好友请求（邀请好友）
        public static final String TASKID_INVITE_FRIEND = "task_invite_friend";
        //处理好友请求
        public static final String TASKID_DEAL_FRIEND_REQUEST = "task_deal_friend_request";
        //移动好友分组
        public static final String TASKID_MOVE_FRIEND_GROUP = "task_move_friend_group";
        //搜索好友列表
        public static final String TASKID_SEARCH_FRIEND_LIST = "task_search_friend_lsit";
        //添加好友
        public static final String TASKID_ADD_FRIEND = "task_add_friend";

        //搜索好友 精准
        public static final String TASKID_SEARCH_FFRIEND_ACCURATE = "task_search_friend_accurate";

        //搜索好友 模糊
        public static final String TASKID_SEARCH_FRIEND_VAGUE = "task_search_friend_vague";

        //加载通讯录好友列表
        public static final String TASKID_LOAD_FRIEND_LIST = "task_load_friend_list";

    }
}
