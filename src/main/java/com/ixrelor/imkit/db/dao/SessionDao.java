package com.ixrelor.imkit.db.dao;

import android.content.ContentValues;

import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.ResendEntity;
import com.ixrelor.imkit.entity.Session;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.entity.VoipMsgContent;
import com.ixrelor.imkit.pojo.UnReadSessionPOJO;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * SessionDao 会话表dao. Each row is one conversation of the current user (userName), keyed by
 * the other side's name (oppositeName): a person, or a group ("@ChatRoom", "@SuperGroup").
 */
public class SessionDao extends BaseDao {

    private static SessionDao instance = null;

    private SessionDao() {
    }

    public static SessionDao getInstance() {
        if (instance == null) {
            instance = new SessionDao();
        }
        return instance;
    }

    public static boolean isGroupMsg(String name) {
        return name != null && (name.contains("@ChatRoom") || name.contains("@SuperGroup"));
    }

    /**
     * 消息的显示文字: the text of a text message, a label for an attachment.
     */
    public static String getMsgContent(MessageItem item) {
        String type = item.getType();
        if ("Image".equals(type)) {
            return "[图片]";
        } else if ("Audio".equals(type)) {
            return "[语音]";
        } else if ("Video".equals(type)) {
            return "[视频]";
        } else if ("File".equals(type)) {
            return "[文件]";
        } else if ("MergeMessage".equals(type)) {
            return "[聊天记录]";
        } else if ("News".equals(type)) {
            ArticlesEntity article = item.getContentEntity(ArticlesEntity.class);
            return article == null ? item.getContent() : article.getTitle();
        } else if ("ReSend".equals(type)) {
            ResendEntity resend = item.getResendEntity();
            return resend == null ? item.getContent() : resend.getContent();
        } else if ("Voip".equals(type)) {
            // a call's record (VoipMsgContent) worded as MessageDao.voip words it; a record already worded (no longer JSON) keeps its words
            String content = item.getContent();
            VoipMsgContent voip = content != null && content.startsWith("{") ? item.getContentEntity(VoipMsgContent.class) : null;
            int length = voip == null ? 0 : voip.getAudioLength() != 0 ? voip.getAudioLength() : voip.getVideoLength();
            if (length != 0) {
                return length == -1 ? "已取消" : length == -2 ? "对方取消" : String.format("通话时长 %02d:%02d", length / 60, length % 60);
            }
        }
        return item.getContent();
    }

    /**
     * 会话列表中的显示文字: in a group, a received message is headed by its sender's nickname.
     */
    public static String getSessionContent(MessageItem item) {
        String nickName = item.getInfoEntity().getNickName();
        if (item.getCmd() == 1 && isGroupMsg(item.getFromLoginName()) && nickName != null) {
            return nickName + ":" + getMsgContent(item);
        }
        return getMsgContent(item);
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        instance = null;
    }

    public void delSession(String oppositeName) {
        DataSupport.deleteAll(SessionItem.class, "oppositeName = ? and userName = ?", oppositeName, IMUtil.getInstance().getUid());
    }

    public SessionItem exist(String oppositeName) {
        return DataSupport.where("oppositeName = ? and userName = ?", oppositeName, IMUtil.getInstance().getUid()).findFirst(SessionItem.class);
    }

    /**
     * Stuck sessions first, then the latest first.
     */
    public List<SessionItem> getList() {
        return DataSupport.where("userName = ?", IMUtil.getInstance().getUid()).order("stick desc, time desc").find(SessionItem.class);
    }

    public void readSession(String oppositeName) {
        update("unread", 0, "oppositeName = ?", oppositeName);
    }

    public void readTag(String tag) {
        update("unread", 0, "tag = ?", tag);
    }

    public void removeAtMe(SessionItem item) {
        update("hasAtMe", 0, "oppositeName = ?", item.getOppositeName());
    }

