package com.lorletor.doctor.synergy.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixrelor.imkit.db.dao.RelationDao;
import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.chat.WorkChatActivity;
import com.lorletor.doctor.synergy.fragment.addfriends.PersonInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactFragmentTest extends IMTestBase {

    static MainActivity synergyTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("page", 2)).setup().get();
        waitUntilConnected();
        return main;
    }

    /** taps a contact of the list (section, position), its section opened first, and gives the screen it opens */
    public static Intent tapContact(ExpandableListView list, int section, int position) throws Exception {
        Touch.tapChild(list, section, position);
        return started();
    }

    @Test
    public void contactsShowGroupsAndFriendsAndAFriendsProfileCallsHim() throws Exception {
        MainActivity main = synergyTab();
        Touch.tap(main.findViewById(R.id.tv_contacts));
        idle();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lv_contacts);
        waitWithServices(() -> list.getExpandableListAdapter().getGroupCount() == 4 && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("糖尿病管理团队", ((com.ixrelor.imkit.entity.FriendListEntity.FriendEntity) list.getExpandableListAdapter().getChild(0, 0)).getNickName());
        Intent profile = tapContact(list, 3, 0);
        assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class, profile).setup().get();
        TextView org = (TextView) person.findViewById(R.id.tv_optName);
        waitWithServices(() -> "第一人民医院".equals(org.getText().toString()));
        assertEquals("李华", ((TextView) person.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("010-6601-1012", ((TextView) person.findViewById(R.id.tv_depPhone)).getText().toString());
        Touch.tap(person.findViewById(R.id.tv_friend_call));
        // the call's reply re-enables the button; a good reply shows no error
        waitWithServices(() -> person.findViewById(R.id.tv_friend_call).isEnabled());
        assertNotEquals("信息有误", ShadowToast.getTextOfLatestToast());
        JSONObject call = server.im.messages.get(server.im.messages.size() - 1);
        assertEquals("Voip", call.getString("type"));
        assertEquals("1002", call.getString("toLoginName"));
        // the record as the callee's app reads it (VoipMsgContent): an unanswered call the caller ended
        JSONObject record = new JSONObject(call.getString("content"));
        assertEquals("1001|1002|-2|0", record.getString("fromUid") + "|" + record.getString("toUid") + "|" + record.getInt("audioLength") + "|" + record.getInt("videoLength"));
        // with the caller's name, as every message carries it (the callee's app names the session by it)
        assertEquals("张明", new JSONObject(call.optString("info", "{}")).optString("nickName"));
        // 李华's call to the doctor: its record shows in their chat, drawn on the right, with no failed dot
        server.im.send("1002", "1001", "Voip", new JSONObject(record.toString()).put("fromUid", "1002").put("toUid", "1001").toString());
        // and a call of 2 min 5 s that was answered
        server.im.send("1002", "1001", "Voip", new JSONObject(record.toString()).put("fromUid", "1002").put("toUid", "1001").put("audioLength", 125).toString());
        Touch.tap(person.findViewById(R.id.tv_friend_sendMsg));
        WorkChatActivity chat = Robolectric.buildActivity(WorkChatActivity.class, started()).setup().get();
        RecyclerView rows = (RecyclerView) chat.findViewById(R.id.rv_chat);
        waitWithServices(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        View called = Touch.row(rows, 1);
        assertEquals("对方取消", ((TextView) called.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.GONE, called.findViewById(R.id.iv_failed).getVisibility());
        assertEquals("通话时长 02:05", ((TextView) Touch.row(rows, 2).findViewById(R.id.tv_msg)).getText().toString());

        // deleting the friend from his profile's menu; both apps are told to reload their friends
        Touch.tap(person.findViewById(R.id.iv_more));
        Touch.tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_friend_del));
        ViewGroup buttons = (ViewGroup) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(1);
        Touch.tap(buttons.getChildAt(1));
        waitWithServices(person::isFinishing);
        assertEquals(0, server.im.friendGroup("1001", "1002"));
        waitWithServices(() -> !RelationDao.getInstance().isFriend("1002"));
    }
}
