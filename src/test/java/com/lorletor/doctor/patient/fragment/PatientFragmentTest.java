/*
 * Drives the main screen's patient tab against the test server: the roster, team and panel
 * filters, following a patient from a swiped row, opening a patient's overview, and two search
 * screens. Most tests start from contacts(). It logs in, opens MainActivity on page 1, taps the
 * contacts entry and waits until the topmost roster list has rows. list() and last() pick that
 * topmost list, because a refresh stacks a new IndexableLayout over the old one. count() reads the
 * drop-down's headcount text, and tests poll it with settle() to know that a filter or reload has
 * taken effect. change() edits patient records on the server, before the screen loads or before a
 * refresh. The IM search test connects an IM session and tears all IM state down at its end.
 */
package com.lorletor.doctor.patient.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.IMUtil;
import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.StartedServices;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.patient.PatientTestBase;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.chat.PatientActivity;
import com.lorletor.doctor.patient.filteView.DropDownView;
import com.lorletor.doctor.synergy.fragment.chat.MessageActivity;
import com.lorletor.doctor.widget.indexableLayout.IndexableLayout;
import com.lorletor.doctor.workbench.SearchPatientActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.ImClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PatientFragmentTest extends PatientTestBase {

    /** The main screen's patient tab with its contact list shown and loaded. */
    private MainActivity contacts(String account) throws Exception {
        // Logging in comes before building the activity, so its setup already sees the account.
        loginAs(account);
        // setup() runs create, start and resume, so the views exist when the contacts entry is
        // tapped.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("page", 1)).setup().get();
        Touch.tap(main.findViewById(R.id.tv_contacts));
        // list(main) is called twice because it returns null until a roster layout has been added,
        // and a roster with no rows is not yet loaded.
        settle(() -> list(main) != null && list(main).getAdapter().getItemCount() > 0);
        return main;
    }

    /** The roster's list on top (a refresh lays a new one over the old). */
    private static RecyclerView list(MainActivity main) {
        // An empty container or a missing layout yields null, which callers treat as "not loaded
        // yet".
        IndexableLayout top = last(main.findViewById(R.id.fl_patient_content));
        return top == null ? null : top.getRecyclerView();
    }

    /**
     * Depth-first walk in child order that keeps the last IndexableLayout it meets. A match found
     * deeper or in a later child replaces an earlier one. For a container with children [old
     * layout, new layout], it returns the new one, which is drawn on top.
     */
    private static IndexableLayout last(View view) {
        IndexableLayout found = view instanceof IndexableLayout ? (IndexableLayout) view : null;
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and
        // returns itself or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            IndexableLayout inner = last(((ViewGroup) view).getChildAt(i));
            // A null result from a child never clears a layout already found.
            found = inner == null ? found : inner;
        }
        return found;
    }

    /** The drop-down's count text (共N人). */
    private static String count(MainActivity main) {
        ViewGroup dropDown = (ViewGroup) main.findViewById(R.id.drop_down_view);
        // Relies on DropDownView's child order: child 2 is the headcount TextView.
        return ((TextView) dropDown.getChildAt(2)).getText().toString();
    }

    @Test
    public void rosterShowsMyPatientsAndFiltersByTeam() throws Exception {
        MainActivity main = contacts("100001");
        assertEquals("共3人", count(main));
        assertEquals(Arrays.asList("陈建国", "刘秀英", "王磊"), texts(list(main), R.id.tv_patient));

        DropDownView dropDown = (DropDownView) main.findViewById(R.id.drop_down_view);
        // Child 0 of the drop-down is its tab bar, and that bar's child 1 opens the team menu.
        Touch.tap(((ViewGroup) dropDown.getChildAt(0)).getChildAt(1));
        // The content frame's child 1 holds the team list, matching the tab that was tapped.
        RecyclerView teams = (RecyclerView) dropDown.getFrameLayoutContent().getChildAt(1);
        assertEquals(Arrays.asList("全部团队", "糖尿病管理团队", "高血压管理团队"), texts(teams, 0));
        // Row 1 is the first named team. It narrows the roster from 3 patients to 2.
        Touch.tapRow(teams, 1);
        settle(() -> "共2人".equals(count(main)));
        assertEquals(Arrays.asList("陈建国", "王磊"), texts(list(main), R.id.tv_patient));
    }

    @Test
    public void followingAPatientFromTheRosterIsStored() throws Exception {
        // Patient 3002 starts with no followers, so its row offers 关注 rather than 取消关注.
        change(3002, "attentionStaffIds", new JSONArray());
        MainActivity main = contacts("100001");
        // Position 3 counts every list position, including non-patient rows, which is why the next
        // line checks the name.
        View liu = row(list(main), 3);
        assertEquals("刘秀英", ((TextView) liu.findViewById(R.id.tv_patient)).getText().toString());
        // the row slides open to the left, uncovering 关注
        swipeLeft(list(main), 3);
        // The follow option can only be tapped after the swipe has uncovered it.
        Touch.tap(liu.findViewById(R.id.tv_attention));
        settle(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The quoted form matches a string element "2001" in the stored JSON array, not a bare
        // number.
        assertTrue(patient(3002).getJSONArray("attentionStaffIds").toString().contains("\"2001\""));
        // The row is fetched again, because the adapter may rebind it after the follow succeeds.
        assertEquals("取消关注", ((TextView) row(list(main), 3).findViewById(R.id.tv_attention)).getText().toString());
    }

    @Test
    public void tappingAPatientOpensTheOverview() throws Exception {
        MainActivity main = contacts("100001");
        Touch.tapRow(list(main), 1);
        // nextStarted returns the intent the roster started, so that intent's target and extras
        // can be checked.
        Intent next = nextStarted(main);
        assertEquals(PatientActivity.class.getName(), next.getComponent().getClassName());
        // Building from that intent hands the overview the patient extras the roster put in.
        final PatientActivity overview = Robolectric.buildActivity(PatientActivity.class, next).setup().get();
        // The phone text and the plan list load separately, so the test waits for both before
        // asserting.
        settle(() -> ((TextView) overview.findViewById(R.id.tv_phone)).length() > 0
                && ((RecyclerView) overview.findViewById(R.id.recyclerview)).getAdapter() != null);
        assertEquals("陈建国 男 62", ((TextView) overview.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("手机号：13600136001", ((TextView) overview.findViewById(R.id.tv_phone)).getText().toString());
        // A selected attention icon means the logged-in doctor follows this patient.
        assertTrue(overview.findViewById(R.id.iv_attention).isSelected());
        assertEquals(Arrays.asList("糖尿病年度管理"), texts((RecyclerView) overview.findViewById(R.id.recyclerview), R.id.tv_name));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.rb_healthplan).getVisibility());
    }

    @Test
    public void searchFindsPatientsAndTheirMessages() throws Exception {
        // Ends any IM session left over from an earlier test before logging in again.
        IMMessageManager.getInstance().endIM();
        loginAs("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("page", 1)).setup().get();
        IMTestBase.waitUntilConnected();
        // the patient writes in his group; the message arrives with the group's tag
        ImClient patient = ImClient.login(server.im, "3001");
        long msgId = patient.send("G3001@SuperGroup", "Text", "王医生说血糖偏高");
        // The patient's client is closed, so only the app's own connection stays open.
        patient.closeBlocking();
        // waitWithServices runs the started services while polling, until the message is stored
        // locally.
        IMTestBase.waitWithServices(() -> MessageDao.getInstance().getMessageItem(msgId) != null);
        assertEquals("DOCTOR_USER_GROUP", MessageDao.getInstance().getMessageItem(msgId).getTag());

        // the word 搜索 lies in the search entry's area
        Touch.tap(Screens.text((View) main.findViewById(R.id.iv_search).getParent(), "搜索"));
        Intent opened = nextStarted(main);
        assertEquals(SearchPatientMessageActivity.class.getName(), opened.getComponent().getClassName());
        final SearchPatientMessageActivity search = Robolectric.buildActivity(SearchPatientMessageActivity.class, opened).setup().get();
        // Waits until the filter cache holds patient 3003, so the typed query has local data to
        // match.
        settle(() -> PatientFilterCache.getInstance().findByUserId("3003") != null);
        ((EditText) search.findViewById(R.id.edt_search)).setText("王");
        final View contact = search.findViewById(R.id.contact1);
        settle(() -> ((TextView) contact.findViewById(R.id.tv_patient)).length() > 0);
        assertEquals("王磊", ((TextView) contact.findViewById(R.id.tv_patient)).getText().toString());
        // A hidden second contact slot shows that exactly one patient matched.
        assertEquals(View.GONE, search.findViewById(R.id.contact2).getVisibility());
        View found = search.findViewById(R.id.message1);
        assertEquals("陈建国", ((TextView) found.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("王医生说血糖偏高", ((TextView) found.findViewById(R.id.tv_content)).getText().toString());

        Touch.tap(contact);
        Intent next = nextStarted(search);
        assertEquals(PatientActivity.class.getName(), next.getComponent().getClassName());
        // The contact's tap carries the matched patient's id as the patientId extra.
        assertEquals("3003", next.getStringExtra("patientId"));
        Touch.tap(found);
        assertEquals(MessageActivity.class.getName(), nextStarted(search).getComponent().getClassName());
        // Tears down services, the IM session and IM files, so later tests start without this
        // connection or its stored messages.
        StartedServices.stopAll();
        IMMessageManager.getInstance().endIM();
        IMUtil.getInstance().deleteFile();
        IMUtil.getInstance().resert();
    }

    @Test
    public void rosterSearchFindsAPatientAndOpensIt() throws Exception {
        MainActivity main = contacts("100001");
        // The head bar's right layout is the roster's search entry.
        Touch.tap(((ViewHeadBar) main.findViewById(R.id.ActivityBaseHead_viewHeadBar)).getRightLayout());
        Intent next = nextStarted(main);
        assertEquals(SearchPatientActivity.class.getName(), next.getComponent().getClassName());
        final SearchPatientActivity search = Robolectric.buildActivity(SearchPatientActivity.class, next).setup().get();
        loaded();
        ((EditText) search.findViewById(R.id.edt_search)).setText("刘");
        final RecyclerView found = (RecyclerView) search.findViewById(R.id.recyclerview);
        settle(() -> found.getAdapter() != null);
        // Only one patient's name contains "刘".
        assertEquals(Arrays.asList("刘秀英"), texts(found, R.id.tv_patient));

        Touch.tapRow(found, 0);
        // Row 0 opens patient 3002 via the patientId extra.
        assertEquals("3002", nextStarted(search).getStringExtra("patientId"));
    }

    @Test
    public void filterPanelKeepsFollowedPatientsOldestFirst() throws Exception {
        // Patient 3003 becomes followed and, at age 70, older than the other followed patient.
        change(3003, "attentionStaffIds", new JSONArray("[\"2001\"]"));
        change(3003, "age", 70);
        final MainActivity main = contacts("100001");
        DropDownView dropDown = (DropDownView) main.findViewById(R.id.drop_down_view);
        // The drop-down's fourth tab, child 3, opens the filter panel.
        Touch.tap(((ViewGroup) dropDown.getChildAt(0)).getChildAt(3));
        ViewGroup panel = (ViewGroup) dropDown.getFrameLayoutContent().getChildAt(3);
        // The panel's child 0 wraps the section container. Sections 1 and 5 are the lists whose
        // rows are tapped below.
        ViewGroup sections = (ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        Touch.tapRow((AbsListView) sections.getChildAt(1), 2);
        Touch.tapRow((RecyclerView) sections.getChildAt(5), 3);
        // The panel's child 1 is the button bar, and its child 1 applies the choice.
        Touch.tap(((ViewGroup) panel.getChildAt(1)).getChildAt(1));

        settle(() -> "共2人".equals(count(main)));
        // Filtered results appear in R.id.recy rather than in the roster's indexed list.
        RecyclerView sorted = (RecyclerView) main.findViewById(R.id.recy);
        // Patient 3003, aged 70, comes first, so the result is ordered oldest first.
        assertEquals(Arrays.asList("王磊", "陈建国"), texts(sorted, R.id.tv_patient));
    }

    @Test
    public void refreshReloadsTheRosterFromTheServerWithoutFilters() throws Exception {
        final MainActivity main = contacts("100001");
        DropDownView dropDown = (DropDownView) main.findViewById(R.id.drop_down_view);
        Touch.tap(((ViewGroup) dropDown.getChildAt(0)).getChildAt(2));
        // Row 2 of the third tab's menu narrows the roster to a single patient.
        Touch.tapRow((RecyclerView) dropDown.getFrameLayoutContent().getChildAt(2), 2);
        settle(() -> "共1人".equals(count(main)));

        // The server-side rename happens while the filter is still applied, so only a reload can
        // show it.
        change(3002, "userName", "刘秀兰");
        // The refresh reloads from the server and drops the filter: the count goes back to 3 and
        // the new name appears.
        Touch.tap(main.findViewById(R.id.iv_contact_fresh));
        settle(() -> "共3人".equals(count(main)));
        assertEquals(Arrays.asList("陈建国", "刘秀兰", "王磊"), texts(list(main), R.id.tv_patient));
    }
}
