/*
 * Stores and queries chat messages through LitePal's DataSupport, mostly limited to the current
 * account (the userName column holds IMUtil's uid). A conversation is matched as the
 * fromLoginName/toLoginName pair in either direction: the other party's id for a single chat, the
 * group id for a group chat. Paging queries fetch newest-first with order and limit, then reverse
 * the list so callers get it oldest-first. resend and voip run setupMessageItem before saving, so
 * direction, owner and app name are filled in. One shared instance comes from getInstance, and
 * reset drops it so the next call builds a new one.
 */
package com.ixrelor.imkit.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.ResendEntity;
import com.ixrelor.imkit.entity.Session;
import com.ixrelor.imkit.entity.VoipMsgContent;
import com.ixrelor.imkit.util.IMUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * MessageDao 消息表dao
 */
public class MessageDao extends BaseDao {

    /**
     * Null until the first getInstance call, and again after reset.
     */
    private static MessageDao instance = null;

    private MessageDao() {
    }

    public static MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao();
        }
        return instance;
    }

    /**
     * Writes only the content column, on every row whose clientMsgId equals the item's. No
     * userName filter is applied and the item's other fields are ignored.
     */
    public void appEventUpdate(MessageItem messageItem) {
        ContentValues values = new ContentValues();
        values.put("content", messageItem.getContent());
        DataSupport.updateAll(MessageItem.class, values, "clientMsgId = ?", messageItem.getClientMsgId() + "");
    }

    /**
     * Removes the whole conversation between the current account and loginName, in both
     * directions, for this account's rows only.
     */
    public void delHistoryMsg(String loginName) {
        DataSupport.deleteAll(MessageItem.class, "((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (userName = ?)", IMUtil.getInstance().getUid(), loginName, IMUtil.getInstance().getUid(), loginName, IMUtil.getInstance().getUid());
    }

    @Override
    public void doOnStart() {

    }

    /**
     * 判断msg是否存在
     */
    public boolean exist(MessageItem m) {
        // Matches on the server msgId or on clientMsgId, so a row saved before its server id
        // arrived still counts as present.
        MessageItem item = DataSupport.where("((msgId = ?) or (clientMsgId = ?)) and (userName = ?)", m.getMsgId() + "", m.getClientMsgId() + "", IMUtil.getInstance().getUid()).findFirst(MessageItem.class);
        return item != null;
    }

    /**
     * 获取群聊中该成员发送的群消息
     *
     * @param groupID
     * @param memberID
     * @return
     */
    public List<MessageItem> getGroupMemberMsg(String groupID, String memberID) {
        List<MessageItem> list;
        String whereString = "";
        String[] conditions;
        //要查询的是自己
        if (memberID.equals(IMUtil.getInstance().getUid())) {
            whereString = "(fromLoginName = ? and toLoginName = ?)";
            // The first array element is the where clause and the rest are its arguments, which is
            // the form DataSupport.where(String...) takes.
            conditions = new String[]{whereString, memberID, groupID};

        } else {
            // Other members are found by matching this JSON fragment inside the info column of
            // messages from the group to self; for member u1 the pattern becomes
            // %"userName":"u1",%.
            String selectInGroupMsg = "\"userName\":\"" + memberID + "\",";
            whereString = "(info like ?)";
            // An empty group id returns null rather than an empty list, and only in this branch.
            if (TextUtils.isEmpty(groupID)) {
                return null;
            }
            whereString += "and (fromLoginName = ? and toLoginName = ?)";
            conditions = new String[]{whereString, "%" + selectInGroupMsg + "%", groupID, IMUtil.getInstance().getUid()};
        }
        // Orders by row id, newest first, then reverses, so the result is in insertion order.
        list = DataSupport.where(conditions).order("id desc").find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    /**
     * 获取消息列表
     *
     * @param uid      单聊为对方id,群聊为组id
     * @param startIdx
     * @param endIdx
     * @return
     */
    public List<MessageItem> getMessageByIndexForDesc(String uid, int startIdx, int endIdx) {
        // The index pair is a window over the newest-first order. For example, start 20 and end 40
        // skip the 20 newest and take the next 20, which are then reversed to oldest-first. Ties
        // on msgId are broken by clientMsgId.
        List<MessageItem> items = DataSupport.where("((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (userName = ?)", IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid()).order("msgId desc ,clientMsgId desc").limit(endIdx - startIdx).offset(startIdx).find(MessageItem.class);
        Collections.reverse(items);
        return items;
    }

    /**
     * Loads up to limit messages older than msgId. msgId is a long, so it is concatenated into the
     * clause as a number.
     */
    public List<MessageItem> getMessageByIndexForDesc(String uid, long msgId, int limit) {
        List<MessageItem> items = DataSupport.where("((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (userName = ?) and (msgId < " + msgId + ")", IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid()).order("msgId desc ,clientMsgId desc").limit(limit).find(MessageItem.class);
        Collections.reverse(items);
        if (items != null && items.size() > 0) {
            // After the reversal, resend rows are dropped from the oldest end until the first
            // ordinary message. For example, [R, R, A, R] becomes [A, R]. The result can therefore
            // be shorter than limit.
            for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                MessageItem item = (MessageItem) iterator.next();
                if (item.isResendMsg()) {
                    iterator.remove();
                } else {
                    break;
                }
            }
        }
        return items;
    }

    public MessageItem getMessageItem(long msgId) {
        // findFirst gives null when no row matches.
        return DataSupport.where("msgId = ? and userName = ?", msgId + "", IMUtil.getInstance().getUid()).findFirst(MessageItem.class);
    }

    /**
     * 查询msgId之后的消息列表（不包含msgId）
     *
     * @param uid   单聊为对方id,群聊为组id
     * @param msgId
     * @return
     */
    public List<MessageItem> getMessageLatter(String uid, long msgId, int limit) {
        // The ascending order already yields the limit messages right after msgId in oldest-first
        // order, so no reverse is needed.
        return DataSupport.where("((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (userName = ?) and (msgId > " + msgId + ")", IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid()).order("msgId asc ,clientMsgId asc").limit(limit).find(MessageItem.class);
    }

    public void readMessage(long id, int isRead) {
        ContentValues values = new ContentValues();
        values.put("isRead", isRead);
        // Matches on msgId alone, without the userName condition the queries use.
        DataSupport.updateAll(MessageItem.class, values, "msgId = ?", id + "");
    }

    /**
     * 重发消息存表，更新消息list
     * 1.如果原消息没了，生成一条新消息
     * 2.原消息存在，更新原消息的clientMsgId、type和content
     */
    public synchronized void resend(MessageItem m) {
        // Only messages of type ReSend are handled. Any other type leaves both the item and the
        // table untouched.
        if (!m.getType().equals("ReSend")) {
            return;
        }
        // Fills direction, owner and app name first, because m may be saved below as a new row.
        setupMessageItem(m);
        ResendEntity reSendMsgContent = m.getResendEntity();
        if (reSendMsgContent == null) {
            return;
        }
        // m takes the server and client ids of the message being resent and is flagged as a
        // resend, which getMessageByIndexForDesc later trims.
        m.setIsRead(0);
        m.setClientMsgId(reSendMsgContent.getClientMsgId());
        m.setMsgId(reSendMsgContent.getMsgId());
        m.setResendMsg(true);
        // If the original row exists, it is rewritten in place with the new clientMsgId, type and
        // content, its at-me flag is cleared, and m itself is not stored. Otherwise m is saved as
        // a new row carrying the original's type and content.
        MessageItem item = getMessageItem(reSendMsgContent.getMsgId());
        if (item != null) {
            //改存表消息
            item.setClientMsgId(reSendMsgContent.getClientMsgId());
            item.setType(reSendMsgContent.getType());
            item.setContent(reSendMsgContent.getContent());
            item.setAtMe(false);
            item.save();
        } else {
            m.setType(reSendMsgContent.getType());
            m.setContent(reSendMsgContent.getContent());
            m.save();
        }
    }

    @Override
    public void reset() {
        // Drops the shared instance; getInstance then builds a new one.
        instance = null;
    }

    /**
     * Shares the instance lock with resend, so the two do not interleave on this object.
     */
    public synchronized void saveMessage(MessageItem msgItem) {
        msgItem.save();
    }

    public List<MessageItem> searchAtMeMsg(String uid) {
        // Returns messages from the given group to self that are flagged as mentioning self,
        // reversed to oldest-first.
        List<MessageItem> list = DataSupport.where("(fromLoginName = ? and toLoginName = ?)  and (userName = ?) and (isAtMe = 1)", uid, IMUtil.getInstance().getUid(), IMUtil.getInstance().getUid()).order("msgId desc ,clientMsgId desc").find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchDiffTagMessage(long msgId, int limit, String type, String condition, String tag) {
        // Any line of the search text that contains a quote, a semicolon or a double dash is
        // replaced as a whole by one space, so that search then matches any content containing a
        // space.
        condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        // The explicit "tag is null" keeps untagged rows, because SQL's != is never true for NULL.
        // The search runs over all conversations of the account.
        String where = "(userName = ?) and (msgId < " + msgId + ") and (type = ?) and (tag != ? or tag is null) and (content like ?)";
        return DataSupport.where(where, IMUtil.getInstance().getUid(), type, tag, "%" + condition + "%").order("msgId desc ,clientMsgId desc").limit(limit).find(MessageItem.class);
    }

    /**
     * 查询有mark的消息
     */
    public List<MessageItem> searchMarkMsg(String uid, int startIdx, int endIdx) {
        // Returns bookmarked messages, leaving out ReSend and Alert rows. The query orders by
        // createDate ascending, takes the window, then reverses it, so the slice comes back
        // newest-first. There is no userName filter.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (bookMark = 1) and (type <>  'ReSend' and type <> 'Alert')", IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), uid).order("createDate asc").limit(endIdx - startIdx).offset(startIdx).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    /**
     * 获取符合条件的消息列表
     *
     * @param msgId     只查询此id之前的消息
     * @param len       条数
     * @param type      消息类型
     * @param condition 搜索条件
     */
    public List<MessageItem> searchMessage(long msgId, int len, String type, String condition) {
        condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        // Returns matches across all conversations older than msgId, newest-first, because this
        // overload does not reverse its result.
        return DataSupport.where("(userName = ?) and (msgId < " + msgId + ") and (type = ?) and (userName = ?) and (content like ?)", IMUtil.getInstance().getUid(), type, IMUtil.getInstance().getUid(), "%" + condition + "%").order("msgId desc ,clientMsgId desc").limit(len).find(MessageItem.class);
    }

    /**
     * 获取符合条件的消息列表
     *
     * @param msgId     只查询此id之前的消息
     * @param len       条数
     * @param type      消息类型
     * @param tag       消息tag
     * @param condition 搜索条件
     */
    public List<MessageItem> searchMessage(long msgId, int len, String type, String condition, String tag) {
        condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        // Like the overload above, but it also requires an exact tag match.
        return DataSupport.where("(userName = ?) and (msgId < " + msgId + ") and (type = ?) and (tag = ?) and (content like ?)", IMUtil.getInstance().getUid(), type, tag, "%" + condition + "%").order("msgId desc ,clientMsgId desc").limit(len).find(MessageItem.class);
    }

    /**
     * 获取与某人符合条件的消息列表
     *
     * @param uid       单聊为对方id,群聊为组id
     * @param msgId     只查询此id之前的消息
     * @param len       条数
     * @param type      消息类型
     * @param condition 搜索条件
     */
    public List<MessageItem> searchMessage(String uid, long msgId, int len, String type, String condition) {
        condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        // Limited to one conversation. The len newest matches below msgId are reversed to
        // oldest-first.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (msgId < " + msgId + ") and (type = ?) and (userName = ?) and (content like ?)", IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), uid, type, IMUtil.getInstance().getUid(), "%" + condition + "%").order("msgId desc ,clientMsgId desc").limit(len).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessage(String uid, long msgId, int len, String condition) {
        condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        // The same as the overload above, but without a type filter.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (msgId < " + msgId + ") and (userName = ?) and (content like ?)", IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), "%" + condition + "%").order("msgId desc ,clientMsgId desc").limit(len).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessageAsc(String uid, int len, String type, String condition) {
        condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        // Takes the len earliest matches by createDate, then reverses them, so the earliest of
        // them comes last. There is no userName filter.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (type = ?) and (content like ?)", IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), uid, type, "%" + condition + "%").order("createDate asc").limit(len).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessageDesc(String uid, int len, String type, String condition) {
        condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        // Returns the len latest matches by createDate, newest first.
        return DataSupport.where("((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (type = ?) and (content like ?)", IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), uid, type, "%" + condition + "%").order("createDate desc").limit(len).find(MessageItem.class);
    }

    public List<MessageItem> searchMessageToLast(String uid, long msgId, int len, String condition) {
        condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        // The descending order plus limit keeps the newest matches above msgId, not the ones right
        // after it. For example, with matches 11 to 50 after msgId 10 and len 5, it returns 46 to
        // 50 in ascending order.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (msgId > " + msgId + ")and (content like ?)", IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), uid, "%" + condition + "%").order("msgId desc").limit(len).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMessageToOld(String uid, long msgId, int len, String condition) {
        condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        // Returns the len matches just older than msgId, reversed to oldest-first.
        List<MessageItem> list = DataSupport.where("((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)) and (msgId < " + msgId + ")and (content like ?)", IMUtil.getInstance().getUid(), uid, IMUtil.getInstance().getUid(), uid, "%" + condition + "%").order("msgId desc").limit(len).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public List<MessageItem> searchMsgWithPerson(String friendLoginName, int index, int len, String type, String condition) {
        if (condition != null) {
            condition = condition.replaceAll(".*([';]+|(--)+).*", " ");
        }
        String where = "(content like ?) and ( type=?)";
        String[] conditions = new String[]{where, "%" + condition + "%", type};
        // With an empty friend name the search covers every conversation; otherwise the
        // conversation condition and its four arguments are appended.
        if (!TextUtils.isEmpty(friendLoginName)) {
            where += "and ((fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?))";
            conditions = new String[]{where, "%" + condition + "%", type, IMUtil.getInstance().getUid(), friendLoginName, IMUtil.getInstance().getUid(), friendLoginName};
        }
        // The window size is len minus index, taken from newest row ids, then reversed.
        List<MessageItem> list = DataSupport.where(conditions).order("id desc").limit(len - index).offset(index).find(MessageItem.class);
        Collections.reverse(list);
        return list;
    }

    public void setAllSendingMsgFailed() {
        ContentValues values = new ContentValues();
        values.put("sent", -1);
        // Sets sent to -1 on every row whose sent value is 0, for every account.
        DataSupport.updateAll(MessageItem.class, values, "sent = ?", 0 + "");
    }

    public void setMark(long msgId, int bookMark) {
        ContentValues values = new ContentValues();
        values.put("bookMark", bookMark);
        // Only the current account's row with this msgId gets the new bookMark value.
        DataSupport.updateAll(MessageItem.class, values, "msgId = ? and userName = ?", msgId + "", IMUtil.getInstance().getUid());
    }

    /**
     * 通过联系人列表更新tag
     */
    public void setSessionTag(List<Session> list) {
        String selfLoginName = IMUtil.getInstance().getUid();
        // Sessions with a null tag are skipped. A non-null tag is copied onto every message of
        // that conversation, without a userName filter.
        for (Session session : list) {
            if (session.getTag() != null) {
                ContentValues values = new ContentValues();
                values.put("tag", session.getTag());
                String loginName = session.getSessionName();
                DataSupport.updateAll(MessageItem.class, values, "(fromLoginName = ? and toLoginName = ?) or (toLoginName = ? and fromLoginName = ?)", selfLoginName, loginName, selfLoginName, loginName);
            }
        }
    }

    public void setupMessageItem(MessageItem m) {
        // cmd is 0 when the current account sent the message and 1 when it received it.
        if (m.getFromLoginName().equals(IMUtil.getInstance().getUid())) {
            m.setCmd(0);
        } else {
            m.setCmd(1);
        }
        m.setUserName(IMUtil.getInstance().getUid());
        m.setAppName(IMUtil.getInstance().getAppName());
        m.setAtMe(m.isAtMe());
    }

    /**
     * 更新服务器回执
     * clientMsgId，Status，ServerMsgId
     */
    public void updateReceipt(MessageItem msgItem) {
        // The receipt row is found by clientMsgId alone. sent is always copied, but the server
        // msgId is taken only when sent equals 1. The row's from/to names are copied back into
        // msgItem so the caller learns the conversation. With no matching row, nothing changes.
        MessageItem item = DataSupport.where("clientMsgId = ?", msgItem.getClientMsgId() + "").findFirst(MessageItem.class);
        if (item != null) {
            item.setSent(msgItem.getSent());
            if (msgItem.getSent() == 1) {
                item.setMsgId(msgItem.getMsgId());
            }
            msgItem.setFromLoginName(item.getFromLoginName());
            msgItem.setToLoginName(item.getToLoginName());
            item.save();
        }
    }

    /**
     * 更新voip记录
     */
    public void voip(MessageItem m) {
        // Only messages of type Voip are handled.
        if (!m.getType().equals("Voip")) {
            return;
        }

        setupMessageItem(m);
        // The call details are parsed out of the content, and the content is then replaced with
        // display text.
        VoipMsgContent contentEntity = m.getContentEntity(VoipMsgContent.class);
        int audio = contentEntity.getAudioLength();
        int video = contentEntity.getVideoLength();
        // When both lengths are 0 the message is not saved. Audio takes precedence over video. -1
        // and -2 give fixed texts, and a positive length in seconds is shown as minutes:seconds;
        // 125 becomes 02:05, and minutes are not capped, so 3700 becomes 61:40.
        if (audio != 0 || video != 0) {
            if (audio != 0) {
                if (audio == -1) {
                    m.setContent("已取消");
                } else if (audio == -2) {
                    m.setContent("对方取消");
                } else {
                    m.setContent(String.format("通话时长 %02d:%02d", audio / 60, audio % 60));
                }
            } else if (video != 0) {
                if (video == -1) {
                    m.setContent("已取消");
                } else if (video == -2) {
                    m.setContent("对方取消");
                } else {
                    m.setContent(String.format("通话时长 %02d:%02d", video / 60, video % 60));
                }
            }
            m.save();
        }

    }
}
