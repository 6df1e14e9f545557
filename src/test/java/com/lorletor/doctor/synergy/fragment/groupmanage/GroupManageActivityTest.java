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
        ViewGroup root = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        EditText edit = (EditText) root.getChildAt(1);
        edit.setText(name);
        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String groupName(RecyclerView list, int position) {
        return ((TextView) laidOut(list).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_groupName)).getText().toString();
    }

    @Test
    public void groupsAreCreatedRenamedAndDeletedFromTheContactsGroupMenu() throws Exception {
        synergyTab().findViewById(R.id.iv_contact).performClick();
        ContactActivity contacts = open(ContactActivity.class);
        ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.lv_contacts);
        waitWithServices(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        View header = list.getExpandableListAdapter().getGroupView(3, false, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, header, 3, 0);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popwindow_add_event).performClick();
        GroupManageActivity manage = open(GroupManageActivity.class);
        RecyclerView groups = ((com.woxthebox.draglistview.DragListView) manage.findViewById(R.id.lv_group)).getRecyclerView();
        waitWithServices(() -> groups.getAdapter().getItemCount() > 0);
        int count = groups.getAdapter().getItemCount();
        manage.findViewById(R.id.tv_add_group).performClick();
        nameGroup("专家会诊");
        waitWithServices(() -> groups.getAdapter().getItemCount() == count + 1);
        laidOut(groups).findViewHolderForAdapterPosition(count).itemView.performClick();
        nameGroup("会诊专家");
        waitWithServices(() -> "会诊专家".equals(groupName(groups, count)));
        View row = groups.findViewHolderForAdapterPosition(count).itemView;
        assertEquals(View.GONE, groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del).getVisibility());
        row.findViewById(R.id.iv_del).performClick();
        ((SwipeItemLayout) row).onSwipeItemClick(0);
        waitWithServices(() -> groups.getAdapter().getItemCount() == count);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFriendIsMovedToANewGroupFromHisProfile() throws Exception {
        synergyTab();
        PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent(app(), PersonInfoActivity.class).putExtra("userName", "1002").putExtra("type", 1)).setup().get();
        View more = person.findViewById(R.id.iv_more);
        waitWithServices(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_group_manage).performClick();
        SelectGroupActivity select = open(SelectGroupActivity.class);
        ListView groups = (ListView) select.findViewById(R.id.lv_group);
        waitWithServices(() -> groups.getAdapter().getCount() > 0);
        int count = groups.getAdapter().getCount();
        select.findViewById(R.id.tv_add_group).performClick();
        nameGroup("转诊专家");
        waitWithServices(() -> groups.getAdapter().getCount() == count + 1);
        FriendGroupEntity added = (FriendGroupEntity) groups.getAdapter().getItem(count);
        assertEquals("转诊专家", added.getRelationGroupName());
        groups.performItemClick(null, count, 0);
        waitWithServices(() -> select.isFinishing());
        assertEquals(added.getRelationGroupId(), server.im.friendGroup("1001", "1002"));
    }
}
