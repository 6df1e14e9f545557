package com.lorletor.doctor.synergy.fragment.workcircle;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.synergy.SynergyScreens;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.lorletor.doctor.chat.ChatActivityTest.workChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorkCircleActivityTest extends SynergyScreens {

    private static JSONObject chatRoom(String nickName) {
        for (JSONObject group : server.im.groups.values()) {
            if (group.optString("nickName").equals(nickName)) {
                return group;
            }
        }
        return null;
    }

    @Test
    public void aDiscussionGroupIsCreatedWithAWorkGroupsMember() throws Exception {
        synergyTab().findViewById(R.id.iv_add).performClick();
        tapPopup("发起群聊");
        CreatWorkCircleActivity create = open(CreatWorkCircleActivity.class);
        create.findViewById(R.id.tv_work_circle).performClick();
        ListView workGroups = (ListView) ((ViewPager) create.findViewById(R.id.viewPager)).getChildAt(0);
        waitWithServices(() -> workGroups.getAdapter() != null && workGroups.getAdapter().getCount() == 1);
        workGroups.performItemClick(null, 0, 0);
        PersonSelectActivity select = open(PersonSelectActivity.class);
        ListView members = (ListView) select.findViewById(R.id.lv_person);
        members.getAdapter().getView(1, null, members).performClick();
        select.findViewById(R.id.tv_creat).performClick();
        waitWithServices(select::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        JSONObject group = chatRoom("李华、张明");
        assertEquals("[\"1002\",\"1001\"]", group.getJSONArray("members").toString());
        assertEquals("DISCUSS_GROUP", group.getString("tag"));
    }

    @Test
    public void aDiscussionGroupGetsAFriendAsMemberIsMutedAndRenamed() throws Exception {
        StaffSession.signIn(server.store, "100001");
        // the discussion group chat's menu
        ((ViewHeadBar) workChat("1003", "601@ChatRoom", "今天的门诊病例").findViewById(R.id.ActivityBaseHead_viewHeadBar)).getRightLayout().performClick();
        tapPopup("群设置");
        WorkCircleActivity circle = open(WorkCircleActivity.class);
        GridView members = (GridView) circle.findViewById(R.id.gv_doctor);
        waitWithServices(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
        circle.findViewById(R.id.checkbox).performClick();
        waitWithServices(() -> server.im.session("1001", "601@ChatRoom") != null && server.im.session("1001", "601@ChatRoom").getInt("muteNotification") == 1);
        members.performItemClick(null, 2, 0);
        CreatWorkCircleActivity add = open(CreatWorkCircleActivity.class);
        ViewGroup friendsBox = (ViewGroup) add.findViewById(R.id.ll_friends);
        ExpandableListView friends = (ExpandableListView) friendsBox.getChildAt(friendsBox.getChildCount() - 1);
        waitWithServices(() -> friends.getExpandableListAdapter() != null);
        friends.getExpandableListAdapter().getChildView(0, 0, false, null, friends).performClick();
        add.findViewById(R.id.tv_creat).performClick();
        waitWithServices(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"1001\",\"1003\",\"1002\"]", server.im.groups.get("601@ChatRoom").getJSONArray("members").toString());
        ((EditText) circle.findViewById(R.id.edt_groupName)).setText("门诊病例讨论");
        circle.onBackPressed();
        waitWithServices(circle::isFinishing);
        assertEquals("门诊病例讨论", server.im.groups.get("601@ChatRoom").getString("nickName"));
    }
}
