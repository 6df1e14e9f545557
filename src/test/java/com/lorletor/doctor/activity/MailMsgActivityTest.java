/*
 * Walks the message centre, starting from the main screen's unread icon. The type list must show
 * three rows, and row 1 must carry a type name, an unread count of 2, its latest text and an icon
 * loaded by Glide. Tapping a row starts MailDetailActivity, whose letter opens AppointDealActivity
 * with the letter's appointId. After a restart the list must hide that count, and the third type
 * must open a plain text letter.
 */
package com.lorletor.doctor.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.appoint.AppointDealActivity;
import com.lorletor.doctor.workbench.WorkbenchTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** Native graphics: a picture shows only when what the server sends decodes as one */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailMsgActivityTest extends WorkbenchTestBase {

    @Before
    public void loggedIn() throws Exception {
        // Every test runs as account 100001, whose letters the screens fetch from the server.
        login("100001");
    }

    /**
     * Throws if the row at that position is not yet bound, so callers first wait for a non-null
     * view holder.
     */
    private static TextView text(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void messageCentreListsLetterTypesAndOpensTheirLetters() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Touch.tap(main.findViewById(R.id.WorkFragment_ivUnRead));
        Intent next = nextStarted(main);
        assertEquals(MailMsgActivity.class.getName(), next.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<MailMsgActivity> typesScreen = Robolectric.buildActivity(MailMsgActivity.class, next).setup();
        MailMsgActivity types = typesScreen.get();
        final RecyclerView typeList = types.findViewById(R.id.recyclerview);
        // The list fills asynchronously, so the test waits for both the count and a bound holder
        // at row 1 before reading that row.
        waitFor(() -> typeList.getAdapter().getItemCount() == 3 && typeList.findViewHolderForAdapterPosition(1) != null);
        assertEquals("约诊消息", text(typeList, 1, R.id.tv_msg_type).getText().toString());
        assertEquals("2", text(typeList, 1, R.id.tv_unread_num).getText().toString());
        assertEquals("陈建国申请约诊", text(typeList, 1, R.id.tv_msg_content).getText().toString());
        // the type's icon: the stand-in's picture for its code
        ImageView icon = typeList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_msg_icon);
        // Glide loads the image asynchronously, so the test polls until the drawable is a
        // GlideDrawable, which the native graphics mode shows only for a body that decodes.
        waitFor(() -> icon.getDrawable() instanceof GlideDrawable);
        Touch.tapRow(typeList, 1);
        next = nextStarted(types);
        assertEquals(MailDetailActivity.class.getName(), next.getComponent().getClassName());

        MailDetailActivity letters = Robolectric.buildActivity(MailDetailActivity.class, next).setup().get();
        final RecyclerView letterList = letters.findViewById(R.id.recyclerview);
        waitFor(() -> letterList.getAdapter() != null && letterList.findViewHolderForAdapterPosition(1) != null);
        // oldest first: the confirmed visit, then the new application
        assertEquals("就诊医院：第一人民医院内分泌科门诊", text(letterList, 0, R.id.text2).getText().toString());
        assertEquals("陈建国申请约诊", text(letterList, 1, R.id.tv_content).getText().toString());
        Touch.tapRow(letterList, 1);
        final Intent[] deal = new Intent[1];
        // The deal screen can start after a server reply, so nextStarted is polled and its result
        // is kept in the array.
        waitFor(() -> (deal[0] = nextStarted(letters)) != null);
        assertEquals(AppointDealActivity.class.getName(), deal[0].getComponent().getClassName());
        assertEquals("A01", deal[0].getSerializableExtra("appointId"));

        // read now: back on the list the type has no unread letters
        typesScreen.pause().stop().restart().start().resume();
        // Taking the list screen through pause, stop, restart, start and resume must refresh it,
        // or the unread count would stay visible and this wait would time out.
        waitFor(() -> typeList.findViewHolderForAdapterPosition(1) != null
                && text(typeList, 1, R.id.tv_unread_num).getVisibility() == View.GONE);

        // 系统消息: a system letter shows its text
        Touch.tapRow(typeList, 2);
        MailDetailActivity system = Robolectric.buildActivity(MailDetailActivity.class, nextStarted(types)).setup().get();
        final RecyclerView systemList = system.findViewById(R.id.recyclerview);
        waitFor(() -> systemList.getAdapter() != null && systemList.findViewHolderForAdapterPosition(0) != null);
        assertEquals("请于本月底前修改登录密码", text(systemList, 0, R.id.tv_content).getText().toString());

    }
}
