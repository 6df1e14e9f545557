/*
 * Adapts a list of MessageItem to RecyclerView rows. getItemViewType takes the code from
 * ChatUtil.getMsgViewType and refines it, and buildViewHolder turns that code into a MsgBaseView
 * subclass wrapped in a MessageViewHolder. bindMessage binds each item together with the one
 * before it, so the holder can decide on a time header. Binding also wires either the selection
 * check box (select mode) or the long-press callback with a touch filter. The selection list and
 * the longPressing flag are shared by all rows.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.doctor.common.util.JsonUtils;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.talbetix.imchat.chatview.MsgBaseView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {


    /** 录音播放对象 */
    private AudioRecordPlayUtil audioUtil;

    /// 消息数据集合
    private List<MessageItem> messageItems;
    /// 长按事件
    private LongClickListener itemLongClickListener;

    /** 多选模式 */
    private boolean selectMode = false;

    /** 多选的item集合 */
    private List<MessageItem> selectedItems = new ArrayList<MessageItem>();

    /**
     * Told of each real change to the selection, and given the adapter's own selectedItems list
     * rather than a copy.
     */
    private SelectionListener selectionListener;

    /**
     * Once enableUpdate sets this, every later bind first calls holder.reset(); nothing here sets
     * it back to false.
     */
    private boolean pendingUpdate = false;

    /** 用于区分长按和单击事件 */
    private boolean longPressing = false;

    /**
     * 长按事件
     */
    public static interface LongClickListener {

        /**
         * Item 长按事件回调
         *
         * @param v            被长按的View
         * @param position     item位置
         * @param clickMessage 长按消息
         * @return
         */
        boolean onItemLongClick(View v, int position, MessageItem clickMessage);

    }

    /**
     * The list passed in is the one the adapter keeps changing, so keeping a snapshot needs a
     * copy.
     */
    public static interface SelectionListener {

        void onSelectionChanged(List<MessageItem> selectedItems);
    }

    /**
     * 设置选中项
     *
     * @param isSelected
     * @param selectedItem
     */
    private void setItemSelected(boolean isSelected, MessageItem selectedItem) {
        // contains and remove use MessageItem.equals. The checks keep the list free of duplicates
        // and fire the listener only when membership actually changes.
        if (isSelected) {

            if (!this.selectedItems.contains(selectedItem)) {
                this.selectedItems.add(selectedItem);
                if (this.selectionListener != null) {
                    this.selectionListener.onSelectionChanged(this.selectedItems);
                }
            }
        } else {
            if (this.selectedItems.contains(selectedItem)) {
                this.selectedItems.remove(selectedItem);
                if (this.selectionListener != null) {
                    this.selectionListener.onSelectionChanged(this.selectedItems);
                }
            }
        }
    }

    public MessageAdapter(List<MessageItem> messageItems) {
        // The caller's list is kept by reference, and image views get the same list. Items added
        // to it therefore appear after a notify call without a new adapter.
        this.messageItems = messageItems;

    }

    public MessageViewHolder buildViewHolder(ViewGroup viewGroup, int viewModel) {
        // One AudioRecordPlayUtil is created lazily from the first parent's context and shared by
        // every audio view this adapter builds.
        if (audioUtil == null) {
            audioUtil = AudioRecordPlayUtil.getInstance(null, viewGroup.getContext());
        }
        MsgBaseView bubbleView = null;
        // The cases cover the codes from ChatUtil.getMsgViewType plus 17, 18 and 4096. Code 0 and
        // any other code fall to the right text view.
        switch (viewModel) {
            case 1:
                bubbleView = new MsgTextLeftView(viewGroup.getContext(), null);
                break;
            case 2:
                bubbleView = new MsgTextRightView(viewGroup.getContext(), null);
                break;
            case 3:
                bubbleView = new MsgImageLeftView(viewGroup.getContext(), null);
                ((MsgImageLeftView) bubbleView).setMessageItemList(this.messageItems);
                break;
            case 4:
                bubbleView = new MsgImageRightView(viewGroup.getContext(), null);
                ((MsgImageRightView) bubbleView).setMessageItemList(this.messageItems);
                break;
            case 5:
                bubbleView = new MsgAudioleftView(viewGroup.getContext(), null);
                ((MsgAudioleftView) bubbleView).setAudioRecordPlayUtil(audioUtil);
                break;
            case 6:
                bubbleView = new MsgAudioRightView(viewGroup.getContext(), null);
                ((MsgAudioRightView) bubbleView).setAudioRecordPlayUtil(audioUtil);
                break;
            case 7:
                bubbleView = new MsgEventLeftView(viewGroup.getContext(), null);
                break;
            case 8:
                bubbleView = new MsgEventRightView(viewGroup.getContext(), null);
                break;
            case 17:
                bubbleView = new MsgHuiZhiLeftView(viewGroup.getContext(), null);
                break;
            case 18:
                bubbleView = new MsgHuiZhiLeftRightView(viewGroup.getContext(), null);
                break;
            case 9:
                bubbleView = new MsgNewsLeftView(viewGroup.getContext(), null);
                break;
            case 16:
                bubbleView = new MsgNewsRightView(viewGroup.getContext(), null);
                break;
            case 256:
                bubbleView = new MsgAlartView(viewGroup.getContext(), null);
                break;
            case 4096:
                bubbleView = new MsgEventLeftViewTestResultPage(viewGroup.getContext(), null);
                break;
            default:
                bubbleView = new MsgTextRightView(viewGroup.getContext(), null);
                break;
        }
        // The holder casts its item view to MsgBaseView, so each branch must produce one.
        return new MessageViewHolder(bubbleView, viewModel);
    }

    public void enableUpdate() {
        pendingUpdate = true;
    }

    /**
     * Item 长按事件
     *
     * @param listener
     */
    public void setOnItemLongClickListener(LongClickListener listener) {
        this.itemLongClickListener = listener;
    }


    public void bindMessage(final MessageViewHolder holder, final int position) {
        if (pendingUpdate) holder.reset();
        // Position 0 has no previous message, so passing null makes the holder decide the time
        // header from this message alone.
        if (0 < position) {
            // 绑定时间
            holder.bindDataWithTime(messageItems.get(position - 1), messageItems.get(position));
        } else {
            holder.bindDataWithTime(null, messageItems.get(position));
        }

        // 单体消息长按以及消息多选事件
        if (null != holder.bubbleView) {
            // In select mode the long-press listener is removed, so holding a bubble does not
            // reach itemLongClickListener. A tap on the box toggles it and records the new state.
            // position is captured at bind time, so the row must be rebound if items move.
            if (selectMode) {
                holder.msgView.showSelectBox();
                holder.bubbleView.setOnLongClickListener(null);
                holder.msgView.selectBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.msgView.selectBox.toggle();
                        setItemSelected(holder.msgView.selectBox.isChecked(),
                                messageItems.get(position));
                    }
                });
            } else {
                // Binding any row outside select mode empties the shared selection with clear().
                // That bypasses setItemSelected, so selectionListener is not told. Each box is
                // hidden and unchecked so a recycled view carries no old tick.
                selectedItems.clear();
                holder.msgView.hideSelectBox();
                holder.msgView.uncheckSelectBox();
                holder.bubbleView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Without a listener, or with an empty list, the press is still consumed
                        // by returning true. The listener gets contentLayout as the anchor when
                        // the holder has one, otherwise the bubble.
                        if (itemLongClickListener != null
                                && !messageItems.isEmpty()) {
                            // Set before the callback so the touch listener below swallows the
                            // ACTION_UP that ends this press.
                            longPressing = true;
                            if (holder.contentLayout != null) {
                                return itemLongClickListener.onItemLongClick(holder.contentLayout,
                                        position, messageItems.get(position));
                            }
                            return itemLongClickListener.onItemLongClick(v, position,
                                    messageItems.get(position));
                        }
                        return true;
                    }
                });

                // 监听触摸事件,由于在长按事件发生时又穿插了单击事件,所以需要在单击事件后判断是否为长按事件,如果是则过滤掉
                holder.bubbleView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Swallowing that UP keeps the bubble's click handling from also firing
                        // after a long press. DOWN clears the flag, so a press whose UP never
                        // reached here cannot eat the next tap. Every other event goes to the
                        // view's own onTouchEvent, which still detects clicks and long presses.
                        if (event.getAction() == MotionEvent.ACTION_UP && longPressing) {
                            longPressing = false;
                            return true;
                        } else {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                longPressing = false;
                            }
                            return v.onTouchEvent(event);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == messageItems ? 0 : messageItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Refines the base code in two cases. An Event with cmd 1 (7) whose content JSON has type
        // testResultPage becomes 4096. A Text with cmd 0 (2) and at least one read user becomes
        // 18. getInfoEntity() must not return null for code 2.
        MessageItem messageItem = messageItems.get(position);
        int viewType = ChatUtil.getMsgViewType(messageItem);

        if (viewType == 7) {
            if ("testResultPage".equalsIgnoreCase(JsonUtils.getJsonString(messageItem.getContent(),
                    "type"))) {
                viewType = 4096;
            }
        } else if (viewType == 2) {
            List<String> readUsers = messageItem.getInfoEntity().getReadUsers();
            if (readUsers != null && readUsers.size() > 0) {
                viewType = 18;
            }
        }
        return viewType;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates MessageViewHolder.
        bindMessage((MessageViewHolder) viewHolder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewModel) {
        return buildViewHolder(viewGroup, viewModel);
    }
}
