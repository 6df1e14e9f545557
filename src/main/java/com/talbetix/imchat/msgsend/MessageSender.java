/*
 * Builds outgoing chat messages of text, audio and image type, each addressed to the other party's
 * login name, and hands them to IMMessageManager for delivery. Images are first decoded through
 * ChatUtil with 500 by 500 bounds, re-saved as a JPEG in a per-nickname folder on external storage
 * named by the current time, and sent only when that saved file exists. Audio is sent only when
 * the recorded file exists. A single lazily created instance serves every caller; the chat input
 * view posts each returned item on its own event bus.
 */
package com.talbetix.imchat.msgsend;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageInfoEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imchat.chatview.ChatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-message state, so the one instance returned by getInstance can serve every
 * conversation.
 */
public class MessageSender {
    private static MessageSender instance;

    /**
     * Every outgoing item starts here, so the recipient is the only field set before the
     * type-specific setters run.
     */
    private MessageItem newItem(String oppositeName) {
        MessageItem mi = new MessageItem();
        mi.setToLoginName(oppositeName);
        return mi;
    }

    public static synchronized MessageSender getInstance() {
        if (instance == null)
            instance = new MessageSender();
        return instance;
    }

    /**
     * Passes the existing item back to the manager unchanged and returns that same object, so
     * callers keep their reference.
     */
    public MessageItem resend(MessageItem mi) {
        IMMessageManager.getInstance().resendMsg(mi);
        return mi;
    }

    public MessageItem sendImage(String fileName, String oppositeName) {
        // Stays null, and nothing is sent, when the re-saved JPEG is not found on disk.
        MessageItem mi = null;
        Bitmap bitmap = ChatUtil.decodeSampledBitmap(fileName, 500, 500);
        String path = Environment.getExternalStorageDirectory()
                + "/launchr/send/" + IMUtil.getInstance().getNickName() + "/"
                + System.currentTimeMillis() + ".jpg";
        ChatUtil.saveBitmap(bitmap, path);

        File f = new File(path);
        if (f.exists()) {
            mi = this.newItem(oppositeName);
            mi.setType("Image");
            mi.setFileName(path);

            AttachMsgContent ai = new AttachMsgContent();
            ai.setFileName(mi.getFileName());
            // The thumbnail size recorded is that of the decoded bitmap, not of the source file.
            ai.setThumbnailWidth(bitmap.getWidth());
            ai.setThumbnailHeight(bitmap.getHeight());

            mi.setContent(ai.toString());
            IMMessageManager.getInstance().sendMsg(mi);
        }
        return mi;
    }

    public MessageItem sendAudio(String fileName, String time, String oppositeName) {
        // Returns null without sending when the audio file is missing; the time text is attached
        // as given.
        MessageItem mi = null;
        File f = new File(fileName);
        if (f.exists()) {
            mi = this.newItem(oppositeName);
            mi.setType("Audio");
            mi.setFileName(fileName);
            mi.setTimeText(time);
            IMMessageManager.getInstance().sendMsg(mi);
        }
        return mi;

    }

    public MessageItem sendText(String content, String oppositeName, List<String> uids) {
        MessageItem mi = this.newItem(oppositeName);
        mi.setContent(content);
        mi.setType("Text");

        // The mentioned-user list goes into the item's info as JSON only when it has entries; a
        // null or empty list leaves info untouched.
        if (uids != null && uids.size() > 0) {
            MessageInfoEntity info = mi.getInfoEntity();
            info.setAtUsers(uids);
            mi.setInfo(TTJSONUtil.convertObjToJson(info));
        }

        IMMessageManager.getInstance().sendMsg(mi);
        return mi;
    }

    public List<MessageItem> sendImages(List<String> fileName, String oppositeName) {
        // Images whose JPEG is not found after saving are skipped, so the result can be shorter
        // than the input; all kept items go out together in one sendMsg call, even when none were
        // kept.
        List<MessageItem> mis = new ArrayList<MessageItem>();
        for (String name : fileName) {
            Bitmap bitmap = ChatUtil.decodeSampledBitmap(name, 500, 500);
            String path = Environment.getExternalStorageDirectory()
                    + "/launchr/send/" + IMUtil.getInstance().getNickName() + "/"
                    + System.currentTimeMillis() + ".jpg";
            ChatUtil.saveBitmap(bitmap, path);

            File f = new File(path);
            if (f.exists()) {
                MessageItem mi = this.newItem(oppositeName);
                mi.setFileName(path);
                mi.setType("Image");

                AttachMsgContent ai = new AttachMsgContent();
                ai.setFileName(path);
                ai.setThumbnailWidth(bitmap.getWidth());
                ai.setThumbnailHeight(bitmap.getHeight());

                mi.setContent(ai.toString());
                mis.add(mi);
            }

        }
        IMMessageManager.getInstance().sendMsg(mis);
        return mis;
    }
}
