/*
 * Builds outgoing MessageItem objects addressed from the current IMUtil uid to a given recipient.
 * It fills the fields for text, text with at-mentions, audio or image, hands the items to
 * IMMessageManager.sendMsg, and returns them to the caller. Images are first downsampled toward
 * 500x500 and rewritten as JPEG files under external storage, and messages reference that copy.
 * When the audio file or the written image is missing, the single-item methods send nothing and
 * return null.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageInfoEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. The sender id and nick name are read from IMUtil when each message is
 * built, so later account changes are seen.
 */
public class MessageSender {


    private static MessageSender instance;

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized MessageSender getInstance(){
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    private String nickName;
    private String uid;

    private MessageSender() {
        IMUtil imUtil = IMUtil.getInstance();
        this.nickName = imUtil.getNickName();
        this.uid = imUtil.getUid();
    }

    /**
     * 发送的消息需要包括的内容
     */
    private MessageItem buildMessage(String toUserId) {
        // Only sender and recipient are set here; each send method adds the type and content
        // before sending.
        MessageItem messageItem = new MessageItem();
        messageItem.setFromLoginName(IMUtil.getInstance().getUid());
        messageItem.setToLoginName(toUserId);

        return messageItem;
    }


    /**
     * 发送文本消息
     *
     * @param mContent     文本消息内容
     * @param toUserId     消息接收方ID
     */
    public MessageItem sendText(String mContent,String toUserId) {
        // 文本消息
        MessageItem newMessage = buildMessage(toUserId);
        newMessage.setContent(mContent);
        newMessage.setType("Text");
        IMMessageManager.getInstance().sendMsg(newMessage);
        return newMessage;
    }


    /**
     * 发送语音消息
     *
     * @param filePath   文件路径
     * @param time       文件时间
     * @param toUserId   消息接收方ID
     */
    public MessageItem sendAudio(String filePath,String time,String toUserId) {
        // Nothing is sent and null is returned when the file is absent; time is passed through as
        // text unchanged.
        File file = new File(filePath);
        if (file.exists()) {
            MessageItem newMessage = buildMessage(toUserId);
            // 语音消息
            newMessage.setType("Audio");
            newMessage.setFileName(filePath);
            newMessage.setTimeText(time);
            IMMessageManager.getInstance().sendMsg(newMessage);
            return newMessage;
        }
        return null;
    }

    /**
     * 发送包含@(提醒)信息的消息
     *
     * @param mContent 发送文本
     * @param toUserId 消息接收者ID
     * @param atUsersId 被@的用户ID列表
     * @return
     */
    public MessageItem sendTextWithAt(String mContent,String toUserId, List<String> atUsersId) {
        MessageItem newMessage = buildMessage(toUserId);
        // 文本消息
        newMessage.setContent(mContent);
        newMessage.setType("Text");
        // The at-user ids are stored on the item's info entity, which is then serialized to JSON
        // through setInfo, so the sent info string includes them.
        MessageInfoEntity infoEntity = newMessage.getInfoEntity();
        infoEntity.setAtUsers(atUsersId);
        newMessage.setInfo(TTJSONUtil.convertObjToJson(infoEntity));
        IMMessageManager.getInstance().sendMsg(newMessage);
        return newMessage;
    }


    /**
     * 批量图片发送
     * @param imagesList
     * @param toUserId
     * @return
     */
    public List<MessageItem> sendImages(List<String> imagesList, String toUserId) {
        // Each path is handled on its own, and images whose copy was not written are skipped. The
        // rest go out in one sendMsg call, which gets an empty list if none were written.
        List<MessageItem> messageItemList = new ArrayList<>();
        for (String imagePath : imagesList) {
            Bitmap bitmap = ChatUtil.decodeSampledBitmap(imagePath, 500, 500);
            // The copy goes to a folder per nick name and is named by the current time in
            // milliseconds.
            String destPath = Environment.getExternalStorageDirectory() + "/launchr/send/" + IMUtil.getInstance().getNickName() + "/" + System.currentTimeMillis() + ".jpg";
            ChatUtil.saveBitmap(bitmap, destPath);
            File temp = new File(destPath);
            // The check is on the file at destPath, not on saveBitmap's return value.
            if (temp.exists()) {
                MessageItem newMessage = buildMessage(toUserId);
                newMessage.setFileName(destPath);
                newMessage.setType("Image");
                AttachMsgContent attachMsgContent = new AttachMsgContent();
                attachMsgContent.setFileName(destPath);
                // The thumbnail size is that of the decoded, subsampled bitmap. For example, a
                // 2000x1000 image sampled by 2 comes out at about 1000x500.
                attachMsgContent.setThumbnailWidth(bitmap.getWidth());
                attachMsgContent.setThumbnailHeight(bitmap.getHeight());
                newMessage.setContent(attachMsgContent.toString());
                messageItemList.add(newMessage);
            }
        }
        IMMessageManager.getInstance().sendMsg(messageItemList);
        return messageItemList;
    }

    /**
     * 图片消息
     *
     * @param currentPhotoFilePath
     */
    public MessageItem sendImage(String currentPhotoFilePath, String toUserId) {
        // Same steps as sendImages for one file, but the item is sent alone, and null is returned
        // when the copy was not written.
        Bitmap bitmap = ChatUtil.decodeSampledBitmap(currentPhotoFilePath, 500,
                500);
        String destPath = Environment.getExternalStorageDirectory() + "/launchr/send/" + IMUtil.getInstance().getNickName() + "/" + System.currentTimeMillis() + ".jpg";
        ChatUtil.saveBitmap(bitmap, destPath);
        File temp = new File(destPath);
        if (temp.exists()) {
            MessageItem newMessage = buildMessage(toUserId);
            newMessage.setFileName(destPath);
            newMessage.setType("Image");
            AttachMsgContent attachMsgContent = new AttachMsgContent();
            attachMsgContent.setFileName(destPath);
            attachMsgContent.setThumbnailWidth(bitmap.getWidth());
            attachMsgContent.setThumbnailHeight(bitmap.getHeight());
            newMessage.setContent(attachMsgContent.toString());
            IMMessageManager.getInstance().sendMsg(newMessage);
            return newMessage;
        }
        return null;
    }


}
