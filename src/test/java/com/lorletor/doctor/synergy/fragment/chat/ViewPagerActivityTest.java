package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static com.lorletor.doctor.chat.ChatActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ViewPagerActivityTest extends IMTestBase {

    private static void picture(String name) throws Exception {
        server.im.files.put("/files/" + name, new byte[]{1, 2, 3});
        server.im.send("3001", "G3001@SuperGroup", "Image", new JSONObject().put("fileUrl", "/files/" + name)
                .put("thumbnail", "/files/" + name).put("thumbnailWidth", 40).put("thumbnailHeight", 30).toString());
    }

    @Test
    public void aChatPictureOpensFullScreenAmongTheChatsPicturesAndATapCloses() throws Exception {
        picture("a.jpg");
        server.im.send("3001", "G3001@SuperGroup", "Text", "这是化验单");
        picture("b.jpg");
        ChatActivity chat = open(ChatActivity.class, "G3001@SuperGroup");
        List<MsgImageLeftView> pictures = new ArrayList<>();
        waitWithServices(() -> {
            Screens.layout(chat);
            RecyclerView rows = (RecyclerView) chat.findViewById(R.id.rv_chat);
            pictures.clear();
            for (int i = 0; i < rows.getChildCount(); i++) {
                find(rows.getChildAt(i), pictures);
            }
            return pictures.size() == 2;
        });
        pictures.get(1).findViewById(R.id.ll_img).performClick();
        Intent started = started();
        assertEquals(ViewPagerActivity.class.getName(), started.getComponent().getClassName());

        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        Screens.layout(viewer);
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    private static void find(View view, List<MsgImageLeftView> found) {
        if (view instanceof MsgImageLeftView) {
            found.add((MsgImageLeftView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                find(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
