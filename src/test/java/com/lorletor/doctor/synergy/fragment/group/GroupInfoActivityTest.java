/*
 * Checks the team info screen reached from a work group chat's menu. The server's data is changed
 * first, so the team has three patients of whom two are served, plus a member who is not the
 * doctor's friend. The screen's start time, counts, member strip and both patient lists are then
 * checked against those numbers.
 */
package com.lorletor.doctor.synergy.fragment.group;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.synergy.SynergyScreens;

import org.junit.Test;

import static com.lorletor.doctor.chat.ChatActivityTest.workChat;
import static org.junit.Assert.assertEquals;

public class GroupInfoActivityTest extends SynergyScreens {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the number beside this label */
    private static String count(GroupInfoActivity info, String label) {
        // Finds the label's text view and takes its parent's second child as the value. This
        // relies on the label and its number sharing a parent, with the number at index 1.
        return ((TextView) ((ViewGroup) Screens.text(info, label).getParent()).getChildAt(1)).getText().toString();
    }

    @Test
    public void aWorkGroupsTeamInfoShowsMembersNumbersAndBothPatientLists() throws Exception {
        // 赵敏, with no service, is the team's too: three patients, two served
        server.store.patient("3004").put("teamId", "501");
        // and 王芳, not a friend of the doctor, is in its group
        server.im.groups.get("501@SuperGroup").getJSONArray("members").put("1003");
        StaffSession.signIn(server.store, "100001");
        // the work group chat's menu
        Touch.tap(((ViewHeadBar) workChat("1002", "501@SuperGroup", "明天查房").findViewById(R.id.ActivityBaseHead_viewHeadBar)).getRightLayout());
        tapPopup("团队信息");
        GroupInfoActivity info = open(GroupInfoActivity.class);
        TextView time = (TextView) info.findViewById(R.id.tv_time);
        // The counts are read right after this wait, so they are expected to have arrived with the
        // team details that fill in the start time.
        waitWithServices(() -> "2026-03-01".equals(time.getText().toString()));
        assertEquals("2位", count(info, "累计服务"));
        assertEquals("3位用户", count(info, "患者总数"));
        RecyclerView members = (RecyclerView) info.findViewById(R.id.rv_doctor);
        // Three members: the group's own plus user 1003, appended above, which comes last in the
        // strip.
        waitWithServices(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 3);
        // the members side by side in the strip, each with his name
        Screens.layout(info);
        assertEquals(3, members.getChildCount());
        assertEquals("张明 李华 王芳", text(members.getChildAt(0), R.id.tv_name) + " " + text(members.getChildAt(1), R.id.tv_name) + " " + text(members.getChildAt(2), R.id.tv_name));
        ViewPager pages = (ViewPager) info.findViewById(R.id.viewPager);
        // Page 0 of the pager lists the served patients, and page 1 all of the team's patients.
        ListView served = (ListView) pages.getChildAt(0);
        ListView patients = (ListView) pages.getChildAt(1);
        // Two served and three in all, matching the counts shown above now that patient 3004
        // belongs to the team.
        waitWithServices(() -> served.getAdapter().getCount() == 2 && patients.getAdapter().getCount() == 3);
        View row = served.getAdapter().getView(0, null, served);
        assertEquals("陈建国", text(row, R.id.tv_name));
        assertEquals("2型糖尿病", text(row, R.id.tv_ill_name));
        assertEquals("王磊", text(patients.getAdapter().getView(1, null, patients), R.id.tv_name));
    }
}
