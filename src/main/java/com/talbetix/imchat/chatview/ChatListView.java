/*
 * Shows one chat session as a pull-to-refresh list whose adapter shares the messageItems list,
 * kept oldest first. setSession must run first: it stores the adapter, then fills the list from
 * the local database or, when the session is unread or the database has no rows, from the history
 * API, whose replies are saved to the database and read back from there. Pulling down requests the
 * page older than oldestMsgId and prepends it. While attached, bus subscriptions append incoming
 * messages, patch existing rows on status events, resync after login and toggle the record icon.
 * Detaching drops them and marks the session read.
 */
package com.talbetix.imchat.chatview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.HistoryMessagePOJO;
import com.ixrelor.imkit.rxjava.IMBus;
import com.ixrelor.imkit.rxjava.IMEvents;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imchat.R;
import com.talbetix.imchat.rxBus.Events;
import com.talbetix.imchat.rxBus.RxBus;
import com.talbetix.imchat.widget.pullrefresh.PullRefreshLayout;
import com.talbetix.imchat.widget.pullrefresh.RefreshMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChatListView extends RelativeLayout implements PullRefreshLayout.OnRefreshListener {

    protected ChatRecyclerView recyclerView;
    protected MessageListAdapter adapter;

    protected String sessionId;
    protected String userUid;

    /**
     * Handed to the adapter by setSession, so every change here must be followed by an adapter
     * notify call before the next layout.
     */
    protected List<MessageItem> messageItems = new ArrayList<>();
    protected SessionItem sessionItem;
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    protected final int pageSize = 20;
    /**
     * Cursor for the next older page: -1 until a page is loaded, then one less than the oldest
     * loaded id, e.g. oldest id 81 gives 80.
     */
    protected long oldestMsgId = -1;

    private PullRefreshLayout refreshLayout;
    private ImageView recordIcon;

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_chat, this);
        setBackgroundColor(getResources().getColor(R.color.gray_f0));
        recordIcon = (ImageView) findViewById(R.id.iv_record);
        recyclerView = (ChatRecyclerView) findViewById(R.id.rv_chat);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setMode(RefreshMode.PULL_FROM_START);//只下拉刷新历史msg

        setupAutoScroll();
    }

    /**
     * 显示新接收的信息
     * @param newMsg
     */
    private void appendMessage(MessageItem newMsg){
        // Messages arriving before setSession has stored an adapter are dropped, not queued.
        if(newMsg ==null){
            return;
        }
        if(adapter == null){
            return;
        }
        messageItems.add(newMsg);
        adapter.notifyItemInserted(messageItems.size() - 1);
        recyclerView.smoothScrollToPosition(Math.max(messageItems.size() - 1, 0));
    }

    private OnResponseListener historyListener = new OnResponseListener() {
        @Override
        public boolean isDisable() {
            return false;
        }
        @Override
        public void onResponse(Object obj, String strMsg, boolean isCache) {
            // Every response posts code 205 on bus channel 2, even ones whose tag is not handled
            // below.
            RxBus.getInstance().post(2, 205, null);
            if (strMsg.equals("task_historymessage")) {
                handleHistoryResponse(obj);
                // The pull indicator is stopped only for the history tag, after the list has been
                // updated.
                stopRefresh();
            }
        }
    };

    /**
     * 处理历史消息接口的返回数据
     */
    private void handleHistoryResponse(Object obj) {
        HistoryMessagePOJO historyMessagePOJO = TTJSONUtil.convertJsonToCommonObj(obj.toString(),
                HistoryMessagePOJO.class);

        if (historyMessagePOJO == null || !historyMessagePOJO.isResultSuccess()) {
            return;
        }
        List<MessageItem> newMessageItems = historyMessagePOJO.getMsg();

        if (newMessageItems == null || newMessageItems.isEmpty()) {
            return;
        }
        // After reversing, index 0 holds the oldest message and the last index the newest,
        // matching the oldest-first order of messageItems.
        Collections.reverse(newMessageItems);

        long allNewMsgIdMin = newMessageItems.get(0).getMsgId();//这一批数据中最老的Msg
        long allNewMsgIdMax = newMessageItems.get(newMessageItems.size() - 1).getMsgId();//这一批数据中最新的Msg
        // E.g. a batch with ids 81 to 100 sets oldestMsgId to 80 and passes 101 as the start
        // argument to the database query below.
        long newMsgIdStart = allNewMsgIdMax + 1;

        oldestMsgId = allNewMsgIdMin - 1;//下次请求的接口起始id

        // The batch is written to the database and the rows shown are read back from it, not taken
        // from the response directly.
        IMMessageManager.getInstance().saveHistoryMessage(newMessageItems);
        List<MessageItem> subLst;
        int loadedCount;
        // An empty list has no loaded rows, so start 0 is passed to fetch the newest page;
        // otherwise the newMsgIdStart from this batch is used.
        if (messageItems.size() == 0) {
            //界面上为空,从数据库中取出聊天最近20条记录
            subLst = MessageDao.getInstance().getMessageByIndexForDesc(sessionId, 0, pageSize);
            loadedCount = subLst.size();
            messageItems.addAll(0, subLst);
        } else {
            subLst = MessageDao.getInstance().getMessageByIndexForDesc(sessionId, newMsgIdStart, pageSize);
            loadedCount = subLst.size();
            messageItems.addAll(0, subLst);
        }

        adapter.notifyDataSetChanged();
        // Keeps the previously visible rows roughly in place after prepending: last visible 5 with
        // 20 loaded scrolls to 23; with nothing visible (-1) it scrolls to 19, the last loaded
        // row.
        int lastVisibleIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (lastVisibleIndex >= 0) {
            recyclerView.scrollToPosition(lastVisibleIndex + loadedCount - 2);
        } else {
            recyclerView.scrollToPosition(Math.max(loadedCount - 1, 0));
        }
    }


    /**
     * 显示历史信息
     */
    private void prependMessages(List<MessageItem> messageList) {

        // Requires a non-empty list, since element 0 is read at once and taken as the oldest
        // message for the paging cursor.
        oldestMsgId = messageList.get(0).getMsgId() - 1;
        if(messageItems == null){
            messageItems = new ArrayList<>();
        }
        int loadedCount = messageList.size();
        messageItems.addAll(0, messageList);

        adapter.notifyDataSetChanged();
        int lastVisibleIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (lastVisibleIndex >= 0) {
            recyclerView.scrollToPosition(lastVisibleIndex + loadedCount - 2);
        } else {
            recyclerView.scrollToPosition(Math.max(loadedCount - 1, 0));
        }
    }

    private void markMessagesRead(List<MessageItem> unreadList) {
        // Rows that pass ChatUtil.shouldShowRead are marked read locally, and all their msgId and
        // sender pairs go to the server in one readSession call; nothing is sent if none qualify.
        if (unreadList.size() == 0) {
            return;
        }
        List<Map> arrayList = new ArrayList<>();
        for (MessageItem mBean : unreadList) {
            if (ChatUtil.shouldShowRead(mBean)) {
                MTHttpParameters params = new MTHttpParameters();
                params.setParameter("msgId", mBean.getMsgId());
                params.setParameter("from", mBean.getInfoEntity().getUserName());
                arrayList.add(params.getMap());
                mBean.setIsRead(0);
            }
        }
        if (arrayList.size() > 0) {
            IMNewApi.getInstance().readSession(null, sessionId, arrayList);
        }
    }

    /**
     * recyclerView中view高度减小时，自动滚动到最底部
     */
    private void setupAutoScroll() {
        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // Fires when the list's bottom edge moves up, e.g. when the keyboard opens: a
                // shift of more than 100 px scrolls smoothly to the last row, a smaller one jumps
                // there.
                if (oldBottom - bottom > 0 && messageItems != null) {
                    if (oldBottom - bottom > 100) {
                        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null,
                                Math.max(messageItems.size() - 1, 0));
                    } else {
                        recyclerView.getLayoutManager().scrollToPosition(Math.max(messageItems.size() - 1, 0));
                    }
                }
            }
        });
    }

    /**
     * 群聊 和单聊不同,只有单聊需要置回执
     */
    private void setupScrollListener() {
        // Group sessions only switch the adapter to checkable mode; single sessions report rows
        // seen when scrolling stops.
        if (SessionDao.isGroupMsg(sessionId)) {
            adapter.enableCheckable();
        } else {
            recyclerView.setOnScrollStopListener(new ChatRecyclerView.OnScrollStopListener() {
                @Override
                public void onScrollStop(int startPosition, int lastPosition) {
                    List<MessageItem> tempSendList = new ArrayList<>();
                    for (int k = startPosition; k < lastPosition; k++) {
                        MessageItem item = messageItems.get(k);
                        if (ChatUtil.shouldShowRead(item)) {
                            tempSendList.add(item);
                        }
                    }
                    markMessagesRead(tempSendList);
                }
            });
            // Reports the first screen 500 ms later, since no scroll may happen before the user
            // reads it.
            recyclerView.notifyScrollStopDelayed();
        }
    }

    private void getHistoryMessage() {
        // Passes -1 as the start, the same value oldestMsgId holds before any page, to request the
        // newest page.
        IMNewApi.getInstance().getHistoryMessage(historyListener, userUid, sessionId, pageSize, -1);
    }

    private void getRecentMessage() {
        // The database is used only when the session is already read and it holds rows; otherwise
        // the newest page comes from the server and code 204 is posted on channel 2.
        if (IMMessageManager.getInstance().isSessionRead(sessionId)) {
            List<MessageItem> dbMessages;
            dbMessages = MessageDao.getInstance().getMessageByIndexForDesc(sessionId, 0, pageSize);
            if (dbMessages != null && dbMessages.size() > 0) {
                prependMessages(dbMessages);
            } else {
                getHistoryMessage();
                RxBus.getInstance().post(2, 204, null);
            }
        } else {
            getHistoryMessage();
            RxBus.getInstance().post(2, 204, null);
        }
    }

    @Override
    public void onRefresh() {
        // An empty list has no cursor to page back from, so the indicator is simply stopped.
        if (messageItems.isEmpty()) {
            stopRefresh();
        } else {
            IMNewApi.getInstance()
                    .getHistoryMessage(historyListener, userUid, sessionId, pageSize, oldestMsgId);
        }
    }

    public void setSession(String session, MessageListAdapter adapter) {
        this.adapter = adapter;
        this.sessionId = session;

        // The adapter and session id are stored before these checks, so on a null id or no
        // logged-in uid the view keeps them but loads nothing.
        if (sessionId == null) {
            Toast.makeText(getContext(), "数据错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (IMUtil.getInstance().getStringValue("key_uid") == null) {
            Toast.makeText(getContext(), "用未户登录", Toast.LENGTH_SHORT).show();
            return;
        }

        sessionItem = SessionItem.creatSessionItem(sessionId);
        if (sessionItem == null) {
            return;
        }
        userUid = IMUtil.getInstance().getUid();
        // The list is attached before loading, and setupScrollListener runs last because it calls
        // the adapter and needs the session id.
        adapter.setMessages(messageItems);
        recyclerView.setAdapter(adapter);
        getRecentMessage();
        setupScrollListener();
    }

    public void stopRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public MessageListAdapter getAdapter() {
        return adapter;
    }

    public List<MessageItem> getMessageItemList(){
        return messageItems;
    }

    public SessionItem getSessionItem(){
        return sessionItem;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 监听从网络传送来的消息,刷新界面
        subscriptions.add(IMBus.getInstance().toObserverable(IMEvents.TYPE_MSG)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MessageEventHandler()));
        subscriptions.add(IMBus.getInstance().toObserverable(IMEvents.TYPE_STATUS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HistorySyncAction()));

        subscriptions.add(RxBus.getInstance().observe(2)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Events<?>>() {
                    @Override
                    public void call(Events<?> event) {
                        handleRecordIconEvent(event);
                    }
                }));

        // This subscription has no observeOn, so handleAppendEvent runs on the thread that posts
        // to channel 1; that post must come from the main thread.
        subscriptions.add(RxBus.getInstance().observe(1)
                .subscribe(new rx.functions.Action1<Events<?>>() {
                    @Override
                    public void call(Events<?> event) {
                        handleAppendEvent(event);
                    }
                }));
    }

    private void handleRecordIconEvent(Events<?> event) {
        if(event.code == 211){
            // For code 211 the event content is a View whose tag is a Boolean that shows or hides
            // the record icon.
            View v = (View) event.getContent();
            boolean isShow = (boolean)v.getTag();
            recordIcon.setVisibility(isShow ? View.VISIBLE : GONE);
        }
    }
    private void handleAppendEvent(Events<?> event) {

        if(event.code == 101){
            // For code 101 the event content is a MessageItem added to the end of the list.
            appendMessage((MessageItem) event.getContent());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.unsubscribe();
        // An unsubscribed CompositeSubscription would immediately unsubscribe anything added
        // later, so a fresh one is created for the next attach.
        subscriptions = new rx.subscriptions.CompositeSubscription();
        AudioRecordPlayUtil.getInstance(null, getContext()).stopPlaying();

        // Clears the @-me state and marks the opposite party's messages read, but only if
        // setSession got as far as creating a SessionItem.
        if (sessionItem != null) {
            IMMessageManager.getInstance().removeAtMe(sessionItem.getOppositeName());
            IMMessageManager.getInstance().readMessageAndUpdateSession(sessionItem.getOppositeName());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every intercepted touch posts code 212 on channel 2; the event itself is neither
        // consumed nor changed.
        RxBus.getInstance().post(2, 212, null);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 处理从服务器得到的消息事件
     */
    class MessageEventHandler implements rx.functions.Action1<IMEvents> {
        @Override
        public void call(IMEvents imEvents) {
            // Received messages are appended only when their sender or recipient equals the
            // session id; other codes update a row already in the list.
            MessageItem itemRec = (MessageItem) imEvents.content;
            if (itemRec == null) {
                return;
            }
            if (imEvents.code == IMEvents.CODE_MSG_RECEIVE) {
                if (sessionId.equals(itemRec.getFromLoginName()) ||
                        sessionId.equals(itemRec.getToLoginName())) {
                    appendMessage(itemRec);
                }
                return;
            }

            int index;
            // Codes of zero or below match the row by client message id, positive codes by server
            // message id; an unmatched event is ignored.
            if (imEvents.code <= 0) {// 按客户端消息id查找
                index = ChatUtil.indexOfClientMsgId(itemRec, messageItems);
            } else {
                index = ChatUtil.indexOfMsgId(itemRec, messageItems);
            }
            if (index < 0) {
                return;
            }

            MessageItem destItemRec = messageItems.get(index);
            // Codes without a case here still reach the delayed row refresh below.
            switch (imEvents.code) {
                case IMEvents.CODE_MSG_DOWNLOAD_SUCCESS:
                    destItemRec.setSent(1);
                    break;
                case IMEvents.CODE_MSG_SEND_FAILED:
                case IMEvents.CODE_MSG_SEND_SUCCESS:
                    destItemRec.setSent(itemRec.getSent());
                    destItemRec.setMsgId(itemRec.getMsgId());
                    break;
                case IMEvents.CODE_MSG_UPDATE:
                    destItemRec.setContent(itemRec.getContent());
                    break;
                case IMEvents.CODE_MSG_WITHDRAW:
                    destItemRec.setType(itemRec.getType());
                    destItemRec.setContent(itemRec.getContent());
                    break;
                case IMEvents.CODE_MSG_READ:
                    destItemRec.setIsRead(0);
                    break;
                case IMEvents.CODE_MSG_MARK:
                case IMEvents.CODE_MSG_CANCEL_MARK:
                    destItemRec.setBookMark(itemRec.getBookMark());
                    break;
                case IMEvents.CODE_MSG_UPLOAD:
                    // Upload progress is written to the item and, for a visible Image row, pushed
                    // straight into its view, then the method returns without any adapter refresh.
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisible = llm.findFirstVisibleItemPosition();
                    int lastVisible = llm.findLastCompletelyVisibleItemPosition();
                    destItemRec.setUploadProgress(imEvents.arg1);

                    if (index >= firstVisible && index <= lastVisible && destItemRec.getType().equals("Image")) {
                        MsgImageRightView imageView = (MsgImageRightView) recyclerView.getLayoutManager()
                                .getChildAt(index - firstVisible);
                        if (imageView != null) {
                            imageView.setUplaodProgress(imEvents.arg1);
                        }
                    }
                    return;
            }
            final int pos = index;
            // The changed row is redrawn 500 ms later; pos is copied to a final local so the
            // Runnable can read it.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemChanged(pos);
                }
            }, 500);
        }
    }

    class HistorySyncAction implements rx.functions.Action1<IMEvents> {

        @Override
        public void call(IMEvents imEvents) {
            // Only a login-success status triggers a resync; every other status code is ignored.
            if (imEvents.code == IMEvents.CODE_STATUS_LOGIN_SUCCESS) {
                if (messageItems.size() > 0) {
                    IMNewApi.getInstance()
                            .getLastHistoryMessage(new OnResponseListener() {
                                @Override
                                public boolean isDisable() {
                                    return false;
                                }

                                @Override
                                public void onResponse(Object obj, String strMsg, boolean isCache) {

                                    HistoryMessagePOJO historyMessagePOJO = TTJSONUtil
                                            .convertJsonToCommonObj(obj.toString(),
                                                    HistoryMessagePOJO.class);
                                    if (historyMessagePOJO == null
                                            || !historyMessagePOJO.isResultSuccess()) {
                                        return;
                                    }
                                    List<MessageItem> newMessageItems = historyMessagePOJO.getMsg();
                                    if (newMessageItems != null && !newMessageItems.isEmpty()) {
                                        IMMessageManager.getInstance()
                                                .saveHistoryMessage(newMessageItems);
                                        //重新从数据库中取数据
                                        List<MessageItem> resultsFromDB = MessageDao.getInstance()
                                                .getMessageByIndexForDesc(sessionId, 0,
                                                        Math.max(pageSize, newMessageItems.size()));
                                        for (MessageItem mb : resultsFromDB) {
                                            int index = ChatUtil.indexOfMsgId(mb, messageItems);
                                            // Rows whose msgId is already listed are skipped; the
                                            // rest go to the end in the order the database
                                            // returned them.
                                            if (index == -1) {
                                                messageItems.add(mb);
                                            }
                                        }

                                        adapter.notifyDataSetChanged();
                                        recyclerView.scrollToPosition(
                                                Math.max(messageItems.size() - 1, 0));
                                    }
                                }
                            }, userUid, sessionId, 100, messageItems
                                    .get(messageItems.size() - 1).getMsgId() + 1);
                } else {
                    // With no rows loaded there is nothing to continue from, so the newest page is
                    // loaded through historyListener as on first open.
                    IMNewApi.getInstance()
                            .getHistoryMessage(historyListener, userUid, sessionId, pageSize, -1);
                }
            }
        }
    }
}
