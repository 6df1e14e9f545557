/*
 * Tests discussion groups end to end against the test server. The first test creates a group from
 * a work group's member, opens it from the session list, visits its settings and a member's
 * profile, then leaves it. The second opens a group with no messages yet, checks its @ list and
 * the cursor on its name field, and sees a rename fail with the server stopped. The third adds a
 * friend to an existing group, mutes it and renames it. Server state is read straight from the IM
 * side's groups map and sessions, local state from the session table, each polled until background
 * services catch up.
 */
package com.lorletor.doctor.synergy.fragment.workcircle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.SessionItem;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.chat.WorkChatActivity;
import com.lorletor.doctor.synergy.SynergyScreens;
import com.lorletor.doctor.synergy.fragment.addfriends.PersonInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.lorletor.doctor.chat.ChatActivityTest.workChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkCircleActivityTest extends SynergyScreens {

    /**
     * Scans the server's groups and returns the first one whose nickName matches, or null when
     * none does.
     */
    private static JSONObject chatRoom(String nickName) {
        for (JSONObject group : server.im.groups.values()) {
            if (group.optString("nickName").equals(nickName)) {
                return group;
            }
        }
        return null;
    }

    /** the position of the session list's row of this name, or -1 */
    private static int row(RecyclerView list, String name) {
        // Lays the list out first so holders exist for the visible rows. Rows without a holder are
        // skipped, so a name outside the laid-out area reads as -1.
        Touch.relayout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && name.equals(((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** the name under a member of the grid */
    private static String name(GridView grid, int position) {
        // Asks the adapter for a fresh view of the position rather than the grid's child, so the
        // name can be read whether or not the grid has been laid out.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void aDiscussionGroupIsCreatedWithAWorkGroupsMember() throws Exception {
        MainActivity main = synergyTab();
        Touch.tap(main.findViewById(R.id.iv_add));
        tapPopup("发起群聊");
        CreatWorkCircleActivity create = open(CreatWorkCircleActivity.class);
        Touch.tap(create.findViewById(R.id.tv_work_circle));
        ListView workGroups = (ListView) ((ViewPager) create.findViewById(R.id.viewPager)).getChildAt(0);
        // Exactly one work group is offered on the picker's first page.
        waitWithServices(() -> workGroups.getAdapter() != null && workGroups.getAdapter().getCount() == 1);
        Touch.tapRow(workGroups, 0);
        PersonSelectActivity select = open(PersonSelectActivity.class);
        ListView members = (ListView) select.findViewById(R.id.lv_person);
        // Picking row 1 adds that member; the created group then holds user 1002 followed by the
        // creator, 1001.
        Touch.tapRow(members, 1);
        Touch.tap(select.findViewById(R.id.tv_creat));
        waitWithServices(select::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        JSONObject group = chatRoom("李华、张明");
        // Members are in the order the server stored them, 1002 then 1001, and the group's default
        // name joins both names in that same order.
        assertEquals("[\"1002\",\"1001\"]", group.getJSONArray("members").toString());
        assertEquals("DISCUSS_GROUP", group.getString("tag"));

        // the group's notice files its session under the group's name; its settings open from the chat's menu
        RecyclerView sessions = (RecyclerView) main.findViewById(R.id.lv_session);
        // The session row only appears after the group's notice arrives, so the test polls for it
        // by name before tapping it.
        waitWithServices(() -> row(sessions, "李华、张明") >= 0);
        Touch.tapRow(sessions, row(sessions, "李华、张明"));
        // The chat's head-bar right layout opens the menu that holds the settings entry.
        WorkChatActivity chat = open(WorkChatActivity.class);
        Touch.tap(((ViewHeadBar) chat.findViewById(R.id.ActivityBaseHead_viewHeadBar)).getRightLayout());
        tapPopup("群设置");
        WorkCircleActivity circle = open(WorkCircleActivity.class);
        EditText name = (EditText) circle.findViewById(R.id.edt_groupName);
        assertEquals("李华、张明", name.getText().toString());
        Touch.tap(name);
        // A tap on the name field puts the cursor after its last character.
        assertEquals(name.length(), name.getSelectionStart());

        // a friend in the member grid: his profile shows his friend group, message and call
        GridView grid = (GridView) circle.findViewById(R.id.gv_doctor);
        // A two-member group shows three grid cells; as the last test shows, the cell after the
        // members opens the add-member screen.
        waitWithServices(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        Touch.tapRow(grid, 0);
        PersonInfoActivity friend = open(PersonInfoActivity.class);
        TextView friendGroup = (TextView) friend.findViewById(R.id.tv_groupName);
        waitWithServices(() -> "我的同事".equals(friendGroup.getText().toString()));
        assertEquals(View.VISIBLE, friend.findViewById(R.id.tv_friend_sendMsg).getVisibility());
        assertEquals(View.VISIBLE, friend.findViewById(R.id.tv_friend_call).getVisibility());

        // leaving the group: the others are told, the session goes
        Touch.tap(circle.findViewById(R.id.btn_exit));
        // Child 1 of the confirm popup holds its buttons, and button 1 confirms leaving.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(1);
        Touch.tap(buttons.getChildAt(1));
        waitWithServices(circle::isFinishing);
        // Only 1002 remains after the leave, and the local session keyed by the group's userName
        // is then removed.
        assertEquals("[\"1002\"]", group.getJSONArray("members").toString());
        waitWithServices(() -> SessionDao.getInstance().exist(group.getString("userName")) == null);
    }

    @Test
    public void aGroupWithoutAConversationShowsItsNameAndItsMembersNames() throws Exception {
        // 联系人 → 门诊讨论组 (no message yet) → its chat, titled by the group
        MainActivity main = synergyTab();
        Touch.tap(main.findViewById(R.id.tv_contacts));
        idle();
        ExpandableListView contacts = (ExpandableListView) main.findViewById(R.id.lv_contacts);
        // Besides the four groups, group 1 must have loaded its one child, the discussion group,
        // before the tap.
        waitWithServices(() -> contacts.getExpandableListAdapter().getGroupCount() == 4 && contacts.getExpandableListAdapter().getChildrenCount(1) == 1);
        Touch.tapChild(contacts, 1, 0);
        WorkChatActivity chat = open(WorkChatActivity.class);
        ViewHeadBar head = (ViewHeadBar) chat.findViewById(R.id.ActivityBaseHead_viewHeadBar);
        assertEquals("门诊讨论组", head.getTitleTextView().getText().toString());

        // @ lists 王芳 (no friend, silent since the start) by her name
        EditText input = (EditText) chat.findViewById(R.id.edt_chat_input);
        // Typing @ with the cursor after it makes the chat start the @ picker for a result; idle
        // lets that start happen before its intent is taken.
        input.setText("@");
        input.setSelection(1);
        idle();
        com.lorletor.doctor.synergy.fragment.chat.AtPersonActivity at = Robolectric.buildActivity(
                com.lorletor.doctor.synergy.fragment.chat.AtPersonActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        ListView people = (ListView) at.findViewById(R.id.lv_person);
        // The picker is expected to list a single person.
        waitWithServices(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
        assertEquals("王芳", ((TextView) Touch.row(people, 0).findViewById(R.id.tv_name)).getText().toString());

        // 群设置 shows the name, and a tap on it puts the cursor at its end
        Touch.tap(head.getRightLayout());
        tapPopup("群设置");
        WorkCircleActivity circle = open(WorkCircleActivity.class);
        EditText name = (EditText) circle.findViewById(R.id.edt_groupName);
        assertEquals("门诊讨论组", name.getText().toString());
        Touch.tap(name);
        assertEquals(name.length(), name.getSelectionStart());
        // a shorter name typed in: a tap on it puts the cursor at its end
        name.setText("门诊");
        Touch.tap(name);
        // After the shorter text is typed, the cursor lands at 2, the new length, not at its old
        // position.
        assertEquals(2, name.getSelectionStart());
        // leaving renames it; with the server out of reach the rename fails: the doctor is told and stays
        int toasts = ShadowToast.shownToastCount();
        // Stopping the server makes the rename request fail. The finally block starts a new server
        // so later tests have one even if an assertion here fails.
        server.stop();
        try {
            // The back press sends the rename instead of leaving at once; the screen only finishes
            // when the rename succeeds.
            circle.onBackPressed();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertFalse(circle.isFinishing());
        } finally {
            server = StandInServer.start(0);
        }
    }

    @Test
    public void aDiscussionGroupGetsAFriendAsMemberIsMutedAndRenamed() throws Exception {
        StaffSession.signIn(server.store, "100001");
        // the discussion group chat's menu
        Touch.tap(((ViewHeadBar) workChat("1003", "601@ChatRoom", "今天的门诊病例").findViewById(R.id.ActivityBaseHead_viewHeadBar)).getRightLayout());
        tapPopup("群设置");
        WorkCircleActivity circle = open(WorkCircleActivity.class);
        GridView members = (GridView) circle.findViewById(R.id.gv_doctor);
        waitWithServices(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
        // The first two cells name the current members in the server's order.
        assertEquals("张明 王芳", name(members, 0) + " " + name(members, 1));
        Touch.tap(circle.findViewById(R.id.checkbox));
        // The mute is recorded on the server's session for user 1001 and this group. That session
        // may not exist yet, hence the null check before reading muteNotification.
        waitWithServices(() -> server.im.session("1001", "601@ChatRoom") != null && server.im.session("1001", "601@ChatRoom").getInt("muteNotification") == 1);
        // Position 2, just after the two members, opens the add-member screen.
        Touch.tapRow(members, 2);
        CreatWorkCircleActivity add = open(CreatWorkCircleActivity.class);
        ViewGroup friendsBox = (ViewGroup) add.findViewById(R.id.ll_friends);
        // The friend tree is the last child of its box.
        ExpandableListView friends = (ExpandableListView) friendsBox.getChildAt(friendsBox.getChildCount() - 1);
        waitWithServices(() -> friends.getExpandableListAdapter() != null);
        // Child 0 of friend group 0 is the friend who gets added, user 1002 according to the
        // member list checked below.
        Touch.tapChild(friends, 0, 0);
        Touch.tap(add.findViewById(R.id.tv_creat));
        waitWithServices(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The new member is appended after the existing 1001 and 1003.
        assertEquals("[\"1001\",\"1003\",\"1002\"]", server.im.groups.get("601@ChatRoom").getJSONArray("members").toString());
        ((EditText) circle.findViewById(R.id.edt_groupName)).setText("门诊病例讨论");
        // Leaving the settings screen saves the typed name on the server; the screen finishes once
        // that succeeds.
        circle.onBackPressed();
        waitWithServices(circle::isFinishing);
        assertEquals("门诊病例讨论", server.im.groups.get("601@ChatRoom").getString("nickName"));
        // the rename's notice gives the session its new name
        waitWithServices(() -> "门诊病例讨论".equals(SessionDao.getInstance().exist("601@ChatRoom").getNickName()));
    }
}
