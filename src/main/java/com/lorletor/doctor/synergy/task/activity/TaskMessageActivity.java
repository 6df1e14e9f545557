/*
 * Shows the chat-style conversation between the current IM user and one counterpart, which is the
 * opened session's counterpart or else the app's task account, and keeps it in sync with the IM
 * layer. onResume loads the newest 20 history messages into the shared messages list,
 * pull-to-refresh prepends older pages, and the IM listener appends live messages or patches
 * acknowledged ones. The adapter renders that same list, and its button callbacks send accept
 * (status 1) or refuse (status -1 with a reason) through TaskApi under a blocking progress dialog.
 * When scrolling stops, unread messages are reported as read, and leaving the screen marks the
 * whole session read and unregisters the listener.
 */
package com.lorletor.doctor.synergy.task.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.dialog.RefuseDialog;
import com.lorletor.doctor.synergy.fragment.chat.ChatRecyclerView;
import com.lorletor.doctor.synergy.model.TaskMessageCard;
import com.lorletor.doctor.synergy.model.TaskMessageCardParent;
import com.lorletor.doctor.synergy.model.TaskMessageComment;
import com.lorletor.doctor.synergy.task.activity.adapter.TaskMessageAdapter;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.HistoryMessagePOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 任务消息界面
 */
public class TaskMessageActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, OnIMMessageListener
{
    @ViewId(R.id.ActivityTaskMessage_swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewId(R.id.ActivityTaskMessage_recyclerView)
    private ChatRecyclerView recyclerView;

    private TaskMessageAdapter adapter;
    /**
     * Lets the anonymous listeners below pass the activity as a context, since `this` inside them
     * is the listener object.
     */
    private TaskMessageActivity activity = this;

    // 拒绝任务
    private RefuseDialog rejectDialog;
    // 拒绝的任务卡片
    private TaskMessageCard refuseItem;
    // 当前会话
    private SessionItem mSessionItem;
    /**
     * The IM user id and the counterpart login name are set in onResume and reused by every
     * history and read request.
     */
    private String uid;
    private String oppositeName;
    /**
     * Single list in display order, with index 0 the oldest and the last index the newest, passed
     * to the adapter after each change.
     */
    private List<MessageItem> messages = new ArrayList<MessageItem>();
    /**
     * Reused buffer of per-message read parameters, refilled on each markUnreadAsRead call.
     */
    private List<Map> readParameters = new ArrayList<Map>();
    /**
     * Shared by the full reloads in onResume and onMessageCallBack; it replaces the whole list and
     * then clears both the progress dialog and the refresh spinner, whether or not the response
     * parsed.
     */
    private OnResponseListener historyListener = new OnResponseListener()
    {
        @Override
        public boolean isDisable()
        {
            return false;
        }

        @Override
        public void onResponse(Object responseObj, String msg, boolean endFlag)
        {
            handleHistoryResponse(responseObj);
            ProgressDialogHelper.getInstance().dismiss();
            stopRefreshing();
        }
    };

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.activity_task_message;
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * 接收到消息后执行
     */
    @Override
    public void onMessage(MessageItem messageItem)
    {
        // Messages from other conversations are ignored, and a msgId already in the list is not
        // added twice.
        if (messageItem == null || !oppositeName.equals(messageItem.getFromLoginName()))
            return;
        int index = findMessageIndex(messageItem.getMsgId());
        if (index < 0)
        {
            messages.add(messageItem);
            adapter.setMessages(messages);
            // The list is auto-scrolled only when the user was already viewing the previous last
            // item. For example, after growing from 10 to 11 messages, lastIndex is 10 and the
            // view jumps only if position 9 was the last visible one.
            int lastIndex = messages.size() - 1;
            int lastPos = recyclerView.findLastVisiblePosition();
            if (lastPos == lastIndex - 1)
            {
                // 已经在底部，滚到在底
                recyclerView.scrollToPosition(lastIndex);
            }
        }
    }

    /**
     * Handles the IM layer's acknowledgement of a message by rewriting the matching entry in
     * place.
     */
    @Override
    public void onMessageCallBack(MessageItem messageItem, final int position)
    {
        if (messageItem == null || !oppositeName.equals(messageItem.getFromLoginName()))
            return;
        // A "ReSend" callback refers to the message that was resent, so its msgId is used for the
        // lookup when that entity is present.
        long msgId = messageItem.getMsgId();
        String type = messageItem.getType();
        if (type.equalsIgnoreCase("ReSend"))
        {
            if (messageItem.getResendEntity() != null)
                msgId = messageItem.getResendEntity().getMsgId();
        }
        final int index = findMessageIndex(msgId);
        if (index > -1 && index < messages.size())
        {
            final MessageItem message = messages.get(index);
            // The entry is relabelled as an "Event" and takes the callback's content; the adapter
            // refresh runs 100 ms later on the view's queue.
            message.setType("Event");
            message.setContent(messageItem.getContent());
            recyclerView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.notifyItemChanged(index);
                }
            }, 100);
        }
        else
        {
            // When the message is not in the list, the conversation is rebuilt from the newest 20
            // history messages instead.
            messages.clear();
            IMNewApi.getInstance().getHistoryMessage(historyListener, uid, oppositeName,
                    20, System.currentTimeMillis());
        }
    }

    @Override
    public void onSession(List<SessionItem> list)
    {
    }

    @Override
    public void onStatusChanged(String status)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every resume starts from an empty list and reloads the latest page, so messages received
        // while paused are picked up.
        messages.clear();
        if (mSessionItem != null)
        {
            uid = IMUtil.getInstance().getUid();
            oppositeName = mSessionItem.getOppositeName();
        }
        else
        {
            uid = IMUtil.getInstance().getUid();
            oppositeName = UserApplication.workTaskAppName;
        }
        // The spinner shown here stays visible until historyListener calls stopRefreshing.
        if (messages.isEmpty())
        {
            swipeRefreshLayout.setProgressViewOffset(false, 0, 30);
            swipeRefreshLayout.setRefreshing(true);
        }
        // The current time is used as the cursor, which requests the newest 20 messages.
        IMNewApi.getInstance().getHistoryMessage(historyListener, uid, oppositeName,
                20, System.currentTimeMillis());
    }

    @Override
    protected void onHeadMoreClick()
    {
        SynergyNavigator.startTaskMenu(currentActivity);
    }

    @Override
    protected void onHeadRightClick()
    {
        // 新建
        ActionStats.reportFunctionUse("协同任务_新增", DateUtils2.now());
        SynergyNavigator.startTaskNew(currentActivity, null);
    }

    @Override
    protected void initView()
    {
        mSessionItem = getIntent().getParcelableExtra("sessionItem");
        IMMessageManager.getInstance().setOnIMMessageListener(this);
        adapter = new TaskMessageAdapter(this);
        recyclerView.setAdapter(adapter);
        // 响应接受/拒绝按钮的点击事件
        adapter.setOnItemButtonClickListener(new TaskMessageAdapter.OnItemButtonClickListener()
        {
            // 接受任务
            @Override
            public void onAcceptClick(int position, TaskMessageCard item)
            {
                // Only users whose id appears in the card's user field may act on it; userId comes
                // from the base activity.
                if (item == null || item.getUser() == null || TextUtils.isEmpty(userId)
                        || !item.getUser().contains(userId))
                {
                    ToastUtil.show("您没有操作权限!");
                    return;
                }
                ProgressDialogHelper.getInstance().showWithMessage(activity, "处理中...", false);

                ActionStats.reportFunctionUse("协同任务_接受", DateUtils2.now());
                // Sends status 1 with an empty reason. The three-argument onError dismisses the
                // progress dialog and shows msg only when state is not SUCCESS.
                TaskApi.updateTaskStatus(new LoadingCallback()
                {
                    @Override
                    public void onError(String code, String msg)
                    {
                        ToastUtil.show(msg);
                        ProgressDialogHelper.getInstance().dismiss();
                    }

                    @Override
                    public void onError(String code, String state, String msg)
                    {
                        ProgressDialogHelper.getInstance().dismiss();
                        if (!"SUCCESS".equalsIgnoreCase(state))
                        {
                            // 操作失败
                            ToastUtil.show(msg);
                        }
                    }
                }, item.getShowID(), 1, "");
            }

            // 拒绝任务
            @Override
            public void onRefuseClick(final int position, final TaskMessageCard item)
            {
                // Uses the same permission rule as accept.
                if (item == null || item.getUser() == null || TextUtils.isEmpty(userId)
                        || !item.getUser().contains(userId))
                {
                    ToastUtil.show("您没有操作权限!");
                    return;
                }
                // The dialog and its listener are created only once; the listener refuses the card tapped last.
                refuseItem = item;
                if (rejectDialog == null)
                {
                    ActionStats.reportFunctionUse("协同任务_拒绝", DateUtils2.now());
                    rejectDialog = RefuseDialog.create(activity);
                    rejectDialog.setListener(new RefuseDialog.RefuseListener()
                    {
                        @Override
                        public void onCancel()
                        {
                            rejectDialog.dismiss();
                        }

                        @Override
                        public void onSubmit(String reason)
                        {
                            rejectDialog.dismiss();
                            ProgressDialogHelper.getInstance().showWithMessage(activity, "处理中...", false);
                            TaskApi.updateTaskStatus(new LoadingCallback()
                            {
                                @Override
                                public void onError(String code, String msg)
                                {
                                    ToastUtil.show(msg);
                                    ProgressDialogHelper.getInstance().dismiss();
                                }

                                @Override
                                public void onError(String code, String state, String msg)
                                {
                                    ProgressDialogHelper.getInstance().dismiss();
                                    if (!"SUCCESS".equalsIgnoreCase(state))
                                    {
                                        // 操作失败
                                        ToastUtil.show(msg);
                                    }
                                }
                            }, refuseItem.getShowID(), -1, reason);
                        }
                    });
                }
                rejectDialog.show();
            }
        });

        adapter.setOnItemClickListener(new TaskMessageAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position, TaskMessageCardParent item)
            {
                // Comment cards open the detail of the task they belong to; every other card opens
                // its own ShowID.
                if (item != null)
                {
                    ActionStats.reportFunctionUse("协同任务_详情", DateUtils2.now());
                    if (item instanceof TaskMessageComment)
                    {
                        SynergyNavigator.startTaskDetail(activity,
                                ((TaskMessageComment) item).getTaskShowId());
                    }
                    else
                    {
                        SynergyNavigator.startTaskDetail(activity, item.getShowID());
                    }
                }
            }
        });
    }

    @Override
    protected void initData()
    {
        headBar.setTitle("任务");
        headBar.setRightText("清单");
        headBar.setRightImageView(R.drawable.icon_synergy_more);
        LinearLayoutManager manager = new LinearLayoutManager(currentActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Each time scrolling stops, all unread messages in the list are reported as read.
        recyclerView
                .setOnScrollStopListener(new ChatRecyclerView.ScrollStopListener()
                {
                    @Override
                    public void onScrollStop(int scrollX, int scrollY)
                    {
                        markUnreadAsRead(messages);
                    }
                });
        // Started once here so the scroll-stop listener begins receiving callbacks.
        recyclerView.scheduleScrollStopCallback();

    }

    /**
     * Loads the page older than the first message and puts it at the top.
     */
    @Override
    public void onRefresh()
    {
        // The cursor is the oldest message's msgId minus 1 when its sender contains "@APP", and
        // its createDate minus 1 otherwise. For example, an oldest msgId of 5000 gives a cursor of
        // 4999. With an empty list the current time is used.
        long markId = System.currentTimeMillis();
        if (!messages.isEmpty())
        {
            MessageItem message = messages.get(0);
            if (message.getFromLoginName().contains("@APP"))
                markId = message.getMsgId() - 1;
            else
                markId = message.getCreateDate() - 1;
        }
        IMNewApi.getInstance().getHistoryMessage(new OnResponseListener()
        {
            @Override
            public boolean isDisable()
            {
                return false;
            }

            @Override
            public void onResponse(Object responseObj, String msg, boolean endFlag)
            {
                if (responseObj != null)
                {
                    HistoryMessagePOJO historyMessagePOJO =
                            TTJSONUtil.convertJsonToCommonObj(responseObj.toString(), HistoryMessagePOJO.class);
                    if (historyMessagePOJO != null && historyMessagePOJO.isResultSuccess())
                    {
                        if (historyMessagePOJO.getMsg() != null && !historyMessagePOJO.getMsg().isEmpty())
                        {
                            List<MessageItem> messageItems = historyMessagePOJO.getMsg();
                            // Inserting each item at index 0 reverses the page order, which
                            // matches the reverse done in handleHistoryResponse.
                            for (MessageItem messageItem : messageItems)
                            {
                                messages.add(0, messageItem);
                            }
                            ActionStats.reportFunctionUse("协同任务_全部", DateUtils2.now());
                            adapter.setMessages(messages);
                            // Keeps the previously oldest message in place on screen. After 20
                            // items are prepended, it sits at position 20.
                            recyclerView.scrollToPosition(messageItems.size());
                        }
                    }
                }
                // Runs on every response, including failed or empty ones, so the spinner never
                // stays stuck.
                stopRefreshing();
            }
        }, uid, oppositeName, 20, markId);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        recyclerView.setOnScrollStopListener(null);
        // Marks the whole conversation read before unregistering. Removing the listener again in
        // onDestroy also covers exits that do not go through the back button.
        IMMessageManager.getInstance().readMessageAndUpdateSession(oppositeName);
        IMMessageManager.getInstance().removeOnIMMessageListener(this);
    }

    @Override
    protected void onDestroy()
    {
        IMMessageManager.getInstance().removeOnIMMessageListener(this);
        super.onDestroy();
    }

    /**
     * Searches from the end, where new and recently sent messages sit, and returns the last match
     * or -1 when none is found.
     */
    private int findMessageIndex(long msgId)
    {
        for (int i = messages.size() - 1; i >= 0; --i)
        {
            MessageItem item = messages.get(i);
            if (item.getMsgId() == msgId)
                return i;
        }
        return -1;
    }

    /**
     * Replaces the list with the parsed page. If parsing fails or the result is not successful,
     * the list stays empty and the adapter shows nothing.
     */
    private void handleHistoryResponse(Object responseObj)
    {
        messages.clear();
        HistoryMessagePOJO historyMessagePOJO =
                TTJSONUtil.convertJsonToCommonObj(responseObj
                        .toString(), HistoryMessagePOJO.class);
        if (historyMessagePOJO != null
                && historyMessagePOJO.isResultSuccess())
        {
            List<MessageItem> messageItems = historyMessagePOJO.getMsg();

            if (messageItems != null && messageItems.size() != 0)
                messages.addAll(messageItems);
        }
        // Reversing flips the response order so that index 0 holds the oldest message, which
        // onRefresh uses as its paging cursor. The scroll then shows the newest message at the
        // bottom.
        Collections.reverse(messages);
        adapter.setMessages(messages);
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    /**
     * A read flag of 1 means unread. Each unread message is set to 0 locally while its parameters
     * are collected, so the next scroll stop does not report it again. The request is sent only
     * when at least one message was found.
     */
    private void markUnreadAsRead(List<MessageItem> messages)
    {
        if (messages.size() == 0)
            return;
        this.readParameters.clear();
        for (MessageItem message : messages)
        {
            if (isUnread(message))
            {
                this.readParameters.add(buildReadParameters(message));
                message.setIsRead(0);
            }
        }
        if (this.readParameters.size() > 0)
            IMNewApi.getInstance().readSession(null, oppositeName, this.readParameters);
    }

    private boolean isUnread(MessageItem message)
    {
        return (message.getIsRead() == 1);
    }

    /**
     * Each entry identifies a message by its msgId and its sender login name.
     */
    private Map buildReadParameters(MessageItem message)
    {
        MTHttpParameters httpParameters = new MTHttpParameters();
        httpParameters.setParameter("msgId", message.getMsgId());
        httpParameters.setParameter("from", message.getFromLoginName());

        return httpParameters.getMap();
    }

    /**
     * Only touches the spinner when it is both bound and currently refreshing.
     */
    public void stopRefreshing()
    {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }
}
