/*
 * Exercises friend-group management. One test opens the group manager from the long-press menu of
 * a contacts group, then creates, renames and deletes a group. The other opens a friend's profile,
 * adds a group from the group picker, and moves the friend into it, checking the server's record.
 * Popups are reached through the application's latest popup window, and each list is polled until
 * its background load has settled.
 */
package com.lorletor.doctor.synergy.fragment.groupmanage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelor.imkit.entity.FriendGroupEntity;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.synergy.fragment.ContactFragmentTest;
import com.lorletor.doctor.synergy.SynergyScreens;
import com.lorletor.doctor.synergy.fragment.addfriends.PersonInfoActivity;
import com.lorletor.doctor.synergy.fragment.addfriends.SelectGroupActivity;
import com.lorletor.doctor.synergy.fragment.contact.ContactActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupManageActivityTest extends SynergyScreens {

    /** types name into the group-name popup shown last and confirms */
    private static void nameGroup(String name) {
        // Relies on the popup's layout: child 1 is the name field, and child 2 is a button row
        // whose child 1 confirms.
        ViewGroup root = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        EditText edit = (EditText) root.getChildAt(1);
        edit.setText(name);
        Touch.tap(((ViewGroup) root.getChildAt(2)).getChildAt(1));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView only binds holders for rows it has laid out. Measuring and laying it out
        // at a fixed 1000x2000 lets findViewHolderForAdapterPosition return a holder for the rows
        // that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String groupName(RecyclerView list, int position) {
        // Lays the list out again on every call, so a poll sees the renamed row once the adapter
        // updates.
        return ((TextView) laidOut(list).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_groupName)).getText().toString();
    }

    @Test
    public void groupsAreCreatedRenamedAndDeletedFromTheContactsGroupMenu() throws Exception {
        Touch.tap(synergyTab().findViewById(R.id.iv_contact));
        ContactActivity contacts = open(ContactActivity.class);
        ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.lv_contacts);
        // The contacts show four top-level groups; the long press goes to the last, index 3, after
        // mapping it to its flat list row.
        waitWithServices(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        Touch.longPress(Touch.row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3))));
        Touch.tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popwindow_add_event));
        GroupManageActivity manage = open(GroupManageActivity.class);
        RecyclerView groups = ((com.woxthebox.draglistview.DragListView) manage.findViewById(R.id.lv_group)).getRecyclerView();
        waitWithServices(() -> groups.getAdapter().getItemCount() > 0);
        // The count before adding is kept so the new group is expected at index count, the end of
        // the list.
        int count = groups.getAdapter().getItemCount();
        Touch.tap(manage.findViewById(R.id.tv_add_group));
        nameGroup("专家会诊");
        waitWithServices(() -> groups.getAdapter().getItemCount() == count + 1);
        // Tapping a group's row opens the same name popup, this time to rename that group.
        Touch.tapRow(groups, count);
        nameGroup("会诊专家");
        waitWithServices(() -> "会诊专家".equals(groupName(groups, count)));
        View row = groups.findViewHolderForAdapterPosition(count).itemView;
        // Row 0 shows no delete button, while the new row does.
        assertEquals(View.GONE, groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del).getVisibility());
        Touch.tap(row.findViewById(R.id.iv_del));
        // the delete button slides in by its row laying itself out by hand (SwipeItemLayout.animateMenu), which the
        // window's next layout here undoes, so its click stays a call
        ((SwipeItemLayout) row).onSwipeItemClick(0);
        // The list is back to the original count once the delete has gone through.
        waitWithServices(() -> groups.getAdapter().getItemCount() == count);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFriendIsMovedToANewGroupFromHisProfile() throws Exception {
        // 李华's profile from the contacts
        MainActivity main = synergyTab();
        Touch.tap(main.findViewById(R.id.tv_contacts));
        ExpandableListView contacts = (ExpandableListView) main.findViewById(R.id.lv_contacts);
        // idle lets the tab switch finish before the contacts list is polled.
        idle();
        waitWithServices(() -> contacts.getExpandableListAdapter().getGroupCount() == 4);
        // Group 3, child 0 is the friend whose profile opens; tapContact returns the intent the
        // tap started.
        PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class, ContactFragmentTest.tapContact(contacts, 3, 0)).setup().get();
        View more = person.findViewById(R.id.iv_more);
        // The more button is polled until visible, since it only shows once the profile has
        // loaded.
        waitWithServices(() -> more.getVisibility() == View.VISIBLE);
        Touch.tap(more);
        Touch.tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_group_manage));
        SelectGroupActivity select = open(SelectGroupActivity.class);
        ListView groups = (ListView) select.findViewById(R.id.lv_group);
        waitWithServices(() -> groups.getAdapter().getCount() > 0);
        int count = groups.getAdapter().getCount();
        Touch.tap(select.findViewById(R.id.tv_add_group));
        nameGroup("转诊专家");
        waitWithServices(() -> groups.getAdapter().getCount() == count + 1);
        // The new group sits at index count, and its id is the one the server assigned.
        FriendGroupEntity added = (FriendGroupEntity) groups.getAdapter().getItem(count);
        assertEquals("转诊专家", added.getRelationGroupName());
        Touch.tapRow(groups, count);
        waitWithServices(() -> select.isFinishing());
        // The server now files user 1002 under the new group's id for user 1001.
        assertEquals(added.getRelationGroupId(), server.im.friendGroup("1001", "1002"));
    }
}
