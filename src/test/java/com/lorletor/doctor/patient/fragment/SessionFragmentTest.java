package com.lorletor.doctor.patient.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.patient.chat.PatientActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SessionFragmentTest extends IMTestBase {

    /** a main tab, connected, once its session list has n rows */
    public static RecyclerView sessions(int page, int n) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("page", page)).setup().get();
        waitUntilConnected();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_session);
        waitWithServices(() -> list.getAdapter().getItemCount() == n);
        return list;
    }

    /** the text of a row's view, the row scrolled into view */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) Touch.row(list, position).findViewById(id)).getText().toString();
    }

    /** swipes the row open to the left and taps the option it uncovers */
    public static void option(RecyclerView list, int position, int option) {
        View row = Touch.row(list, position);
        Touch.drag(row.findViewById(R.id.rel_content), -row.getWidth() / 2f, 0);
        // the row slides the rest of the way open in 150 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Touch.tap(row.findViewById(option));
    }

    @Test
    public void patientConversationsArePinnedMutedDeletedAndOpenThePatient() throws Exception {
        server.im.send("3001", "G3001@SuperGroup", "Text", "血糖又高了");
        server.im.send("3002", "G3002@SuperGroup", "Text", "今天量了血压");
        server.im.send("1002", "501@SuperGroup", "Text", "工作群的消息");
        RecyclerView list = sessions(1, 2);
        assertEquals("刘秀英-高血压管理团队", row(list, 0, R.id.tv_name));

        option(list, 0, R.id.tv_stick);
        waitFor(() -> server.im.session("1001", "G3002@SuperGroup").getInt("stick") == 1);
        // the server tells the app (Cmd Modified): the row shows pinned
        waitWithServices(() -> "取消置顶".equals(row(list, 0, R.id.tv_stick)));
        option(list, 1, R.id.tv_notify);
        waitFor(() -> server.im.session("1001", "G3001@SuperGroup").getInt("muteNotification") == 1);
        option(list, 0, R.id.tv_del);
        waitFor(() -> server.im.session("1001", "G3002@SuperGroup") == null);
        waitWithServices(() -> list.getAdapter().getItemCount() == 1);

        Touch.tapRow(list, 0);
        Intent started = started();
        assertEquals(PatientActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3001", started.getStringExtra("patientId"));
    }
}
