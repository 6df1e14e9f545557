/*
 * Runs a chat screen for the session passed as the "sessionItem" parcelable. It loads pages of
 * history, appends messages that are sent or received, and updates rows when the server reports
 * changes. The messages list is shared by the adapter, the two index lookups used to skip
 * duplicates, markRead and the history parser. lastMsgId is the paging cursor for pull-to-refresh.
 * The activity registers itself as the IM message listener in initView and removes that listener
 * in both onBackPressed and onDestroy; onBackPressed also marks the session read and saves the
 * draft.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.patient.chat.RecordSoundView;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.gallery.GroupMenuPopup;
import com.lorletor.doctor.synergy.photo.util.ImageItem;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.api.VoIPApi;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.Drafts;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.HistoryMessagePOJO;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天Activity
 */

public class ChatActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
        MsgSenderView.SendListener, PopupWindowListViewMenu.OnMenuActionListener, MessageAdapter.LongClickListener, OnIMMessageListener {

    @ViewId(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewId(R.id.rv_chat)
    private ChatRecyclerView rvChat;
    @ViewId(R.id.iv_record)
    private ImageView ivRecord;
    @ViewId(R.id.msgSenderView)
    protected MsgSenderView msgSenderView;

    protected RecordSoundView recordSoundView;   //录音提示界面
    protected String myLoginName;                //我的登录名
    protected String oppositeName;               //聊天对方的登录名
    protected SessionItem session;               //会话数据
    protected MessageAdapter messageAdapter;     //消息列表适配器
    protected final int pageSize = 20;           //下拉刷新记录数
    /**
     * -1 asks for the newest page; after each history response it holds one less than the msgId of
     * that response's last item.
     */
    protected long lastMsgId = -1;
    /**
     * Reused buffer, cleared at the start of each markRead call.
     */
    private List<Map> unreadReadParams = new ArrayList<>();
    /**
     * Stored together with the draft text in saveDraft.
     */
    protected List<GroupInfo.Member> atPersons = new ArrayList<>();
    /**
     * Holds the photo file path reported by onPhotoTaken, not a message id; it is sent once the
     * camera returns RESULT_OK.
     */
    private String pendingMsgId;
    /**
     * Oldest entries sit at index 0: history pages are inserted at the front and new messages are
     * appended at the end.
     */
    private List<MessageItem> messages = new ArrayList<>();
    private PopupWindowListViewMenu popupMenu;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        if (container != null) {
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A drop of more than 100 px in the container's bottom edge, for example from
                    // 1800 to 1100, is taken as the keyboard opening, so the list scrolls to its
                    // last message.
                    if (oldBottom - bottom > 100) {
                        //显示在底部
                        if (rvChat != null && messages != null) {
                            rvChat.smoothScrollToPosition(Math.max(messages.size() - 1, 0));
                        }
                    }
                }
            });
        }

        // Everything below depends on the session; if the extra is missing, no adapter, listeners
        // or title are set up.
        session = getIntent().getParcelableExtra("sessionItem");
        if (session != null) {
            oppositeName = session.getOppositeName();
            myLoginName = IMUtil.getInstance().getUid();
            IMMessageManager.getInstance().setOnIMMessageListener(this);

            //加载历史消息
            loadHistory();
            messageAdapter = new MessageAdapter(messages);
            rvChat.setAdapter(messageAdapter);
            rvChat.scrollToPosition(Math.max(messages.size() - 1, 0));
            messageAdapter.setOnItemLongClickListener(this);
            swipeRefreshLayout.setOnRefreshListener(this);
            rvChat.setOnScrollStopListener(new ChatRecyclerView.ScrollStopListener() {
                @Override
                public void onScrollStop(int bottom, int x) {
                    // Every scroll stop rescans the whole list for unread messages.
                    markRead(messages);
                }
            });
            // Triggers a first stop callback, so messages visible without any scrolling are also
            // marked read.
            rvChat.scheduleScrollStopCallback();

            //初始化输入组件
            if (session.isHasDrafts()) {
                msgSenderView.setText(session.getDrafts().getDrafftsContent());
            }
            msgSenderView.setOnMsgSendListener(this);
            ListenerHolder.setListener(new ListenerHolder.Listener() {

            });
            headBar.setTitle(session.getNickName());
        }
    }

    @Override
    protected void initData() {
        headBar.setRightImageView(R.drawable.icon_menu);
        ivRecord.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_IMAGE:      //相册选择图片
                    // The chosen images are read from the static ImageSelection list, not from the
                    // result intent.
                    if (ImageSelection.selectedImages.size() > 0) {
                        sendSelectedImages();
                    }
                    break;
                case REQUEST_CODE_TAKE_PHOTO:        //相机拍照
                    // pendingMsgId is the path saved by onPhotoTaken; if no photo was reported,
                    // nothing is sent.
                    if (resultCode == RESULT_OK && pendingMsgId != null) {
                        loadMessage(pendingMsgId);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops voice playback so audio does not keep playing after the screen leaves the
        // foreground.
        AudioRecordPlayUtil.getInstance(null, currentActivity).stopPlaying();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (messageAdapter != null) {
            // Redraws every row so changes made while paused become visible.
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Codes 16, 17 and 18 match the requests in onCameraClick, onTextModeClick and
            // onVoipClick; only the first grant result is checked.
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    msgSenderView.takePhoto();
                } else {
                    ToastUtil.show("请打开照相机权限");
                }
                break;
            case 17:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    msgSenderView.resetInputPanels();
                } else {
                    ToastUtil.show("请打开照录音权限");
                }
                break;
            case 18:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startVoipCall();
                } else {
                    ToastUtil.show("请打开照录音权限");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Detaches the scroll-stop listener first so markRead cannot run during teardown; the
        // draft is saved from the input field before the main activity is started instead of
        // calling super.
        rvChat.setOnScrollStopListener(null);
        AudioRecordPlayUtil.getInstance(null, currentActivity).stopPlaying();
        IMMessageManager.getInstance().removeAtMe(session.getOppositeName());
        IMMessageManager.getInstance().readMessageAndUpdateSession(session.getOppositeName());
        IMMessageManager.getInstance().removeOnIMMessageListener(this);
        ListenerHolder.clearListener();
        saveDraft();
        Navigator.startMainActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the listener again here as well, which covers exits that do not pass through
        // onBackPressed.
        IMMessageManager.getInstance().removeOnIMMessageListener(this);
        ListenerHolder.clearListener();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMessage(MessageItem messageItem) {
        // Only messages from the current opposite party with cmd 1 are appended, and a msgId
        // already in the list is skipped.
        if (messageItem != null && oppositeName.equals(messageItem.getFromLoginName())) {
            if (messageItem.getCmd() == 1) {
                //未添加过的消息才追加
                if (indexOfMsgId(messageItem) < 0) {
                    appendMessage(messageItem);
                }
            }
        }
    }

    @Override
    public void onMessageCallBack(MessageItem item, int type) {
        // Type 1 callbacks are matched by clientMsgId and copy the sent state and the server msgId
        // onto the local item; all other types are matched by msgId.
        int index = -1;
        if (type == 1) {
            index = indexOfClientMsgId(item);
        } else {
            index = indexOfMsgId(item);
        }
        if (index > -1 && index < messages.size()) {
            MessageItem oldMsg = messages.get(index);
            if (type == 1) {
                oldMsg.setSent(item.getSent());
                oldMsg.setMsgId(item.getMsgId());
            } else if (type == 2) {
                oldMsg.setType(item.getType());
                oldMsg.setContent(item.getContent());
            } else if (type == 3) {
                oldMsg.setBookMark(1);
                ToastUtil.show("收藏成功");
            } else if (type == 5) {
                oldMsg.setIsRead(0);
            } else if (type == 10) {
                oldMsg.setContent(item.getContent());
            }
            // Any matched type, including types not listed above, schedules a redraw of that row
            // 500 ms later.
            final int position = index;
            rvChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.notifyItemChanged(position);
                }
            }, 500);
        }

    }

    @Override
    public void onStatusChanged(String status) {
        // Recreates the list if it is null so the size checks below cannot fail.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        //当网络状况变为"LoginIn"即连入的时候，从服务器取下消息
        if ("LoginIn".equals(status)) {
            if (messages.size() > 0) {
                // When messages are already shown, asks for up to 100 messages starting after the
                // newest local msgId; for example, a last msgId of 500 requests from 501.
                IMNewApi.getInstance().getLastHistoryMessage(new OnResponseListener() {
                    @Override
                    public boolean isDisable() {
                        return false;
                    }

                    @Override
                    public void onResponse(Object object, String action, boolean result) {
                        HistoryMessagePOJO pojo = TTJSONUtil.convertJsonToCommonObj(object.toString(), HistoryMessagePOJO.class);
                        if (pojo != null && pojo.isResultSuccess()) {
                            List<MessageItem> historyResult = pojo.getMsg();
                            if (historyResult != null && !historyResult.isEmpty()) {
                                IMMessageManager.getInstance().saveHistoryMessage(historyResult);
                                //根据msgId和clientMsgId去重
                                for (MessageItem item : historyResult) {
                                    int msgIdIndex = indexOfMsgId(item);
                                    int clientIdIndex = indexOfClientMsgId(item);
                                    // A fetched item is appended only if neither its msgId nor its
                                    // clientMsgId is already present.
                                    if (msgIdIndex < 0 && clientIdIndex < 0) {
                                        messages.add(item);
                                    }
                                }
                                messageAdapter.notifyDataSetChanged();
                                rvChat.scrollToPosition(Math.max(messages.size() - 1, 0));
                            }
                        } else {
                            ToastUtil.show("系统忙碌，请稍后再试");
                        }
                    }
                }, myLoginName, oppositeName, 100, messages.get(messages.size() - 1).getMsgId() + 1);
            } else {
                // With an empty list, this loads the newest page, the same request loadHistory
                // makes.
                IMNewApi.getInstance().getHistoryMessage(historyListener, myLoginName, oppositeName, pageSize, -1);
            }
        }
    }

    @Override
    public void onSession(List<SessionItem> list) {
        // Updates the title from the first session update whose opposite name matches this chat.
        for (SessionItem sessionItem : list) {
            if (sessionItem.getOppositeName().equals(oppositeName)) {
                headBar.setTitle(sessionItem.getNickName());
                break;
            }
        }
    }

    @Override
    public void onCameraClick() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 16);
            return;
        } else {
            msgSenderView.takePhoto();
        }
    }

    @Override
    public void onTextModeClick() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 17);
            return;
        } else {
            msgSenderView.resetInputPanels();
        }
    }

    @Override
    public void onVoipClick() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 18);
            return;
        } else {
            startVoipCall();
        }
    }

    @Override
    public void onAtRequested() {

    }

    @Override
    public void onTextSend(String text) {
        // MessageSender builds and sends the item; appendMessage ignores a null result.
        appendMessage(MessageSender.getInstance().sendText(text, oppositeName));
    }

    @Override
    public void onVoiceRecorded(String audioPath, String audioTime) {
        appendMessage(MessageSender.getInstance().sendAudio(audioPath, audioTime, oppositeName));
    }

    @Override
    public void onRecordingStateChanged(boolean recording) {
        // Stops any playback before recording; the record popup is created on first use and reused
        // after that.
        AudioRecordPlayUtil.getInstance(null, this).stopPlaying();
        if (recordSoundView == null) {
            recordSoundView = new RecordSoundView(this);
        }
        if (recording) {
            recordSoundView.showAtLocation(getCurrentFocus(), Gravity.CENTER, 0, 0);
        } else {
            recordSoundView.dismiss();
        }
    }

    @Override
    public void onResend(MessageItem message) {
        SynergyNavigator.startMsgTransmit(this, message);
    }

    @Override
    public void onPhotoTaken(String iconPath) {
        // Only stores the path here; the image is sent from onActivityResult after the camera
        // returns.
        pendingMsgId = iconPath;
    }

    @Override
    public void onWithdraw(MessageItem msg) {
        // Withdrawing resends the message with the text "<own nickname>撤回了一条消息"; the popup exists
        // because these menu actions come from onItemLongClick.
        String content = IMUtil.getInstance().getNickName() + "撤回了一条消息";
        IMNewApi.getInstance().resendMessage(null, msg, content);
        popupMenu.dismiss();
    }

    @Override
    public void onCopy(MessageItem msg) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("chat text message", msg.getContent());
        clipboard.setPrimaryClip(clip);
        popupMenu.dismiss();
    }

    @Override
    public void onCollect(MessageItem msg) {
        // The server's type 3 callback later sets the bookmark flag on the item and shows the
        // success toast.
        IMNewApi.getInstance().addBookMark(null, msg.getMsgId(), oppositeName);
        popupMenu.dismiss();
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        GroupMenuPopup groupMenuPopup = new GroupMenuPopup(this, session);
        groupMenuPopup.showAsDropDown(headBar, headBar.getWidth(), 0);
    }

    @Override
    public boolean onItemLongClick(View view, int position, MessageItem item) {
        // The menu is not shown for Event items, or for items that have both sent == -1 and cmd ==
        // 0; returning true consumes the long press.
        if ((item.getSent() != -1 || item.getCmd() != 0) && !item.getType().equals("Event")) {
            if (popupMenu == null) {
                popupMenu = new PopupWindowListViewMenu(this);
            }
            popupMenu.setOnMenuActionListener(this);
            popupMenu.bindMessage(item);
            popupMenu.showNear(view);
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // With no messages there is nothing to page back from, so only the spinner is stopped.
        if (messages.isEmpty()) {
            stopRefreshing();
        } else {
            IMNewApi.getInstance().getHistoryMessage(historyListener, myLoginName, oppositeName, pageSize, lastMsgId);
        }
    }

    /**
     * 追加一条消息并滚动到底部
     */
    protected void appendMessage(MessageItem item) {
        if (item != null) {
            messages.add(item);
            // The new item is always at the last index, so only that row is inserted.
            messageAdapter.notifyItemInserted(messages.size() - 1);
            rvChat.smoothScrollToPosition(Math.max(messages.size() - 1, 0));
        }
    }

    protected final int REQUEST_CODE_SELECT_IMAGE = 1003;        //相册选择图片
    private final int REQUEST_CODE_TAKE_PHOTO = 1002;            //相机拍照

    /**
     * 历史消息请求回调
     */
    private OnResponseListener historyListener = new OnResponseListener() {
        @Override
        public boolean isDisable() {
            return false;
        }

        @Override
        public void onResponse(Object data, String action, boolean result) {
            // Only the history action stops the refresh spinner; any other action shows the busy
            // toast and leaves the spinner running.
            if (action.equals("task_historymessage")) {
                parseHistory(data);
                stopRefreshing();
            } else {
                ToastUtil.show("系统忙碌，请稍后再试");
            }
        }
    };


    private void parseHistory(Object data) {
        HistoryMessagePOJO pojo = TTJSONUtil.convertJsonToCommonObj(data.toString(), HistoryMessagePOJO.class);
        if (pojo != null && pojo.isResultSuccess()) {
            List<MessageItem> result = pojo.getMsg();
            if (result == null || result.isEmpty()) {
                return;
            }
            // The server page is saved to the database, then the rows shown come from a local
            // descending query of up to pageSize messages starting at the first item's msgId + 1;
            // for example, a first msgId of 120 queries from 121.
            long preMsgId = result.get(0).getMsgId();
            lastMsgId = result.get(result.size() - 1).getMsgId() - 1;

            IMMessageManager.getInstance().saveHistoryMessage(result);
            List<MessageItem> localResult = MessageDao.getInstance().getMessageByIndexForDesc(oppositeName, preMsgId + 1, pageSize);
            int localHistorySize = localResult.size();
            if (messages == null) {
                messages = new ArrayList<>();
            }
            // Prepends the page, since older messages sit at the top of the list.
            messages.addAll(0, localResult);
            messageAdapter.notifyDataSetChanged();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvChat.getLayoutManager();
            int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            /*
             * 插入历史记录后按原先的显示位置加上新增条数调整滚动位置，
             * 位置无效时定位到新增记录的末尾
             */
            if (lastVisiblePosition < 0) {
                rvChat.scrollToPosition(Math.max(localHistorySize - 1, 0));
            } else {
                rvChat.scrollToPosition(lastVisiblePosition + localHistorySize - 2);
            }

        }
    }

    /***********************标记已读*********************************/
    private void markRead(List<MessageItem> msgList) {
        if (msgList.size() == 0) {
            return;
        }
        unreadReadParams.clear();
        for (MessageItem item : msgList) {
            // Each qualifying item is flagged read locally before the request is sent; a single
            // readSession call carries all of them, and none is sent when no item qualifies.
            if (shouldMarkRead(item)) {
                unreadReadParams.add(buildReadParams(item));
                item.setIsRead(0);
            }
        }
        if (unreadReadParams.size() > 0) {
            IMNewApi.getInstance().readSession(null, oppositeName, unreadReadParams);
        }
    }

    protected Map buildReadParams(MessageItem item) {
        MTHttpParameters msgParam = new MTHttpParameters();
        msgParam.setParameter("msgId", item.getMsgId());
        msgParam.setParameter("from", item.getFromLoginName());
        return msgParam.getMap();
    }

    private boolean shouldMarkRead(MessageItem item) {
        // Only items with isRead 1 and cmd 1 whose type is not Audio qualify.
        return item.getIsRead() == 1 && item.getCmd() == 1 && !item.getType().equals("Audio");
    }

    private void loadHistory() {
        IMNewApi.getInstance().getHistoryMessage(historyListener, myLoginName, oppositeName, pageSize, -1);
    }

    /**
     * Collects every path from the shared selection and appends each item returned by
     * MessageSender, in the order returned.
     */
    private synchronized void sendSelectedImages() {
        final List<String> paths = new ArrayList<>();
        for (ImageItem item : ImageSelection.selectedImages) {
            paths.add(item.getPath());
        }
        List<MessageItem> items = MessageSender.getInstance().sendImages(paths, oppositeName);
        for (MessageItem item : items) {
            appendMessage(item);
        }
    }

    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void loadMessage(final String path) {
        // Posts to the main looper so the append and the adapter update run on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MessageItem item = MessageSender.getInstance().sendImage(path, oppositeName);
                appendMessage(item);
            }
        });
    }

    private int indexOfMsgId(MessageItem newOne) {
        if (newOne != null) {
            // Scans from the end, where new messages sit; returns -1 for null input or no match.
            for (int k = messages.size() - 1; k >= 0; --k) {
                MessageItem eachOne = messages.get(k);
                if (eachOne.getMsgId() == newOne.getMsgId()) {
                    return k;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    private int indexOfClientMsgId(MessageItem newOne) {
        if (newOne != null) {
            for (int k = messages.size() - 1; k >= 0; --k) {
                MessageItem eachOne = messages.get(k);
                if (eachOne.getClientMsgId() == newOne.getClientMsgId()) {
                    return k;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    private void startVoipCall() {
        // The call button stays disabled until a response arrives or 5000 ms pass, whichever comes
        // first.
        msgSenderView.voipView.setEnabled(false);
        VoIPApi.getInstance().voipCall(new OnResponseListener() {
            @Override
            public boolean isDisable() {
                return false;
            }

            @Override
            public void onResponse(Object object, String action, boolean result) {
                msgSenderView.voipView.setEnabled(true);
                // Only a JSON object response with the "task_voip_call" action counts as success;
                // anything else shows the error toast.
                if (object != null && JsonUtils.isJsonObject(object.toString())) {
                    if ("task_voip_call".equalsIgnoreCase(action)) {
                        return;
                    }
                }
                ToastUtil.show("信息有误");
            }
        }, oppositeName);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                msgSenderView.voipView.setEnabled(true);
            }
        }, 5000);
    }

    private void saveDraft() {
        if (session != null) {
            String content = ParseEmojiMsgUtil.convertDraToMsg(msgSenderView.getChatInputEditText().getEditableText(), this);
            // Whitespace-only input clears the saved draft; otherwise the converted text is stored
            // with the current atPersons.
            if (!TextUtils.isEmpty(content.trim())) {
                Drafts drafts = new Drafts();
                drafts.setDrafftsContent(content);
                drafts.setAtPerson(atPersons);
                session.saveDrafts(drafts);
            } else {
                session.saveDrafts(null);
            }
        }
    }
}
