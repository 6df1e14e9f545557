/*
 * Checks the full-screen picture pager opened from a patient chat. Two JPEGs of known shape are
 * served from the IM server's file map and sent as Image messages. The first is tapped, and a
 * leftward drag must settle on page 1, which shows the tall picture. The helpers build the images,
 * collect the chat's picture views in layout order, find the pager page at the current item, and
 * unwrap Glide's drawable into a bitmap.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.chat.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.lorletor.doctor.chat.ChatActivityTest.patientChat;
import static com.lorletor.doctor.chat.ChatActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewPagerActivityTest extends IMTestBase {

    /**
     * Encodes a blank bitmap of the given size. Only the dimensions matter: 40x30 decodes wider
     * than tall, and 30x60 taller than wide.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** the patient sends a picture to the chat, its file on the IM server */
    private static void picture(String name, int width, int height) throws Exception {
        // The same path serves as both the full image and the thumbnail.
        server.im.files.put("/files/" + name, jpeg(width, height));
        server.im.send("3001", "G3001@SuperGroup", "Image", new JSONObject().put("fileUrl", "/files/" + name).put("thumbnail", "/files/" + name).toString());
    }

    /** the chat's pictures, in the order shown */
    private static void pictures(View view, List<View> found) {
        // Depth-first walk over the view tree, visiting children in index order. A matching view's
        // own children are not searched, so each picture is counted once.
        if (view.getId() == R.id.ll_img) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pictures(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** the picture a zoom view shows once downloaded, or null */
    public static Bitmap shown(View page) {
        Drawable drawable = ((ChatZoomImageView) page).getDrawable();
        // the first download fades in over the placeholder
        if (drawable instanceof TransitionDrawable) {
            // Layer 1 is the downloaded image and layer 0 the placeholder.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // Returns null until Glide has delivered a bitmap, which lets callers poll on it.
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }

    /** the pager's page of its current item */
    private static View current(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Takes the page whose left edge equals current item times pager width; for example,
            // item 1 on a 480-wide pager means the child at left 480.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // Returns null when no child sits at that offset, for example before layout.
        return null;
    }

    @Test
    public void theChatsPicturesPageFullScreen() throws Exception {
        ChatActivity chat = patientChat("3001", "两张化验单");
        shows(chat, "两张化验单");
        picture("pager-wide.jpg", 40, 30);
        picture("pager-tall.jpg", 30, 60);
        List<View> images = new ArrayList<>();
        // Each round clears the list and re-collects after a fresh layout, since the picture rows
        // appear as the messages arrive; without the clear, entries from earlier rounds would pile
        // up past two.
        waitWithServices(() -> {
            images.clear();
            Touch.relayout(chat.getWindow().getDecorView());
            pictures(chat.getWindow().getDecorView(), images);
            return images.size() == 2;
        });
        Touch.tap(images.get(0));
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, started()).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        // a finger drawn from right to left across the pager, the page settling after
        Touch.drag(pager, -pager.getWidth() * 0.8f, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> shown(current(pager)) != null);
        Bitmap tall = shown(current(pager));
        // Page 1 holds the second picture sent, the 30x60 one, so its height exceeds its width.
        assertTrue(tall.getHeight() > tall.getWidth());
    }
}
