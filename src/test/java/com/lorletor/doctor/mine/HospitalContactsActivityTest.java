/*
 * Tests the hospital directory from the mine tab. It lists all contacts, a department popup
 * narrows the list, and a separate search screen finds contacts by name through the keyboard's
 * search action. Rows are read back as the adapter's Contact items. A search with no match hides
 * the result area and shows a no-result view.
 */
package com.lorletor.doctor.mine;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.mine.model.Contact;
import com.lorletor.doctor.model.Department;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HospitalContactsActivityTest extends MineTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn("100001");
    }

    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.plv_contacts)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // Gives -1 while no adapter is set, so a wait on a row count can't pass on an unloaded
        // list; footer views are left out.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static Contact contact(ListView list, int position) {
        // The adapter's items are the Contact models themselves, so fields can be checked without
        // reading row views.
        return (Contact) list.getAdapter().getItem(position);
    }

    @Test
    public void theDirectoryIsFilteredByDepartmentAndSearchedByName() throws Exception {
        final HospitalContactsActivity contacts = openFromMine("通讯录", HospitalContactsActivity.class);
        final ListView list = list(contacts);
        // Five contacts across all departments.
        waitFor(() -> rows(list) == 5);

        Touch.tap(contacts.findViewById(R.id.rl_deps));
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
        PopupWindow departments = shadowOf(app()).getLatestPopupWindow();
        // The popup's content view is the department list itself.
        ListView deps = (ListView) departments.getContentView();
        // Row 0 is the all-departments entry, so the real departments start at row 1.
        assertEquals("全部科室", ((Department) deps.getAdapter().getItem(0)).getDepName());
        Touch.tapRow(deps, 1);
        // Picking 内分泌科 leaves two of the five contacts.
        waitFor(() -> rows(list) == 2);
        // The chosen department's name replaces the filter label.
        assertEquals("内分泌科", ((TextView) contacts.findViewById(R.id.tv_checkDepName)).getText().toString());
        assertEquals("张明", contact(list, 0).staffName);
        assertEquals("13800138001", contact(list, 0).homeTel);
        assertEquals("赵强", contact(list, 1).staffName);

        Touch.tap(contacts.findViewById(R.id.rl_contactSearch));
        final ContactsSearchActivity search = started(contacts, ContactsSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.et_advice);
        // Gives the keyword field focus, as it would have while typing, before the search action
        // is fired.
        shadowOf(search).setCurrentFocus(keyword);
        keyword.setText("李");
        // The search runs from the keyboard's search action; there is no button tap.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView found = list(search);
        // The keyword matches one contact, listed with its department.
        waitFor(() -> rows(found) == 1);
        assertEquals("李华", contact(found, 0).staffName);
        assertEquals("健康管理中心", contact(found, 0).depName);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_searchRes).getVisibility());
    }

    @Test
    public void aSearchWithoutResultsSaysSo() throws Exception {
        HospitalContactsActivity contacts = openFromMine("通讯录", HospitalContactsActivity.class);
        Touch.tap(contacts.findViewById(R.id.rl_contactSearch));
        final ContactsSearchActivity search = started(contacts, ContactsSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.et_advice);
        shadowOf(search).setCurrentFocus(keyword);
        keyword.setText("钱");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no match, the result area is hidden.
        waitFor(() -> search.findViewById(R.id.ll_searchRes).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_searchNo).getVisibility());
    }
}
