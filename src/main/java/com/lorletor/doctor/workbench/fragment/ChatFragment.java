/*
 * Drives a one-to-one chat screen around an in-memory list of MessageItem objects that backs a
 * MessageAdapter on a ChatRecyclerView, and every path that changes the list notifies the adapter
 * and scrolls. History comes in page by page through IMNewApi.getHistoryMessage into
 * historyListener. Each page is saved through IMMessageManager, read back from MessageDao and
 * prepended, with oldestMsgId carrying the paging cursor from one pull to the next. Outgoing text,
 * audio and images go through MessageSender and are appended locally. Incoming messages, delivery
 * callbacks and login status arrive through OnIMMessageListener, which is registered in initView
 * and removed in onDestroy, and each scroll stop sends read receipts for unread incoming messages.
 */
package com.lorletor.doctor.workbench.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.patient.chat.RecordSoundView;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.fragment.chat.ChatRecyclerView;
import com.lorletor.doctor.synergy.fragment.chat.ListenerHolder;
import com.lorletor.doctor.synergy.fragment.chat.MessageAdapter;
import com.lorletor.doctor.synergy.fragment.chat.MessageSender;
import com.lorletor.doctor.synergy.fragment.chat.MsgSenderView;
import com.lorletor.doctor.synergy.fragment.chat.PopupWindowListViewMenu;
import com.lorletor.doctor.synergy.photo.util.ImageItem;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.api.VoIPApi;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.HistoryMessagePOJO;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance receives the callbacks of the sender panel, the popup menu, adapter long-clicks,
 * pull-to-refresh and the IM manager.
 */
public class ChatFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MsgSenderView.SendListener, PopupWindowListViewMenu.OnMenuActionListener, MessageAdapter.LongClickListener, OnIMMessageListener {

