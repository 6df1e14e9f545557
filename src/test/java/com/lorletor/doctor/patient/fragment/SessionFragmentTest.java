package com.lorletor.doctor.patient.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.patient.chat.PatientActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SessionFragmentTest extends IMTestBase {

    /** the patient tab, connected, with its session rows laid out once there are n */
    static RecyclerView sessions(int n) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("page", 1)).setup().get();
        waitUntilConnected();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_session);
        waitWithServices(() -> list.getAdapter().getItemCount() == n);
        layout(list);
        return list;
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** swipes the row open, then taps the option */
    static void option(RecyclerView list, int row, int option) {
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        float y = item.getTop() + 5;
        touch(list, MotionEvent.ACTION_DOWN, 900, y);
        touch(list, MotionEvent.ACTION_MOVE, 500, y);
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        View view = item.findViewById(option);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        y = at[1] - origin[1] + view.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @Test
    public void patientConversationsArePinnedMutedDeletedAndOpenThePatient() throws Exception {
        server.im.send("3001", "G3001@SuperGroup", "Text", "血糖又高了");
        server.im.send("3002", "G3002@SuperGroup", "Text", "今天量了血压");
        server.im.send("1002", "501@SuperGroup", "Text", "工作群的消息");
        RecyclerView list = sessions(2);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        assertEquals("刘秀英-高血压管理团队", name.getText().toString());

        option(list, 0, R.id.tv_stick);
        waitFor(() -> server.im.session("1001", "G3002@SuperGroup").getInt("stick") == 1);
        option(list, 1, R.id.tv_notify);
        waitFor(() -> server.im.session("1001", "G3001@SuperGroup").getInt("muteNotification") == 1);
        option(list, 0, R.id.tv_del);
        waitFor(() -> server.im.session("1001", "G3002@SuperGroup") == null);
        assertEquals(1, list.getAdapter().getItemCount());

        layout(list);
        touch(list, MotionEvent.ACTION_DOWN, 500, 5);
        touch(list, MotionEvent.ACTION_UP, 500, 5);
        Intent started = started();
        assertEquals(PatientActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3001", started.getStringExtra("patientId"));
    }
}
