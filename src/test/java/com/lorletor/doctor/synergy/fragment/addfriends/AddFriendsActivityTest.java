/*
 * Drives the friend-request flow against the test server's IM side. One test walks from the
 * synergy tab's add menu through a department's doctor list to the send screen, then checks the
 * request the server recorded. The other seeds a pending request, accepts it from the request
 * session, and checks the friend group each side is filed under. Both rely on the base class's
 * helpers, which open the activity started last and let background services run until a condition
 * holds.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.synergy.SynergyScreens;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddFriendsActivityTest extends SynergyScreens {

    /**
     * Rows arrive from a background load, so this waits until the list has an adapter holding at
     * least position+1 rows before tapping. For position 1 that means a count of two or more.
     */
    private static void tapRow(ListView list, int position) throws Exception {
        waitWithServices(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        Touch.tapRow(list, position);
    }

    @Test
    public void aColleagueFromADepartmentGetsAFriendRequest() throws Exception {
        MainActivity main = synergyTab();
        Touch.tap(main.findViewById(R.id.iv_add));
        tapPopup("添加好友");
        AddFriendsActivity add = open(AddFriendsActivity.class);
        tapRow((ListView) add.findViewById(R.id.lv_department), 0);
        SelectFriendActivity select = open(SelectFriendActivity.class);
        ListView doctors = (ListView) select.findViewById(R.id.lv_department);
        // The department holds exactly two doctors, and row 1, the second, is the one whose name
        // the send screen shows next.
        assertEquals(2, doctors.getAdapter().getCount());
        tapRow(doctors, 1);
        SendAddFriendActivity send = open(SendAddFriendActivity.class);
        assertEquals("王芳", ((TextView) send.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("我的同事", ((TextView) send.findViewById(R.id.tv_group)).getText().toString());
        // The head bar's right button sends the request; the app then starts the main activity and
        // shows a toast.
        tapHeadRight(send);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("已发送加好友申请", ShadowToast.getTextOfLatestToast());
        // validates holds the requests the server received, in order, so index 0 is the single one
        // this test sent, carrying relation group id 1 alongside the group name shown above.
        JSONObject request = server.im.validates.get(0);
        assertEquals("1001", request.getString("from"));
        assertEquals("1003", request.getString("to"));
        assertEquals(1, request.getLong("relationGroupId"));
    }

    @Test
    public void aRequestIsAcceptedFromTheRequestSessionAndBothAreFriends() throws Exception {
        server.im.requestFriend("1003", "1001", "我是内分泌科王芳");
        MainActivity main = synergyTab();
        RecyclerView sessions = (RecyclerView) main.findViewById(R.id.lv_session);
        // The test taps row 1, so it waits for more than one row before the request session can be
        // reached.
        waitWithServices(() -> sessions.getAdapter().getItemCount() > 1);
        Touch.tapRow(sessions, 1);
        FriendVerifyActivity verify = open(FriendVerifyActivity.class);
        ListView requests = (ListView) verify.findViewById(R.id.lv_friends);
        waitWithServices(() -> requests.getAdapter().getCount() == 1);
        View row = Touch.row(requests, 0);
        assertEquals("王芳", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("我是内分泌科王芳", ((TextView) row.findViewById(R.id.tv_job)).getText().toString());
        TextView status = (TextView) row.findViewById(R.id.tv_status);
        assertEquals("同意", status.getText().toString());
        Touch.tap(status);
        // getView with a null convert view builds a fresh row from the adapter's current data, so
        // the poll sees the status after the accept rather than the row inflated before it.
        waitWithServices(() -> "已添加".equals(((TextView) requests.getAdapter().getView(0, null, requests).findViewById(R.id.tv_status)).getText().toString()));
        // Accepting files each side in a group on the server: the accepter puts the requester in
        // group 1, while the requester's record of the accepter is in group 3.
        assertEquals(1, server.im.friendGroup("1001", "1003"));
        assertEquals(3, server.im.friendGroup("1003", "1001"));
    }
}