    @ViewId(R.id.msgSenderView)
    public MsgSenderView msgSenderView;
    @ViewId(R.id.rv_chat)
    private ChatRecyclerView rvChat;
    @ViewId(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewId(R.id.iv_record)
    private ImageView ivRecord;
    protected RecordSoundView recordSoundView;
    private MessageAdapter chatAdapter;
    protected SessionItem sessionItem;
    protected String oppositeName;
    public String pendingContent;
    /**
     * Number of messages requested per history page, and the row limit used when reading the page
     * back from the local store.
     */
    protected final int pageSize = 20;
    private PopupWindowListViewMenu popupMenu;
    /**
     * Paging cursor for pull-to-refresh: -1 until a page arrives, then one less than the msgId of
     * the last item of the latest page, and sent as the starting value of the next request.
     */
    protected long oldestMsgId = -1;
    /**
     * Reused buffer of read-receipt parameters, cleared at the start of each markMessagesRead
     * pass.
     */
    private List<Map> unreadParams = new ArrayList<>();
    /**
     * Shared with chatAdapter by reference, so each change to it must be followed by an adapter
     * notification.
     */
    private List<MessageItem> messages = new ArrayList<>();
    protected String uid;
    /**
     * Used by the initial load, pull-to-refresh and the reconnect path with no local messages;
     * only responses tagged with the history task id are handled, and the refresh spinner is
     * stopped after each one.
     */
    private OnResponseListener historyListener = new OnResponseListener() {
        @Override
        public boolean isDisable() {
            return false;
        }

        @Override
        public void onResponse(Object response, String taskId, boolean isSuccess) {
            if (taskId.equals("task_historymessage")) {
                handleHistoryResponse(response);
                stopRefreshing();
            }
        }
    };

    /**
     * The rows shown come from MessageDao, not from the raw response. The first server item's id
     * bounds the store query and the last item's id sets the next cursor; for example, a page
     * whose last msgId is 101 sets oldestMsgId to 100.
     */
    private void handleHistoryResponse(Object data) {
        HistoryMessagePOJO pojo = TTJSONUtil.convertJsonToCommonObj(data
                .toString(), HistoryMessagePOJO.class);
        if (pojo != null && pojo.isResultSuccess()) {
            // This local list is the raw server page and shadows the field; this.messages is the
            // adapter's list.
            List<MessageItem> messages = pojo.getMsg();
            if (messages != null && !messages.isEmpty()) {
                long firstId = messages.get(0).getMsgId();
                oldestMsgId = messages.get(messages.size() - 1).getMsgId() - 1;
                // Must run before the MessageDao query, because the rows added to the screen are
                // read back from the store.
                IMMessageManager.getInstance().saveHistoryMessage(messages);
                //抓取最新存储的数据
                List<MessageItem> items = MessageDao.getInstance().
                        getMessageByIndexForDesc(oppositeName, firstId + 1, pageSize);
                int addedCount = items.size();
                // Inserted at index 0 because a history page holds messages older than those
                // already shown.
                this.messages.addAll(0, items);
                chatAdapter.notifyDataSetChanged();
                // Keeps the view near where it was after prepending. When the last visible position (fix) is negative, it goes
                // to the last prepended item, or 0. Otherwise fix is shifted by addedCount - 2;
                // for example, fix = 3 with 20 added scrolls to 21.
                int fix = ((LinearLayoutManager) rvChat.getLayoutManager()).findLastVisibleItemPosition();
                if (fix < 0) {
                    rvChat.scrollToPosition(Math.max(addedCount - 1, 0));
                } else {
                    rvChat.scrollToPosition(fix + addedCount - 2);
                }
            }
        } else {
            // A response that fails to parse is ignored without feedback; only an explicit server
            // failure shows its message.
            if (pojo != null && !pojo.isResultSuccess()) {
                ToastUtil.show(pojo.getMessage());
            }
        }
    }

    /**
     * Clears the spinner only while it is showing, so callers may invoke it unconditionally; the
     * null check covers calls made before the view is injected.
     */
    public void stopRefreshing() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCameraClick() {
        // 0 is PackageManager.PERMISSION_GRANTED; request code 16 is what the permission result
        // will carry for the camera request.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA") != 0) {
            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, 16);
        } else {
            msgSenderView.takePhoto();
        }
    }

    @Override
    public void onTextModeClick() {
        // The text-mode toggle is gated on audio-recording permission (request code 17) and resets
        // the input panels only once that permission is granted.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), "android.permission.RECORD_AUDIO") != 0) {
            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"}, 17);
        } else {
            msgSenderView.resetInputPanels();
        }
    }

    @Override
    protected void initView() {
        if (rootView != null) {
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int
                        bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A bottom edge that rises by more than 100 px counts as the keyboard opening;
                    // for example, oldBottom 1800 and bottom 1100 give 700, so the list jumps to
                    // the newest message.
                    if (oldBottom - bottom > 100) {
                        if (rvChat != null && messages != null) {
                            rvChat.stopScroll();
                            rvChat.smoothScrollToPosition(Math.max(messages.size()
                                    - 1, 0));
                        }
                    }
                }
            });
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            sessionItem = bundle.getParcelable("sessionItem");
            // Without a sessionItem argument none of the setup below runs, and chatAdapter stays
            // null.
            if (sessionItem != null) {
                this.oppositeName = sessionItem.getOppositeName();
                uid = IMUtil.getInstance().getUid();
                // Registered here and removed in onDestroy().
                IMMessageManager.getInstance().setOnIMMessageListener(this);
                // The first page is requested with the current time as its starting value, whereas
                // onRefresh passes oldestMsgId.
                IMNewApi.getInstance().getHistoryMessage(this.historyListener,
                        uid, oppositeName, pageSize, System.currentTimeMillis());
                chatAdapter = new MessageAdapter(messages);
                rvChat.setAdapter(chatAdapter);
                // The list is still empty here, so this scrolls to 0; the real positioning happens
                // in handleHistoryResponse.
                rvChat.scrollToPosition(Math.max(messages.size() - 1, 0));
                chatAdapter.setOnItemLongClickListener(this);
                swipeRefreshLayout.setOnRefreshListener(this);
                rvChat.setOnScrollStopListener(new ChatRecyclerView.ScrollStopListener
                        () {
                    @Override
                    public void onScrollStop(int last, int distance) {
                        // Each scroll stop rescans the whole list for messages that need a read
                        // receipt.
                        markMessagesRead(messages);
                    }
                });
                rvChat.scheduleScrollStopCallback();
                msgSenderView.setOnMsgSendListener(this);
                // Installs an empty listener that onDestroy clears again.
                ListenerHolder.setListener(new ListenerHolder.Listener() {
                });
            }
        }
    }

    @Override
    protected void initData() {
        ivRecord.setVisibility(View.GONE);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Request 1002 sends the path stored earlier by onPhotoTaken; request 1003 sends whatever
        // the shared ImageSelection currently holds.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1002:
                    getActivity();
                    if (Activity.RESULT_OK == resultCode && pendingContent != null) {
                        loadAndShowMessage(pendingContent);
                    }
                    break;
                case 1003:
                    if (ImageSelection.selectedImages.size() > 0) {
                        sendSelectedImages();
                    }
                    break;
            }
        }
    }

    /**
     * Reads the static ImageSelection.selectedImages, sends all paths in one MessageSender call
     * and appends each returned item; synchronized so two calls on this fragment cannot interleave
     * their appends.
     */
    public synchronized void sendSelectedImages() {
        List<String> mSelectedImage = new ArrayList<>();
        for (ImageItem imageItem : ImageSelection.selectedImages) {
            mSelectedImage.add(imageItem.getPath());
        }
        /**
         * 循环每一个图片发送
         */
        List<MessageItem> images = MessageSender.getInstance().sendImages(mSelectedImage,
                oppositeName);
        for (MessageItem item : images) {
            appendMessage(item);
        }
    }

    public void loadAndShowMessage(String iamgeUrl) {
        final String path = iamgeUrl;
        // Posting to the main looper makes appendMessage touch the adapter on the UI thread,
        // whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MessageItem item = MessageSender.getInstance().sendImage(path, oppositeName);
                appendMessage(item);
            }
        });
    }

    /**
     * Null results from MessageSender are dropped. For example, a list of 5 becomes 6, and
     * position 5 is inserted and scrolled to.
     */
    public void appendMessage(MessageItem item) {
        if (item != null) {
            messages.add(item);
            chatAdapter.notifyItemInserted(messages.size() - 1);
            rvChat.smoothScrollToPosition(Math.max(messages.size() - 1, 0));
        }
    }

    @Override
    public void onRecordingStateChanged(boolean isRecording) {
        // Any audio playback is stopped whenever the recording state changes, so playback and
        // recording do not overlap.
        AudioRecordPlayUtil.getInstance(null, getActivity()).stopPlaying();
        // The recording popup is created on first use and reused afterwards.
        if (recordSoundView == null) {
            recordSoundView = new RecordSoundView(getContext());
        }
        if (isRecording) {
            recordSoundView.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        } else {
            recordSoundView.dismiss();
        }
    }

    @Override
    public void onVoiceRecorded(String path, String seconds) {
        appendMessage(MessageSender.getInstance().sendAudio(path, seconds, oppositeName));
    }

    @Override
    public void onTextSend(String text) {
        appendMessage(MessageSender.getInstance().sendText(text, oppositeName));
    }

    @Override
    public void onVoipClick() {
        // The call button stays disabled until the call response or a 5-second timer re-enables
        // it, whichever comes first.
        msgSenderView.voipView.setEnabled(false);
        VoIPApi.getInstance().voipCall(new OnResponseListener() {
            @Override
            public boolean isDisable() {
                return false;
            }

            @Override
            public void onResponse(Object response, String identifier, boolean success) {
                msgSenderView.voipView.setEnabled(true);
                // A JSON-object response tagged with the voip task id needs no action; anything
                // else shows an error toast.
                if (response != null && JsonUtils.isJsonObject(response.toString()) &&
                        "task_voip_call".equalsIgnoreCase(identifier)) {

                } else {
                    ToastUtil.show("信息有误");
                }
            }
        }, oppositeName);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                msgSenderView.voipView.setEnabled(true);
            }
        }, 5000);
    }

    @Override
    public void onAtRequested() {
    }

    @Override
    public void onResend(MessageItem item) {
        SynergyNavigator.startMsgTransmit(context, item);
    }

    @Override
    public void onRefresh() {
        // With no messages there is nothing to page back from, so only the spinner is stopped.
        if (!messages.isEmpty()) {
            IMNewApi.getInstance().getHistoryMessage(historyListener, uid, oppositeName, pageSize,
                    oldestMsgId);
        } else {
            stopRefreshing();
        }
    }

    @Override
    public boolean onItemLongClick(View itemView, int pos, MessageItem item) {
        // By Java precedence this reads as (sent == -1 and cmd == 0) or type "Event"; such items
        // get no menu.
        if (item.getSent() == -1 && item.getCmd() == 0 || item.getType().equals
                ("Event")) {
            return false;
        }
        if (popupMenu == null) {
            popupMenu = new PopupWindowListViewMenu(getActivity());
        }
        popupMenu.setOnMenuActionListener(this);
        // The menu instance is reused, so collect is disabled again before each new message is
        // bound.
        popupMenu.disableCollect();
        popupMenu.bindMessage(item);
        popupMenu.showNear(itemView);
        return false;
    }

    @Override
    public void onCopy(MessageItem item) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context
                .CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("chat text message", item.getContent()));
        popupMenu.dismiss();
    }

    @Override
    public void onCollect(MessageItem item) {
        // No response listener is passed, and the menu closes without waiting for a result.
        IMNewApi.getInstance().addBookMark(null, item.getMsgId(), oppositeName);
        popupMenu.dismiss();
    }

    @Override
    public void onWithdraw(MessageItem item) {
        // Sends the item again with a notice built from the current user's nickname saying they
        // withdrew a message.
        String content = IMUtil.getInstance().getNickName() + "撤回了一条消息";
        IMNewApi.getInstance().resendMessage(null, item, content);
        popupMenu.dismiss();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onMessage(MessageItem message) {
        // Only cmd-1 messages from the current conversation partner are shown; anything else is
        // ignored by this screen.
        if (message != null && oppositeName.equals(message.getFromLoginName())) {
            if (message.getCmd() == 1) {
                appendMessage(message);
            }
        }
    }

    /**
     * Scans from newest to oldest and returns the highest matching index, or -1 for a null item or
     * no match; indexOfMsgId does the same by server msgId.
     */
    private int indexOfClientMsgId(MessageItem mItem) {
        if (mItem != null) {
            int size = messages.size();
            for (int i = size - 1; i >= 0; i--) {
                MessageItem item = messages.get(i);
                if (item.getClientMsgId() == mItem.getClientMsgId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int indexOfMsgId(MessageItem mItem) {
        if (mItem != null) {
            int size = messages.size();
            for (int i = size - 1; i >= 0; i--) {
                MessageItem item = messages.get(i);
                if (item.getMsgId() == mItem.getMsgId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onMessageCallBack(MessageItem msgItem, int callBackType) {
        int index;
        // 1：按客户端消息ID回调，其余按服务端消息ID
        if (callBackType == 1) {
            index = indexOfClientMsgId(msgItem);
        } else {
            index = indexOfMsgId(msgItem);
        }
        if (index > -1 && index < messages.size()) {
            MessageItem item = messages.get(index);
            Log.d("callBack", item.getContent() + " type = " + callBackType + " " +
                    msgItem.getMsgId());
            int position = index;
            if (callBackType == 1) {
                item.setSent(msgItem.getSent());
                item.setMsgId(msgItem.getMsgId());
                item.setSent(msgItem.getSent());
            } else if (callBackType == 2) {
                item.setType(msgItem.getType());
                item.setContent(msgItem.getContent());
            } else if (callBackType == 3) {
                item.setBookMark(1);
                ToastUtil.show("收藏成功");
            } else if (callBackType == 5) {
                item.setIsRead(0);
            }
            // The row refresh is deferred by 500 ms through the RecyclerView's handler.
            rvChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.notifyItemChanged(position);
                }
            }, 500);
        }
    }

    @Override
    public void onSession(List<SessionItem> sessions) {

    }

    @Override
    public void onStatusChanged(String content) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // After login with messages present, this fetches up to 100 messages after the newest
        // known id and appends the new ones. With an empty list it loads a first page, as initView
        // does, but with -1 as the starting value.
        if ("LoginIn".equals(content)) {
            if (messages.size() > 0) {
                // For example, a newest msgId of 500 requests from 501.
                long lastId = messages.get(messages.size() - 1).getMsgId();
                IMNewApi.getInstance().getLastHistoryMessage(new OnResponseListener() {
                    @Override
                    public boolean isDisable() {
                        return false;
                    }

                    @Override
                    public void onResponse(Object response, String taskId, boolean isSuccess) {
                        HistoryMessagePOJO pojo = TTJSONUtil.convertJsonToCommonObj(response
                                .toString(), HistoryMessagePOJO.class);
                        if (pojo != null && pojo.isResultSuccess()) {
                            List<MessageItem> messages = pojo.getMsg();
                            if (messages != null && !messages.isEmpty()) {
                                IMMessageManager.getInstance().saveHistoryMessage(messages);
                                for (MessageItem item : messages) {
                                    // De-duplicating by msgId keeps messages already received live
                                    // from being added twice.
                                    if (indexOfMsgId(item) < 0) {
                                        ChatFragment.this.messages.add(item);
                                    }
                                }
                                chatAdapter.notifyDataSetChanged();
                                rvChat.scrollToPosition(Math.max(ChatFragment.this.messages.size() - 1, 0));
                            }
                        }
                    }
                }, uid, oppositeName, 100, lastId + 1);
            } else {
                IMNewApi.getInstance().getHistoryMessage(historyListener, uid, oppositeName,
                        pageSize, -1);
            }
        }
    }

    /**
     * One readSession call is sent per pass, carrying one parameter map per qualifying message;
     * nothing is sent for an empty list or when no message qualifies.
     */
    private void markMessagesRead(List<MessageItem> datas) {

        if (datas.size() != 0) {
            unreadParams.clear();
            for (MessageItem message : datas) {
                if (needsReadReceipt(message)) {
                    unreadParams.add(buildReadParam(message));
                    // The local flag is set at once, so the next scroll stop does not resend a
                    // receipt for the same message.
                    message.setIsRead(0);
                }
            }
            if (unreadParams.size() > 0) {
                IMNewApi.getInstance().readSession(null, oppositeName,
                        unreadParams);
            }
        }
    }

    /**
     * Builds one receipt entry from the message's msgId and its sender's login name.
     */
    private Map buildReadParam(MessageItem message) {
        MTHttpParameters httpParams = new MTHttpParameters();
        httpParams.setParameter("msgId", message.getMsgId());
        httpParams.setParameter("from", message.getFromLoginName());
        return httpParams.getMap();
    }

    private boolean needsReadReceipt(MessageItem message) {
        // isRead 1 marks an unread message here; audio messages are excluded and keep their unread
        // state.
        return message.getIsRead() == 1 && message.getCmd() == 1 && !message.getType()
                .equals("Audio");
    }

    @Override
    public void onPhotoTaken(String iamgeUrl) {
        // Only stores the path; the image is sent from onActivityResult on request 1002.
        this.pendingContent = iamgeUrl;
    }

    @Override
    public void onPause() {
        AudioRecordPlayUtil.getInstance(null, context).stopPlaying();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioRecordPlayUtil.getInstance(null, context).stopPlaying();
        ListenerHolder.clearListener();
        // Matches the registration in initView, so the manager stops calling into this fragment
        // once it is destroyed.
        IMMessageManager.getInstance().removeOnIMMessageListener(this);
    }
}
