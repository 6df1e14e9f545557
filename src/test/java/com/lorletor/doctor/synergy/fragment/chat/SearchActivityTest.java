/*
 * Checks the global search against locally stored messages. Three texts from user 1002 are stored
 * and the query "李" is typed. The result screen must show a single matching contact and the
 * matching messages newest first. The more-button lists all three matches, and opening one shows
 * it together with the messages that followed it.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.util.IMUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.synergy.SynergyScreens;

import org.junit.Test;

import java.time.Duration;

import static com.lorletor.doctor.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends SynergyScreens {

    /**
     * Reads the current text of a text view inside a result row.
     */
    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aColleagueAndHisMessagesAreFoundAndAMessageOpensInItsChat() throws Exception {
        View tab = synergyTab().findViewById(R.id.tv_search);
        long first = server.im.send("1002", "1001", "Text", "查房改到周三，李主任参加");
        long second = server.im.send("1002", "1001", "Text", "三床请李主任再看");
        long last = server.im.send("1002", "1001", "Text", "李主任已确认");
        // each is stored in its own time
        waitWithServices(() -> MessageDao.getInstance().getMessageItem(first) != null
                && MessageDao.getInstance().getMessageItem(second) != null && MessageDao.getInstance().getMessageItem(last) != null);

        // the app searches the messages older than its reckoning of the server's clock
        waitFor(() -> IMUtil.getIMTime() > last);
        // Search only looks at messages older than the app's reckoning of server time, so it can
        // only start after the wait above has passed the last message.
        Touch.tap(tab);
        SearchActivity search = open(SearchActivity.class);
        ((EditText) search.findViewById(R.id.edt_search)).setText("李");
        // the search runs once typing pauses
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Only one contact matches, so the second contact slot stays hidden.
        assertEquals("李华", shown(search.findViewById(R.id.contact1), R.id.tv_name));
        assertEquals(View.GONE, search.findViewById(R.id.contact2).getVisibility());
        // Message slots run newest first: slot 1 holds the last message sent and slot 3 the first.
        assertEquals("李主任已确认", shown(search.findViewById(R.id.message1), R.id.tv_content));
        assertEquals("查房改到周三，李主任参加", shown(search.findViewById(R.id.message3), R.id.tv_content));

        Touch.tap(search.findViewById(R.id.tv_message_more));
        SearchSecondActivity more = open(SearchSecondActivity.class);
        ListView list = (ListView) more.findViewById(R.id.listView);
        // The second screen lists all three matches, not just the preview.
        waitFor(() -> list.getCount() == 3);
        // In newest-first order, row 1 is the middle message.
        Touch.tapRow(list, 1);
        MessageActivity message = open(MessageActivity.class);
        // the found message and what followed it
        assertEquals(2, ((RecyclerView) message.findViewById(R.id.rv_chat)).getAdapter().getItemCount());
        assertNotNull(text(message, "三床请李主任再看"));
        assertNotNull(text(message, "李主任已确认"));
        assertNull(text(message, "查房改到周三，李主任参加"));
    }
}
