/*
 * Shared base for chat message rows. It is a vertical LinearLayout that inflates a subclass
 * layout, places a hidden time header above it, and maps a MessageItem onto widgets for send
 * state, read state, nickname and bookmark. Subclasses supply getLayoutId and fill the public
 * widget fields in bindViews. Every state method checks its fields for null, so a layout may leave
 * any of them out. setData drives these state methods, and taps and long presses become RxBus
 * posts that carry the current message.
 */
package com.talbetix.imchat.chatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.talbetix.imchat.R;
import com.talbetix.imchat.rxBus.RxBus;

public abstract class MsgBaseView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    public ImageView avatar;

    public TextView statusText;

    public ImageView markPoint;

    public ImageView failedIcon;

    public ProgressBar sendingBar;

    public CheckedTextView selectBox;

    public TextView nickNameText;

    protected MessageItem currentMessage;

    private boolean nickNameHidden = false;

    public View contentView;

    private final View topTimeView;

    private final TextView topTimeText;

    /**
     * Called from the constructor, before any subclass field initializers run. A subclass field
     * declared with an initializer would overwrite what is assigned here once the base constructor
     * returns.
     */
    public void bindViews() {

    }

    public MsgBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 内容布局
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), this);

        // 顶部时间
        topTimeView = LayoutInflater.from(context).inflate(R.layout.item_msg_top_time, null);
        topTimeText = (TextView) topTimeView.findViewById(R.id.itemMsgTopTime_tvTime);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Index 0 keeps the time header above the content that was already inflated.
        addView(topTimeView, 0);

        topTimeView.setVisibility(GONE);

        // bindViews must run before setupListeners, which attaches listeners only to fields that
        // bindViews has filled.
        bindViews();
        setupListeners();
    }

    private void setupListeners() {
        if (statusText != null) {
            statusText.setVisibility(INVISIBLE);
        }
        if (failedIcon != null) {
            failedIcon.setOnClickListener(this);
        }
        if (contentView != null) {
            contentView.setOnLongClickListener(this);
        }
        if (avatar != null) {
            avatar.setOnClickListener(this);
            avatar.setOnLongClickListener(this);
        }
        // A bound nickname view starts hidden unless showNickName has already set nickNameHidden.
        if (!nickNameHidden && nickNameText != null) {
            nickNameText.setVisibility(View.GONE);
        }
    }

    /**
     * Only the text changes here; the view is made visible by showSent, which setData calls first.
     * Conversations that SessionDao judges to be groups, based on the recipient, hide the status
     * instead.
     */
    public void showRead() {
        if (statusText != null) {
            if(!SessionDao.isGroupMsg(currentMessage.getToLoginName())) {
                statusText.setText("已读");
            }
            else {
                statusText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showDelivered() {
        if (statusText != null) {
            if(!SessionDao.isGroupMsg(currentMessage.getToLoginName())) {
                statusText.setText("已送达");
            }
            else {
                statusText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clears the sending and failure indicators. For one-to-one chats it also shows the delivered
     * text, which showRead may then replace.
     */
    public void showSent() {
        if (sendingBar != null) {
            sendingBar.setVisibility(View.GONE);
        }
        if (failedIcon != null) {
            failedIcon.setVisibility(View.GONE);
        }
        if (statusText != null) {
            if(!SessionDao.isGroupMsg(currentMessage.getToLoginName())) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("已送达");
            }
            else {
                statusText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showSendFailed() {
        if (sendingBar != null) {
            sendingBar.setVisibility(View.GONE);
        }
        if (failedIcon != null) {
            failedIcon.setVisibility(View.VISIBLE);
        }
        if (statusText != null) {
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    public void showSending() {
        if (sendingBar != null) {
            sendingBar.setVisibility(View.VISIBLE);
        }
        if (failedIcon != null) {
            failedIcon.setVisibility(View.GONE);
        }
        if (statusText != null) {
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    public void showSelectBox() {
        if (selectBox != null) {
            selectBox.setVisibility(VISIBLE);
        }
    }

    abstract protected int getLayoutId();

    public void hideSelectBox() {
        if (selectBox != null) {
            selectBox.setVisibility(GONE);
        }
    }

    public void uncheckSelectBox() {
        if (selectBox != null) {
            selectBox.setChecked(false);
        }
    }

    public void hideTopTime() {
        topTimeView.setVisibility(GONE);
    }

    public void showNickName() {
        if (statusText != null) {
            statusText.setVisibility(View.INVISIBLE);
        }
        if (nickNameText != null) {
            nickNameText.setVisibility(View.VISIBLE);
        }
        nickNameHidden = true;
    }

    /**
     * The failure icon opens a resend prompt, and confirming posts the current message on RxBus
     * with codes 1 and 102. Avatar taps tag the view with the message so that subscribers can read
     * the message from the posted view.
     */
    public void onClick(View v) {
        if (v == failedIcon) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("重发该条消息");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RxBus.getInstance().post(1, 102, currentMessage);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (v == avatar) {
            v.setTag(currentMessage);
            RxBus.getInstance().post(2, 202, v);
        }
    }

    /**
     * Long presses on the content view or the avatar post the tagged view with codes 201 and 203.
     * Returning true consumes every long press, so no click follows it.
     */
    public boolean onLongClick(View v) {
        if (v == contentView) {
            v.setTag(currentMessage);
            RxBus.getInstance().post(2, 201, v);
        } else if (v == avatar) {
            v.setTag(currentMessage);
            RxBus.getInstance().post(2, 203, v);
        }
        return true;
    }

    /**
     * For cmd 0 the send state picks the indicators: sent 0 shows sending, -1 shows failed, and
     * any other value shows sent and then read (isRead 0) or delivered. For any other cmd only the
     * nickname is filled, using the message's own nickname, else the GroupInfoDao nickname for the
     * sender, else null.
     */
    public void setData(MessageItem msg) {
        currentMessage = msg;
        if (msg.getCmd() == 0) {
            if (msg.getSent() == 0) {
                showSending();
            } else if (msg.getSent() == -1) {
                showSendFailed();
            } else {
                showSent();
                if (msg.getIsRead() == 0) {
                    showRead();
                } else {
                    showDelivered();
                }
            }
        } else {
            if (nickNameText != null) {
                String groupNickName = null;
                if (msg.getNickName() != null) {
                    groupNickName = msg.getNickName();
                } else if (msg.getFromLoginName() != null) {
                    GroupInfo groupInfo = GroupInfoDao.getInstance().getGroupInfo(msg.getFromLoginName());
                    if (groupInfo != null) {
                        groupNickName = groupInfo.getNickName();
                    }
                }
                nickNameText.setText(groupNickName);
            }
        }
        // Only bookMark 1 shows the mark. Visibility is reset on every bind, so a reused row does
        // not keep an old mark.
        setMarked(msg.getBookMark() == 1);
    }

    public void setMarked(boolean isMark) {
        if (markPoint != null) {
            markPoint.setVisibility(isMark ? VISIBLE : GONE);
        }
    }

    /**
     * setData never touches the header, so callers must call hideTopTime on reused rows that
     * should not show a time.
     */
    public void setMessageTime(long time) {
        topTimeView.setVisibility(VISIBLE);
        topTimeText.setText(ChatUtil.formatTime(time));
    }
}