    private void update(String column, int value, String where, String arg) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        DataSupport.updateAll(SessionItem.class, values, where + " and userName = ?", arg, IMUtil.getInstance().getUid());
    }

    /**
     * The profile of a person or group reaches the session named after it.
     */
    public void updateGroupInfo(GroupInfo groupInfo) {
        ContentValues values = new ContentValues();
        values.put("nickName", groupInfo.getNickName());
        values.put("tag", groupInfo.getTag());
        values.put("extension", groupInfo.getExtension());
        values.put("modified", groupInfo.getModified());
        DataSupport.updateAll(SessionItem.class, values, "oppositeName = ? and userName = ?", groupInfo.getUserName(), IMUtil.getInstance().getUid());
    }

    /**
     * A receipt (Rev) marks the session's last message, when it is the acknowledged one, as sent
     * with the server's msgId.
     */
    public synchronized void updateReceipt(MessageItem msg) {
        SessionItem item = exist(msg.getToLoginName());
        MessageItem last = item == null ? null : item.getLastMsg();
        if (last != null && last.getClientMsgId() == msg.getClientMsgId()) {
            last.setSent(msg.getSent());
            last.setMsgId(msg.getMsgId());
            item.setLastMsg(last);
            item.setScore(msg.getMsgId());
            item.save();
        }
    }

    /**
     * A sent or received message becomes its session's last message; a received one counts as
     * unread, and as a mention when it names the current user.
     */
    public synchronized void updateSession(MessageItem msg) {
        String oppositeName = msg.getCmd() == 1 ? msg.getFromLoginName() : msg.getToLoginName();
        SessionItem item = SessionItem.creatSessionItem(oppositeName);
        setLastMsg(item, msg);
        item.setScore(msg.getMsgId());
        if (msg.getTag() != null) {
            item.setTag(msg.getTag());
        }
        if (item.getNickName() == null) {
            item.setNickName(GroupInfoDao.getInstance().getNickName(oppositeName));
        }
        if (item.getNickName() == null && msg.getCmd() == 1 && !isGroupMsg(oppositeName)) {
            item.setNickName(msg.getInfoEntity().getNickName());
        }
        if (msg.getCmd() == 1 && IMUtil.isNormalMessage(msg.getType())) {
            item.setUnread(item.getUnread() + 1);
            item.setHasAtMe(item.isHasAtMe() || msg.isAtMe());
        }
        item.save();
    }

    /**
     * Stores the sessions of an unreadsession reply and deletes the removed ones.
     */
    public synchronized void updateSessionFromNet(List<Session> sessions, List<UnReadSessionPOJO.SessionName> removes) {
        for (Session session : sessions) {
            SessionItem item = SessionItem.creatSessionItem(session.getSessionName());
            item.setUserName(IMUtil.getInstance().getUid());
            item.setNickName(session.getNickName());
            item.setTag(session.getTag());
            item.setExtension(session.getExtension());
            item.setModified(session.getModified());
            item.setStick(session.getStick());
            item.setMuteNotification(session.getMuteNotification());
            item.setUnread(session.getCount());
            item.setScore(session.getScore());
            MessageItem last = session.getLastMsg();
            if (last != null) {
                MessageDao.getInstance().setupMessageItem(last);
                setLastMsg(item, last);
                item.setHasAtMe(session.getCount() > 0 && last.isAtMe());
            }
            item.save();
        }
        if (removes != null) {
            for (UnReadSessionPOJO.SessionName remove : removes) {
                delSession(remove.getSessionName());
            }
        }
    }

    private static void setLastMsg(SessionItem item, MessageItem msg) {
        item.setUserName(IMUtil.getInstance().getUid());
        item.setLastMsg(msg);
        item.setLastMsgType(msg.getType());
        item.setContent(getSessionContent(msg));
        item.setTime(msg.getCreateDate() > 0 ? msg.getCreateDate() : msg.getMsgId());
    }
}
