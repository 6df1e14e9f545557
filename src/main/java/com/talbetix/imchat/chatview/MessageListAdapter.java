/*
 * RecyclerView adapter for the chat list: getItemViewType asks ChatUtil.getViewType for each
 * message's code, onCreateViewHolder turns that code into a concrete MsgBaseView inside a
 * MessageViewHolder, and onBindViewHolder binds each message together with the one before it so
 * the holder can decide whether to show a time header. The list is kept by reference, so callers
 * that change it must notify the adapter.
 */
package com.talbetix.imchat.chatview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixrelor.imkit.entity.MessageItem;

import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter {

    /**
     * Null counts as an empty list in getItemCount.
     */
    protected List<MessageItem> messages;
    /**
     * Once set by enableCheckable it stays true; nothing here clears it.
     */
    private boolean checkable = false;

    /**
     * Codes match ChatUtil.getViewType; 0 or any unknown code falls to a MsgTextRightView.
     */
    public MessageViewHolder createItemView(ViewGroup parent, int viewType) {
        MsgBaseView imView;
        switch (viewType) {
            case 1:
                imView = new MsgTextLeftView(parent.getContext(), null);
                break;
            case 2:
                imView = new MsgTextRightView(parent.getContext(), null);
                break;
            case 3:
                imView = new MsgImageLeftView(parent.getContext(), null);
                break;
            case 4:
                imView = new MsgImageRightView(parent.getContext(), null);
                break;
            case 5:
                imView = new MsgAudioleftView(parent.getContext(), null);
                break;
            case 6:
                imView = new MsgAudioRightView(parent.getContext(), null);
                break;
            case 256:
                imView = new MsgAlartView(parent.getContext(), null);
                break;
            default:
                imView = new MsgTextRightView(parent.getContext(), null);
        }
        return new MessageViewHolder(imView, viewType);
    }

    public void enableCheckable() {
        checkable = true;
    }

    public void bindItem(MessageViewHolder messageViewHolder, int position) {
        if (checkable) {
            // When checkable, release runs before binding and calls showNickName on the row view.
            messageViewHolder.release();
        }
        // The first row gets a null predecessor, which MessageViewHolder treats as the start of
        // the list.
        if (position > 0) {
            messageViewHolder.bindData(messages.get(position - 1), messages.get(position));
        } else {
            messageViewHolder.bindData(null, messages.get(position));
        }
    }

    public void setMessages(List<MessageItem> list) {
        this.messages = list;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }


    @Override
    public int getItemViewType(int position) {
        return ChatUtil.getViewType(messages.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

}
