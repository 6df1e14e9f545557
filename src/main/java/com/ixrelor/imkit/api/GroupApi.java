/*
 * Wraps the server's group endpoints (create, rename, add or remove members, list groups, read
 * members) as fire-and-forget POST calls. Each public method builds a fresh MTHttpParameters
 * holding the current app name, user token and user id from IMUtil, adds its own fields, and hands
 * the request to the shared MTServerTalker with one of the TaskId strings. Results never come back
 * as return values: they reach the OnResponseListener the caller passed in, and the task id lets
 * that listener tell the calls apart. The class is an eagerly built singleton, so all callers
 * share one server talker.
 */
package com.ixrelor.imkit.api;

import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.util.IMUtil;

import java.io.Serializable;
import java.util.List;

public class GroupApi {
    /**
     * The base address is read from IMUtil once, when this class is loaded, and every URL below is
     * built from it then; IMUtil must already know the HTTP host at that point, and later changes
     * to it do not reach these URLs.
     */
    private static final String IP = IMUtil.getInstance().getIMHTTPIP() + "/launchr";

    private static final String URL_CREATE_GROUP = IP + "/api/createSuperGroup";
    private static final String URL_CHANGE_GROUP_NAME = IP + "/api/updateSuperGroup";
    private static final String URL_ADD_GROUP_MEMBER = IP + "/api/addSuperGroupUsers";
    private static final String URL_DELETE_GROUP_MEMBER = IP + "/api/removeSuperGroupMember";
    private static final String URL_GET_GROUP_LIST = IP + "/api/superGroupList";
    private static final String URL_GET_GROUP_MEMBERS = IP + "/api/session";

    /**
     * Taken from MTServerTalker.getInstance() in the constructor and used by every request method,
     * so all group calls go through one shared talker.
     */
    protected MTServerTalker mServerTalker;
    /**
     * Created when the class loads, so there is only one GroupApi and getInstance() returns this
     * same object every time.
     */
    public static GroupApi instance = new GroupApi();

    private GroupApi() {
        mServerTalker = MTServerTalker.getInstance();
    }

    public static GroupApi getInstance() {
        return instance;
    }

    /**
     * Adds several users to an existing group in one request; the whole list goes as a single
     * groupUsers field, and the result reaches the listener under TASKID_ADD_GROUP_MEMBER.
     */
    public void addGroupMember(OnResponseListener listener, String sessionName, List<String> groupUsers) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        params.setParameter("groupUsers", groupUsers);

        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_ADD_GROUP_MEMBER, URL_ADD_GROUP_MEMBER,
                "POST", params, false);
    }

    /**
     * Despite the name, the request also carries the avatar argument, so one call can change the
     * group's name and its avatar together; both go to the updateSuperGroup endpoint.
     */
    public void changeGroupName(OnResponseListener listener, String sessionName,
                                String groupName,String avatar) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        params.setParameter("groupName", groupName);
        params.setParameter("avatar", avatar);
        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_CHANGE_GROUP_NAME, URL_CHANGE_GROUP_NAME,
                "POST", params, false);

    }

    /**
     * Unlike the other calls here, no sessionName is sent: the new group is described only by its
     * user list, name, groupMax and tag. groupMax is sent with setIntParameter, so it goes as a
     * number and not as a string.
     */
    public void createGroup(OnResponseListener listener, List<String> groupUsers,
                            String groupName, int groupMax, String tag) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("groupUsers", groupUsers);
        params.setParameter("groupName", groupName);
        params.setIntParameter("groupMax", groupMax);
        params.setParameter("tag", tag);

        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_CREATE_GROUP, URL_CREATE_GROUP,
                "POST", params, false);
    }

    /**
     * Removes one user per call, named by toUserName; to remove several users the caller must make
     * one request per user.
     */
    public void deleteGroupMemeber(OnResponseListener listener, String sessionName, String toUserName) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        params.setParameter("toUserName", toUserName);

        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_DELETE_GROUP_MEMER, URL_DELETE_GROUP_MEMBER,
                "POST", params, false);
    }

    /**
     * Sends only the three credential fields, so the server picks the groups from the logged-in
     * user alone.
     */
    public void getGroupList(OnResponseListener listener) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());

        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_GET_GROUP_LIST, URL_GET_GROUP_LIST,
                "POST", params, false);
    }

    /**
     * Posts to the /api/session endpoint, the same one IMNewApi.getInfo uses with the same fields,
     * and the task id string also matches, so a listener cannot tell which of the two methods sent
     * the request.
     */
    public void getGroupMembers(OnResponseListener listener, String sessionName) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);

        mServerTalker.executeHttpMethod(listener, TaskId.TASKID_GET_GROUP_MEMBERS, URL_GET_GROUP_MEMBERS,
                "POST", params, false);
    }

    /**
     * String tags passed to executeHttpMethod and given back with each response, so one
     * OnResponseListener can handle several kinds of group request.
     */
    public static final class TaskId implements Serializable {

        /**
         * Has the same value as IMNewApi.TaskId.TASK_URL_GET_GROUP_INFO, so a listener that
         * compares task ids treats a member list and a session info response the same way.
         */
        public static final String TASKID_GET_GROUP_MEMBERS = "task_url_get_group_info";
        public static final String TASKID_CREATE_GROUP = "taskid_create_group";
        public static final String TASKID_CHANGE_GROUP_NAME = "taskid_change_group_name";
        public static final String TASKID_ADD_GROUP_MEMBER = "taskid_add_group_member";
        public static final String TASKID_DELETE_GROUP_MEMER = "taskid_delete_group_member";
        public static final String TASKID_GET_GROUP_LIST = "taskid_get_group_list";

    }
}
