/*
 * Sends discussion-group requests to the IM HTTP server: create, look up, list, add or remove
 * members, rename, and set message notification. Each method builds a new MTHttpParameters holding
 * appName, userToken and userName, read from IMUtil at call time, then adds its own fields. It
 * hands the parameters to the shared MTServerTalker as a POST with the last flag false. The reply
 * goes to the caller's OnResponseListener together with a TaskId string that tells one call from
 * another. All URLs hang off one base that is built when the class is loaded.
 */
package com.ixrelor.imkit.api;

import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.util.IMUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 讨论组相关接口
 */
public class DiscussionGroupApi {

    /**
     * Created eagerly at class load; getInstance returns this one object.
     */
    private static DiscussionGroupApi instance = new DiscussionGroupApi();
    /**
     * Because this is static final, the base is read from IMUtil once, at class initialization.
     * IMUtil must already hold the HTTP address by then, and a later change is not seen.
     * "/launchr" plus each "/api/..." path gives the full endpoint.
     */
    private static final String IP = IMUtil.getInstance().getIMHTTPIP() + "/launchr";
    private static final String URL_CREATEGROUP = IP + "/api/creategroup";
    private static final String URL_GET_GROUP_INFO = IP + "/api/session";
    private static final String URL_DELETE_GROUP_USER = IP + "/api/deletegroupuser";
    private static final String URL_ADD_GROUP_USER = IP + "/api/addgroupuser";
    private static final String URL_UPDATE_GROUP_NAME = IP + "/api/updategroupname";
    private static final String URL_GET_GROUP_LIST = IP + "/api/grouplist";
    private static final String URL_SET_MESSAGE_NOTIFY = IP + "/api/messageTroubleFree";
    protected MTServerTalker mServerTalker = MTServerTalker.getInstance();

    /**
     * The constructor is protected rather than private, so subclasses can exist, but getInstance
     * still hands out only the base instance.
     */
    protected DiscussionGroupApi() {

    }

    public static DiscussionGroupApi getInstance() {

        return instance;
    }

    /**
     * 添加群成员
     * <p/>
     * 参数：appName, userToken, userName
     *
     * @param sessionName skey
     * @param groupUsers  待添加的群用户
     */
    public void addGroupUser(OnResponseListener listener, String sessionName, List<String> groupUsers) {

        // The identity fields are read fresh on every call, so each request carries whoever is
        // logged in when it is sent.
        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setParameter("sessionName", sessionName);

        // The whole list goes in as one value; how it is encoded is up to MTHttpParameters.
        parameters.setParameter("groupUsers", groupUsers);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_ADD_GROUP_USER,
                URL_ADD_GROUP_USER, "POST", parameters, false);
    }

    /**
     * 创建群
     * <p/>
     * 参数：appName, userToken, userName
     *
     * @param groupUsers 群成员
     */
    public void creatGroup(OnResponseListener listener, List<String> groupUsers) {

        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());

        parameters.setParameter("groupUsers", groupUsers);
        // Both creatGroup overloads use the same URL and TaskId, so a listener cannot tell from
        // the id which overload sent the request.
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_CREATEGROUP,
                URL_CREATEGROUP, "POST", parameters, false);
    }

    /**
     * 创建群
     * <p/>
     * 参数：appName, userToken, userName
     *
     * @param groupUsers 群成员
     * @param tag        标签
     */
    public void creatGroup(OnResponseListener listener, List<String> groupUsers, String tag) {

        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());

        parameters.setParameter("groupUsers", groupUsers);
        // The tag field is what sets this overload apart from the two-argument one.
        parameters.setParameter("tag", tag);
        parameters.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_CREATEGROUP,
                URL_CREATEGROUP, "POST", parameters, false);
    }

    /**
     * 删除群成员
     * <p/>
     * 参数：appName, userToken, userName
     *
     * @param sessionName skey
     * @param toUserName  待删除的群用户
     */
    public void delGroupUser(OnResponseListener listener, String sessionName, String toUserName) {

        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setParameter("sessionName", sessionName);

        // This takes a single account, so removing several members needs one call per member.
        parameters.setParameter("toUserName", toUserName);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_DELETE_GROUP_USER,
                URL_DELETE_GROUP_USER, "POST", parameters, false);
    }

    /**
     * 获取群详情
     *
     * @param sessionName 会话ID
     */
    public void getGroupInfo(OnResponseListener listener, String sessionName) {

        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setParameter("sessionName", sessionName);
        // The reply arrives under TASK_URL_GET_GROUP_INFO, and the endpoint path is
        // "/api/session".
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_GET_GROUP_INFO,
                URL_GET_GROUP_INFO, "POST", parameters, false);
    }

    /**
     * 获取群列表
     * 参数：无
     */
    public void getGroupList(OnResponseListener listener) {

        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        // Only the three identity fields are sent, with no paging or filter.
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_GET_GROUP_LIST,
                URL_GET_GROUP_LIST, "POST", parameters, false);
    }

    /**
     * 设置消息免打扰
     *
     * @param skey        会话id
     * @param receiveMode 接收模式
     */
    public void setMessageNotify(OnResponseListener listener, String skey,
                                 int receiveMode) {

        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        // The id arrives as skey but is sent under the same "sessionName" key that the other group
        // calls use.
        parameters.setParameter("sessionName", skey);
        // receiveMode is sent exactly as given, with no range check in this class.
        parameters.setParameter("receiveMode", receiveMode);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_SET_MESSAGE_NOTIFY,
                URL_SET_MESSAGE_NOTIFY, "POST", parameters, false);
    }

    /**
     * 修改群标题
     * 参数：appName, userToken, userName
     *
     * @param sessionName 会话ID
     * @param groupName   修改值
     */
    public void updateGroupName(OnResponseListener listener, String sessionName, String groupName) {

        MTHttpParameters parameters = new MTHttpParameters();
        parameters.setParameter("appName", IMUtil.getInstance().getAppName());
        parameters.setParameter("userToken", IMUtil.getInstance().getToken());
        parameters.setParameter("userName", IMUtil.getInstance().getUid());
        parameters.setParameter("sessionName", sessionName);
        parameters.setParameter("groupName", groupName);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_UPDATE_GROUP_NAME,
                URL_UPDATE_GROUP_NAME, "POST", parameters, false);
    }

    /**
     * These ids are handed back to listeners so a reply can be matched to its request. Every value
     * here starts with "task_url_", unlike FriendApi's ids, so one listener shared by both classes
     * can tell them apart. Compare against these constants rather than retyped strings, since the
     * group-list value does not follow its constant name.
     */
    public static final class TaskId implements Serializable {
        /**
         * 创建群
         * appName,userToken,userName,groupUsers
         */
        public static final String TASK_URL_CREATEGROUP = "task_url_creategroup";
        /**
         * 会话详细
         * appName,userToken,userName,sessionName
         */
        public static final String TASK_URL_GET_GROUP_INFO = "task_url_get_group_info";
        public static final String TASK_URL_GET_GROUP_LIST = "task_url_get_discussion_list";//获取群列表
        public static final String TASK_URL_DELETE_GROUP_USER = "task_url_delete_group_user";//删除群成员
        public static final String TASK_URL_ADD_GROUP_USER = "task_url_add_group_user";//添加群成员
        public static final String TASK_URL_UPDATE_GROUP_NAME = "task_url_update_group_name";//修改群标题
        public static final String TASK_URL_SET_MESSAGE_NOTIFY = "task_url_set_message_notify";//设置消息免打扰

    }
}
