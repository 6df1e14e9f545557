/*
 * Checks the patient category screens: free patients, paid patients split into package and single
 * tabs, and group patients shown by group. list() reads the IndexableLayout's RecyclerView, and
 * count() reads the headcount text. Most tests change patient records before logging in, so the
 * screens load the changed roster. One test controls the main looper's timing to recreate a
 * package list that arrives after the user has switched to the single tab. It records every list
 * the adapter puts up, together with the tab chosen at that moment.
 */
package com.lorletor.doctor.patient.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.patient.chat.PatientActivity;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.patient.PatientTestBase;
import com.lorletor.doctor.widget.CommonTabLayout;
import com.lorletor.doctor.widget.indexableLayout.IndexableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category lists of paid (package / single), free and group patients, from the stand-in's roster. */
public class PatientCategoriesTest extends PatientTestBase {

    private static RecyclerView list(Activity activity) {
        return ((IndexableLayout) activity.findViewById(R.id.indexableLayout)).getRecyclerView();
    }

    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_patient_num)).getText().toString();
    }

    @Test
    public void freePatientsAreMyUnpaidNonGroupPatients() throws Exception {
        loginAs("100002");
        final FreePatientActivity free = Robolectric.buildActivity(FreePatientActivity.class).setup().get();
        settle(() -> count(free).length() > 0);
        // Account 100002 has exactly one free patient.
        assertEquals("共1人", count(free));
        assertEquals(Arrays.asList("赵敏"), texts(list(free), R.id.tv_patient));

        Touch.tap(free.findViewById(R.id.iv_search));
        // The search icon opens FilterPatientActivity, which lists more patients than the free
        // category alone.
        final FilterPatientActivity filter = Robolectric.buildActivity(FilterPatientActivity.class, nextStarted(free)).setup().get();
        settle(() -> filter.findViewById(R.id.indexableLayout) != null);
        assertEquals(Arrays.asList("陈建国", "孙丽", "赵敏"), texts(list(filter), R.id.tv_patient));
    }

    @Test
    public void paidPatientsAreSplitIntoPackageAndSingleTabs() throws Exception {
        // classify 5 moves patient 3002 onto the single tab, as the second tab's assertion shows.
        change(3002, "classify", 5);
        loginAs("100001");
        final ChargePatientActivity charge = Robolectric.buildActivity(ChargePatientActivity.class).setup().get();
        settle(() -> count(charge).length() > 0);
        assertEquals(Arrays.asList("王磊"), texts(list(charge), R.id.tv_patient));

        // The tab layout's child 0 is the strip that holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) charge.findViewById(R.id.tablayout)).getChildAt(0);
        Touch.tap(tabs.getChildAt(1));
        settle(() -> texts(list(charge), R.id.tv_patient).contains("刘秀英"));
        assertEquals("共1人", count(charge));
    }

    @Test
    public void aPackageListArrivingOnTheSingleTabStaysWithThePackageTab() throws Exception {
        change(3002, "classify", 5);
        loginAs("100001");
        // a first visit stores the roster, so the next one reads it and posts the package list 100 ms later
        ActivityController<ChargePatientActivity> first = Robolectric.buildActivity(ChargePatientActivity.class).setup();
        settle(() -> count(first.get()).length() > 0);
        // The first visit is taken fully down, so only the second screen reacts to later posts.
        first.pause().stop().destroy();
        final ChargePatientActivity charge = Robolectric.buildActivity(ChargePatientActivity.class).setup().get();
        // the main looper stands still until the package list has been read and posted
        long posted = SystemClock.uptimeMillis() + 100;
        // The loop waits in real time and gives up after 5 s, so the test cannot hang if nothing
        // is posted.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < posted && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // every list the screen puts up, with the tab chosen at that moment
        final CommonTabLayout tabLayout = charge.findViewById(R.id.tablayout);
        final List<String> shown = new ArrayList<>();
        // Each data change binds a fresh holder for every item and records "tab name"; rows
        // without tv_patient, such as headers, are skipped.
        list(charge).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                RecyclerView.Adapter adapter = list(charge).getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // Building holders here avoids depending on which rows the RecyclerView has
                    // laid out.
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(list(charge), adapter.getItemViewType(i));
                    adapter.bindViewHolder(holder, i);
                    TextView name = holder.itemView.findViewById(R.id.tv_patient);
                    if (name != null) {
                        shown.add(tabLayout.getCurrentTab() + " " + name.getText());
                    }
                }
            }
        });
        // the user sends the loading dialog away and chooses the single tab before the package list is there
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        Touch.tap(tabs.getChildAt(1));
        settle(() -> texts(list(charge), R.id.tv_patient).contains("刘秀英"));
        // Only one list was shown, with tab 1 current: the package list that arrived late was
        // never put up on the single tab.
        assertEquals(Arrays.asList("1 刘秀英"), shown);
        assertEquals(Arrays.asList("刘秀英"), texts(list(charge), R.id.tv_patient));

        // Going back to the package tab still shows the package list.
        Touch.tap(tabs.getChildAt(0));
        settle(() -> texts(list(charge), R.id.tv_patient).contains("王磊"));
        assertEquals(Arrays.asList("王磊"), texts(list(charge), R.id.tv_patient));
    }

    @Test
    public void anEmptySingleTabCoversThePackageList() throws Exception {
        loginAs("100002");
        final ChargePatientActivity charge = Robolectric.buildActivity(ChargePatientActivity.class).setup().get();
        settle(() -> texts(list(charge), R.id.tv_patient).contains("孙丽"));
        // Account 100002 has no single patients, so the second tab shows the empty page.
        Touch.tap(((ViewGroup) ((ViewGroup) charge.findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(1));
        final View empty = charge.findViewById(R.id.defaultPageView);
        settle(() -> empty.isShown());
        // Relayout gives the empty page real bounds before the rectangles are compared.
        Touch.relayout(empty);
        android.graphics.Rect shown = new android.graphics.Rect();
        android.graphics.Rect listed = new android.graphics.Rect();
        empty.getGlobalVisibleRect(shown);
        list(charge).getGlobalVisibleRect(listed);
        // The empty page's visible area contains the list's, so the package list stays hidden
        // beneath it.
        assertTrue(shown.contains(listed));
    }

    @Test
    public void groupPatientsAreShownByGroup() throws Exception {
        // 刘秀英 joins the 高血压组, 王磊 陈建国's 慢病管理组
        for (int userId : new int[]{3002, 3003}) {
            // These fields move each patient into a group; 3002 and 3003 get different group ids,
            // names and ranks.
            change(userId, "rootTypeCode", "JTTC");
            change(userId, "blocId", userId == 3002 ? 2 : 1);
            change(userId, "blocName", userId == 3002 ? "高血压组" : "慢病管理组");
            change(userId, "blocRank", userId == 3002 ? 2 : 1);
        }
        loginAs("100001");
        final GroupPatientActivity group = Robolectric.buildActivity(GroupPatientActivity.class).setup().get();
        final RecyclerView groups = (RecyclerView) group.findViewById(R.id.recyclerview_group);
        settle(() -> groups.getAdapter() != null);
        assertEquals(Arrays.asList("高血压组", "慢病管理组"), texts(groups, R.id.tv_name));
        // The first group shown has one member.
        assertEquals("共1人", count(group));

        Touch.tapRow(groups, 1);
        // Row 1 selects the second group, and the empty page stays hidden because the group has
        // members.
        assertEquals("共2人", count(group));
        assertEquals(View.GONE, group.findViewById(R.id.defaultPageView).getVisibility());

        // a member's row opens the member (the row's tick box takes no touch of its own)
        ExpandableListView members = group.findViewById(R.id.listview_patient);
        // Finds the first group position that has children instead of assuming which one holds
        // members.
        int level = 0;
        while (members.getExpandableListAdapter().getChildrenCount(level) == 0) {
            level++;
        }
        Touch.tapChild(members, level, 0);
        Intent next = nextStarted(group);
        assertEquals(PatientActivity.class.getName(), next.getComponent().getClassName());
        // The patientId extra is the tapped member's userId as a string.
        assertEquals(((PatientWithFilte) members.getExpandableListAdapter().getChild(level, 0)).userId + "", next.getStringExtra("patientId"));
    }
}
