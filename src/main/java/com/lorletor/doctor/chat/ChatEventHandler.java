/*
 * Handles the events posted on chat bus channel 1 for the message list it was built with. Code 102
 * takes the matching message out of the list and adapter, resends it and posts the resent message
 * back on channel 1 with code 101. Code 103 sends the message text through a server request and
 * shows a toast when that fails. ChatActivity and WorkChatActivity each create one handler per
 * screen.
 */
package com.lorletor.doctor.chat;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.ixrelor.imkit.entity.MessageItem;
import com.talbetix.imchat.chatview.ChatListView;
import com.talbetix.imchat.chatview.MessageListAdapter;
import com.talbetix.imchat.chatview.MessageListUtil;
import com.talbetix.imchat.msgsend.MessageSender;
import com.talbetix.imchat.rxBus.ChatRxBus;
import com.talbetix.imchat.rxBus.Events;

import java.util.List;

import rx.functions.Action1;

public class ChatEventHandler implements Action1 {

    private MessageListAdapter adapter;

    private List<MessageItem> messages;

    public ChatEventHandler(ChatListView chatListView) {
        this.adapter = chatListView.getAdapter();
        this.messages = chatListView.getMessageItemList();
    }

    /**
     * 从列表中移除消息后重新发送
     *
     * @param msg
     */
    protected void removeMessage(MessageItem msg) {
        // The message is matched by client message id; when it is not found (index below 0),
        // nothing is removed or resent.
        int idx = MessageListUtil.indexOfClientMsgId(msg, messages);
        if(idx >= 0) {
            messages.remove(idx);
            adapter.notifyItemRemoved(idx);
            // Code 101 goes back onto channel 1, but onEvent has no case for it, so this handler
            // does not act on its own post.
            msg = MessageSender.getInstance().resend(msg);

            ChatRxBus.getInstance().post(1, 101, msg);
        }
    }

    /**
     * 按事件类型分发处理
     */
    public void onEvent(Events<?> event) {
        // The cast comes before the switch, so every event on channel 1, even one with an
        // unhandled code, must carry a MessageItem.
        MessageItem msg = (MessageItem) event.getContent();
        switch (event.code) {
            case 102:
                removeMessage(msg);
                break;
            case 103:
                sendMessage(msg);
                break;
        }
    }

    /**
     * 通过服务端接口发送消息
     *
     */
    protected void sendMessage(final MessageItem msg) {
        // A failed send changes nothing on msg or in the list; the user is told by a toast.
        DoctorServiceRequests.sendMsgWithUserId(new LoadingCallback() {
            // Called when the request fails before any reply arrives.
            @Override
            public void onFailure(String message, String exception) {
                ToastUtil.show("消息发送失败");
            }

            @Override
            public void onFailure(String data, String code, String message) {
                // Every reply ends here (LoadingCallback.onSuccess hands it on), a good one too.
                if (!"SUCCESS".equals(code)) {
                    ToastUtil.show("消息发送失败");
                }
            }
        }, msg.getUserName(), msg.getToLoginName(), msg.getContent());
    }

    @Override
    public void call(Object o) {
        onEvent((Events) o);
    }
}
