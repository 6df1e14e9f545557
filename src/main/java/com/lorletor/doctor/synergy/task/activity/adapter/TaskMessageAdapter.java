/*
 * Shows a list of task messages in a RecyclerView and picks one of four row layouts from the
 * eventMsgType number inside each message's JSON content. getItemViewType reads that number and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then parses the
 * same content into a comment (type 104) or a task card (every other type) and passes it to a bind
 * method for that type. Sender avatar and name are set for every row first, then card rows get
 * their status widgets and details, and the row click listener is attached last. The message list,
 * the date formats and the two listener fields are shared by all binds, and the view-type switches
 * must stay in step so that each cast in onBindViewHolder matches the holder created for that
 * type.
 */
package com.lorletor.doctor.synergy.task.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.synergy.model.TaskMessageCard;
import com.lorletor.doctor.synergy.model.TaskMessageCardParent;
import com.lorletor.doctor.synergy.model.TaskMessageComment;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.entity.MessageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the raw RecyclerView.Adapter type, so holders arrive as RecyclerView.ViewHolder and are
 * cast to BaseViewHolder and its subclasses in onBindViewHolder.
 */
public class TaskMessageAdapter extends RecyclerView.Adapter {
    /**
     * Session user read once at construction; userId holds its user id as text, or an empty string
     * when no session user exists.
     */
    private UserInfo userInfo;
    private String userId;
    private Context context;
    /**
     * List owned by the adapter; setMessages refills it instead of keeping the caller's list, so
     * every position RecyclerView passes in indexes this list.
     */
    private List<MessageItem> messages = new ArrayList<>();
    /**
     * Pattern for each message's own timestamp: two-digit month and day, then 24-hour time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Formats for task start and end: this one has no time and is used for all-day bounds, the
     * next adds hours and minutes; bindCardDetails chooses between them separately for each bound.
     */
    private SimpleDateFormat allDayDateFormat = new SimpleDateFormat("MM月dd日");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");

    /**
     * Both listeners are optional; every click path checks for null, so clicks do nothing until
     * the matching setter has been called.
     */
    private OnItemClickListener itemClickListener;
    private OnItemButtonClickListener itemButtonClickListener;

    public TaskMessageAdapter(Context context) {
        this.context = context;

        // The session is read only here, so a later login or logout does not change userInfo or
        // userId in an adapter that already exists; a null session user falls back to an empty id
        // instead of reading userInfo.user.
        userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            userId = "" + userInfo.user.userId;
        } else {
            userId = "";
        }
    }

    /**
     * 解析任务卡片数据（解析卡片数据时，必须已知其类型）
     * @param messageItem   MessageItem
     * @return  TaskMessageCard
     */
    public TaskMessageCard parseCard(MessageItem messageItem) {	
    	// Returns null instead of parsing when the item is null, its content is null, or the
    	// content fails the JSON-object check; otherwise fastjson maps the object onto a new
    	// TaskMessageCard.
    	if (messageItem != null && messageItem.getContent() != null 
    			&& JsonUtils.isJsonObject(messageItem.getContent())) {
    		return JSON.parseObject(messageItem.getContent(), TaskMessageCard.class);
    	} else {
    		return null;
    	}
    }

    /**
     * 解析评论数据（解析评论数据时，必须已知其类型）
     * @param messageItem   MessageItem
     * @return  TaskMessageComment
     */
    public TaskMessageComment parseComment(MessageItem messageItem) {
        // Same guard as parseCard, but the content is mapped onto TaskMessageComment, the model
        // used for view type 104.
        if (messageItem != null && messageItem.getContent() != null
                && JsonUtils.isJsonObject(messageItem.getContent())) {
            return JSON.parseObject(messageItem.getContent(), TaskMessageComment.class);
        } else {
            return null;
        }
    }

    /**
     * 根据条目获取对象
     * @param position  位置
     * @return  TaskMessageCardParent
     */
    public TaskMessageCardParent getParentItem(int position) {
        TaskMessageCardParent taskMessageCardParent;

        // Reparses the content through getItemViewType to pick the model class: only 104 gives a
        // TaskMessageComment, while 105 and every other value, including the fallback 0, are read
        // as a TaskMessageCard. The result is null when the content is not a JSON object.
        switch (getItemViewType(position)) {
            case 104:
                taskMessageCardParent = parseComment(messages.get(position));
                break;
            case 105:
                taskMessageCardParent = parseCard(messages.get(position));
                break;
            default:
                taskMessageCardParent = parseCard(messages.get(position));
                break;
        }

        return taskMessageCardParent;
    }

    /**
     * 设置条目点击监听事件
     * @param listener  OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置按钮点击监听事件
     * @param listener  OnItemButtonClickListener
     */
    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        this.itemButtonClickListener = listener;
    }

    /**
     * 替换消息列表并刷新
     * @param messages  new List<MessageItem>
     */
    public void setMessages(List<MessageItem> messages) {
        // Clearing first means a null or empty argument leaves the adapter empty; non-empty input
        // has its element references copied into the adapter's own list, so later changes to the
        // caller's list are not seen until the next call.
        this.messages.clear();

        if (messages != null && !messages.isEmpty()) {
            this.messages.addAll(messages);
        }

        // Full refresh: every row is rebound, and view types are worked out again from the
        // content.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 when the item or its content is null or not a JSON object, and also when
        // eventMsgType is missing or not readable as an int (the catch). 0 matches no case in the
        // switches, so such rows use the system layout and holder.
        int viewType = 0;

        if (messages.get(position) != null && messages.get(position).getContent() != null
                && JsonUtils.isJsonObject(messages.get(position).getContent())) {
            String json = messages.get(position).getContent();

            try {
                // Builds a new JSONObject on each call; a single bind reaches this method twice
                // (through getParentItem and through the switch), besides the fastjson parse in
                // getParentItem.
                JSONObject jsonObject = new JSONObject(json);
                viewType = jsonObject.getInt("eventMsgType");
            } catch (JSONException e) {
                // 无法读取消息类型时按系统消息处理
            }
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders are recycled, so every shared widget handled here is either set on both branches
        // or reset before the bind for the row's type.
        MessageItem message = messages.get(position);
        final TaskMessageCardParent taskMessageCard = getParentItem(position);
        BaseViewHolder viewHolder = (BaseViewHolder) holder;

        // The divider shows only under the last row; with 3 messages, position 2 shows it and
        // positions 0 and 1 hide it.
        if (position == messages.size() - 1) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.GONE);
        }

        // A null item, or a createDate of 0 or below, shows the fixed placeholder text instead of
        // a formatted time.
        if (message != null && message.getCreateDate() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(message.getCreateDate());
            viewHolder.timeText.setText(timeFormat.format(calendar.getTime()));
        } else {
            viewHolder.timeText.setText("00-00 00:00");
        }

        // Reset for recycled holders; among the bind methods, only bindStatusText turns it back
        // on.
        viewHolder.commentText.setVisibility(View.GONE);

        // Runs before the type switch for every row, so card, comment and system rows all get
        // their sender fields here.
        bindSender(position, viewHolder, taskMessageCard);

        // Each cast relies on onCreateViewHolder having built the matching holder for the same
        // type and on getParentItem having parsed 104 as a comment, so a new type must be added to
        // all three switches. Types 2, 4, 6, 8 and 10 use the status icon or buttons, 3, 5, 7 and
        // 9 the status text, and 1 the pending card.
        switch (getItemViewType(position)) {
            case 1:
                bindPendingCard(position, (CardViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            case 2:
                bindStatusIcon(position, (CardViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            case 3:
                bindStatusText(position, (CardViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            case 4:
                bindStatusIcon(position, (CardViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            case 5:
                bindStatusText(position, (CardViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            case 6:
                bindStatusIcon(position, (CardViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            case 7:
                bindStatusText(position, (CardViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            case 8:
                bindStatusIcon(position, (CardViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            case 9:
                bindStatusText(position, (CardViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            case 10:
                bindStatusIcon(position, (CardViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            case 104:
                bindComment(position, (CommentViewHolder) viewHolder, (TaskMessageComment) taskMessageCard);
                break;
            case 105:
                bindSystemCard(position, (SystemViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
            default:
                bindSystemCard(position, (SystemViewHolder) viewHolder, (TaskMessageCard) taskMessageCard);
                break;
        }

        // Attached after the type-specific bind because bindCardDetails clears itemView's
        // listener; placed above the switch, card rows would lose the item click. The listener
        // captures the position and parsed object from this bind, and the object may be null.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, taskMessageCard);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        View convertView;

        // Type 1 inflates the _right layout, types 2 to 10 share the _left layout, 104 the comment
        // layout, and 105 plus any other value, including 0, the system layout.
        switch (viewType) {
            case 1:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_right, parent, false);
                viewHolder = new CardViewHolder(convertView);
                break;
            case 2:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_left, parent, false);
                viewHolder = new CardViewHolder(convertView);
                break;
            case 3:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_left, parent, false);
                viewHolder = new CardViewHolder(convertView);
                break;
            case 4:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_left, parent, false);
                viewHolder = new CardViewHolder(convertView);
                break;
            case 5:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_left, parent, false);
                viewHolder = new CardViewHolder(convertView);
                break;
            case 6:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_left, parent, false);
                viewHolder = new CardViewHolder(convertView);
                break;
            case 7:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_left, parent, false);
                viewHolder = new CardViewHolder(convertView);
                break;
            case 8:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_left, parent, false);
                viewHolder = new CardViewHolder(convertView);
                break;
            case 9:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_left, parent, false);
                viewHolder = new CardViewHolder(convertView);
                break;
            case 10:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_left, parent, false);
                viewHolder = new CardViewHolder(convertView);
                break;
            case 104:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_comment, parent, false);
                viewHolder = new CommentViewHolder(convertView);
                break;
            case 105:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_system, parent, false);
                viewHolder = new SystemViewHolder(convertView);
                break;
            default:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_message_system, parent, false);
                viewHolder = new SystemViewHolder(convertView);
                break;
        }

        return viewHolder;
    }

    /**
     * 设置发送者信息
     * @param position      位置
     * @param viewHolder    BaseViewHolder
     * @param taskMessageCard   TaskMessageCardParent
     */
    private void bindSender(final int position, BaseViewHolder viewHolder, TaskMessageCardParent taskMessageCard) {
        // A null parsed item leaves head and name as they were. When either sender field is
        // missing, the row starts with the system icon and label, and eventMsgType may then
        // replace them with a person taken from the model.
        if (taskMessageCard != null) {
            if (taskMessageCard.getSenderId() == null || taskMessageCard.getSenderName() == null) {
                viewHolder.headImage.setImageResource(R.drawable.task_msg_task_system);
                viewHolder.nameText.setText("系统消息");
                // Type 1 takes the card's creator, 104 the comment's creator, and 2 to 10 the
                // card's getUser and getUserName, while 105 and any other value keep the system
                // defaults. The instanceof checks stop a model of the wrong class from being cast;
                // in that case the defaults stay.
                switch (taskMessageCard.getEventMsgType()) {
                    case 9:
                        if (taskMessageCard instanceof TaskMessageCard) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageCard) taskMessageCard).getUser());
                            viewHolder.nameText.setText(((TaskMessageCard) taskMessageCard).getUserName());
                        }
                        break;
                    case 104:
                        if (taskMessageCard instanceof TaskMessageComment) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageComment) taskMessageCard).getCreateUser());
                            viewHolder.nameText.setText(((TaskMessageComment) taskMessageCard).getCreateUserName());
                        }
                        break;
                    case 105:
                        viewHolder.headImage.setImageResource(R.drawable.task_msg_task_system);
                        viewHolder.nameText.setText("系统消息");
                        break;
                    case 1:
                        if (taskMessageCard instanceof TaskMessageCard) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageCard) taskMessageCard).getCreateUser());
                            viewHolder.nameText.setText(((TaskMessageCard) taskMessageCard).getCreateUserName());
                        }
                        break;
                    case 2:
                        if (taskMessageCard instanceof TaskMessageCard) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageCard) taskMessageCard).getUser());
                            viewHolder.nameText.setText(((TaskMessageCard) taskMessageCard).getUserName());
                        }
                        break;
                    case 3:
                        if (taskMessageCard instanceof TaskMessageCard) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageCard) taskMessageCard).getUser());
                            viewHolder.nameText.setText(((TaskMessageCard) taskMessageCard).getUserName());
                        }
                        break;
                    case 4:
                        if (taskMessageCard instanceof TaskMessageCard) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageCard) taskMessageCard).getUser());
                            viewHolder.nameText.setText(((TaskMessageCard) taskMessageCard).getUserName());
                        }
                        break;
                    case 5:
                        if (taskMessageCard instanceof TaskMessageCard) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageCard) taskMessageCard).getUser());
                            viewHolder.nameText.setText(((TaskMessageCard) taskMessageCard).getUserName());
                        }
                        break;
                    case 6:
                        if (taskMessageCard instanceof TaskMessageCard) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageCard) taskMessageCard).getUser());
                            viewHolder.nameText.setText(((TaskMessageCard) taskMessageCard).getUserName());
                        }
                        break;
                    case 7:
                        if (taskMessageCard instanceof TaskMessageCard) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageCard) taskMessageCard).getUser());
                            viewHolder.nameText.setText(((TaskMessageCard) taskMessageCard).getUserName());
                        }
                        break;
                    case 8:
                        if (taskMessageCard instanceof TaskMessageCard) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageCard) taskMessageCard).getUser());
                            viewHolder.nameText.setText(((TaskMessageCard) taskMessageCard).getUserName());
                        }
                        break;
                    case 10:
                        if (taskMessageCard instanceof TaskMessageCard) {
                            viewHolder.headImage.setUserHeadUrlToImUserId(((TaskMessageCard) taskMessageCard).getUser());
                            viewHolder.nameText.setText(((TaskMessageCard) taskMessageCard).getUserName());
                        }
                        break;
                    default:
                        viewHolder.headImage.setImageResource(R.drawable.task_msg_task_system);
                        viewHolder.nameText.setText("系统消息");
                        break;
                }
            } else {
                // With both sender fields present, the sender id decides the avatar: ids that
                // UserApplication.isWorkTaskName accepts get the system icon, and all others load
                // a head image by id. The sender name is shown in both cases.
                boolean isTaskSender = UserApplication.isWorkTaskName(taskMessageCard.getSenderId());

                if (isTaskSender) {
                    viewHolder.headImage.setImageResource(R.drawable.task_msg_task_system);
                } else {
                    viewHolder.headImage.setUserHeadUrlToImUserId(taskMessageCard.getSenderId());
                }

                viewHolder.nameText.setText(taskMessageCard.getSenderName());
            }
        }
    }

    /**
     * 显示任务卡片（隐藏状态文字、接受按钮与状态图标）
     * @param position      位置
     * @param viewHolder    CardViewHolder
     * @param taskMessageCard   TaskMessageCard
     */
    private void bindPendingCard(final int position, CardViewHolder viewHolder, TaskMessageCard taskMessageCard) {
        // Pending cards hide all three status widgets, so only the details that bindCardDetails
        // fills are shown.
        viewHolder.commentText.setVisibility(View.GONE);
        viewHolder.acceptLayout.setVisibility(View.GONE);
        viewHolder.acceptIcon.setVisibility(View.GONE);

        //绑定卡片详情与按钮事件
        bindCardDetails(position, viewHolder, taskMessageCard);
    }

    /**
     * 显示带状态图标或接受/拒绝按钮的任务卡片
     * @param position      位置
     * @param viewHolder    CardViewHolder
     * @param taskMessageCard   TaskMessageCard
     */
    private void bindStatusIcon(final int position, CardViewHolder viewHolder, TaskMessageCard taskMessageCard) {
        // Starts with all three widgets hidden. Status 0 then shows the accept and refuse buttons,
        // and 1, -1, 2 and 3 show the status icon whose image bindCardDetails chooses. Any other
        // status, or a null card, leaves all three hidden.
        viewHolder.commentText.setVisibility(View.GONE);
        viewHolder.acceptLayout.setVisibility(View.GONE);
        viewHolder.acceptIcon.setVisibility(View.GONE);

        if (taskMessageCard != null) {	
        	switch (taskMessageCard.getStatus()) {
            case 1:
            	viewHolder.acceptIcon.setVisibility(View.VISIBLE);
                break;
            case -1:
            	viewHolder.acceptIcon.setVisibility(View.VISIBLE);
                break;
            case 0:	//显示接受/拒绝按钮
            	viewHolder.acceptLayout.setVisibility(View.VISIBLE); 
                break;
            case 3:
            	viewHolder.acceptIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
            	viewHolder.acceptIcon.setVisibility(View.VISIBLE);
                break;
        	}
        }

        //绑定卡片详情与按钮事件
        bindCardDetails(position, viewHolder, taskMessageCard);
    }

    /**
     * 显示状态文字
     * @param position      位置
     * @param viewHolder    CardViewHolder
     * @param taskMessageCard   TaskMessageCard
     */
    private void bindStatusText(final int position, CardViewHolder viewHolder, TaskMessageCard taskMessageCard) {
        // Text rows always show commentText, with its label and color taken from the status codes
        // that bindStatusIcon also uses. Unlike bindStatusIcon, a null card skips bindCardDetails
        // here, so no button listeners or details are set.
        viewHolder.commentText.setVisibility(View.VISIBLE);
        viewHolder.acceptLayout.setVisibility(View.GONE);
        viewHolder.acceptIcon.setVisibility(View.GONE);

        if (taskMessageCard != null) {
            switch (taskMessageCard.getStatus()) {
                case 1:
                    // Each label is paired with a color parsed from a hex literal;
                    // Color.parseColor throws on a malformed string, so edits to these literals
                    // must keep the #RRGGBB form.
                    viewHolder.commentText.setText("已接受");
                    viewHolder.commentText.setTextColor(Color.parseColor("#19CB19"));
                    break;
                case -1:
                    viewHolder.commentText.setText("已拒绝");
                    viewHolder.commentText.setTextColor(Color.parseColor("#FF3366"));
                    break;
                case 0:
                    viewHolder.commentText.setText("待接受");
                    viewHolder.commentText.setTextColor(Color.parseColor("#FF6600"));
                    break;
                case 3:
                    viewHolder.commentText.setText("已完成");
                    viewHolder.commentText.setTextColor(Color.parseColor("#0099FF"));
                    break;
                case 2:
                    viewHolder.commentText.setText("已过期");
                    viewHolder.commentText.setTextColor(Color.parseColor("#999999"));
                    break;
            }

            //绑定卡片详情与按钮事件
            bindCardDetails(position, viewHolder, taskMessageCard);
        }
    }

    /**
     * 显示评论消息
     * @param position      位置
     * @param viewHolder    CommentViewHolder
     * @param taskMessageComment    TaskMessageComment
     */
    private void bindComment(final int position, CommentViewHolder viewHolder, TaskMessageComment taskMessageComment) {
        // Nothing is set for a null comment; otherwise the comment body and the task title behind
        // a fixed prefix are filled in.
        if (taskMessageComment != null) {
            viewHolder.descText.setText(taskMessageComment.getContent());
            viewHolder.taskTitleText.setText("任务: " + taskMessageComment.getTaskTitle());
        }
    }

    /**
     * 显示系统通知
     * @param position      位置
     * @param viewHolder    SystemViewHolder
     * @param taskMessageCard    TaskMessageCard
     */
    private void bindSystemCard(final int position, SystemViewHolder viewHolder, TaskMessageCard taskMessageCard) {
        // System rows fill only the message text here; head, name and time were already set by
        // onBindViewHolder and bindSender.
        if (taskMessageCard != null) {
            viewHolder.messageText.setText(taskMessageCard.getMsgInfo());
        }
    }

    /**
     * 显示卡片详情
     * @param position      位置
     * @param viewHolder    CardViewHolder
     * @param taskMessageCard   TaskMessageCard
     */
    private void bindCardDetails(final int position, CardViewHolder viewHolder, final TaskMessageCard taskMessageCard) {
        // Button listeners are replaced on every bind, even for a null card, so each click reports
        // the current position and card (possibly null) to onAcceptClick or onRefuseClick.
        viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemButtonClickListener != null) {
                    itemButtonClickListener.onAcceptClick(position, taskMessageCard);
                }
            }
        });

        viewHolder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemButtonClickListener != null) {
                    itemButtonClickListener.onRefuseClick(position, taskMessageCard);
                }
            }
        });

        // Clears any item listener left on the row; onBindViewHolder sets the row listener again
        // after this method returns.
        viewHolder.itemView.setOnClickListener(null);

        if (taskMessageCard != null) {
            viewHolder.titleText.setText(taskMessageCard.getTitle());     //设置标题

            //设置时间
            String startTimeString = "";

            // Each bound is formatted on its own: a missing date becomes an empty string, and the
            // all-day flag picks the date-only pattern. When both dates are missing the text is
            // just " ~ ".
            if (taskMessageCard.getStartTimeDate() != null) {
                if (taskMessageCard.isStartAllTimeDate()) {
                    startTimeString = allDayDateFormat.format(taskMessageCard.getStartTimeDate());
                } else {
                    startTimeString = dateTimeFormat.format(taskMessageCard.getStartTimeDate());
                }
            }

            String endTimeString = "";

            if (taskMessageCard.getEndTimeDate() != null) {
                if (taskMessageCard.isEndAllTimeDate()) {
                    endTimeString = allDayDateFormat.format(taskMessageCard.getEndTimeDate());
                } else {
                    endTimeString = dateTimeFormat.format(taskMessageCard.getEndTimeDate());
                }
            }

            viewHolder.taskTimeText.setText(startTimeString + " ~ " + endTimeString);    //设置任务时间
            String userName = taskMessageCard.getUserName();
            // Executors come as one string separated by '|'. Example: "|Ann|Bob|" becomes ", Ann,
            // Bob, ", dropping the leading ", " gives "Ann, Bob, ", and because the trimmed text
            // ends with a comma the last two characters are cut, leaving "Ann, Bob". A null name
            // shows just the prefix.
            if(userName == null){
                userName = "";
            }else{
                userName = userName.replace("|", ", ");
                if(userName.startsWith(",")){
                    //去除开头的 ", "
                    userName = userName.replaceFirst(", ", "");
                }
                if(userName.trim().endsWith(",")){
                    //去除结尾的 ", "
                    userName = userName.substring(0, userName.length() - 2);
                }
            }
            viewHolder.assignText.setText("执行者: " + userName);  //设置执行者

            //设置服务组
            viewHolder.groupText.setText("服务群: " + taskMessageCard.getpShowName());
            // The text is set before visibility is decided; when the group name is null or empty
            // the view is hidden, so the prefix with an empty name is never shown.
            if(!TextUtils.isEmpty(taskMessageCard.getpShowName())){
                viewHolder.groupText.setVisibility(View.VISIBLE);
            }else{
                viewHolder.groupText.setVisibility(View.GONE);
            }

            // The reject reason is hidden by default and shown only in the -1 branch below, and
            // only when a non-empty reason exists.
            viewHolder.rejectText.setVisibility(View.GONE);

            //设置状态图标
            switch (taskMessageCard.getStatus()) {
                // Picks the icon image for statuses 1, -1, 3 and 2; the status bind methods decide
                // whether the icon is visible, and for status 0 or any other code the image is
                // left unchanged.
                case 1:
                    viewHolder.acceptIcon.setImageResource(R.drawable.task_msg_status_accept);
                    break;
                case -1:
                    viewHolder.acceptIcon.setImageResource(R.drawable.task_msg_status_reject);

                    if (!TextUtils.isEmpty(taskMessageCard.getReason())) {
                        viewHolder.rejectText.setText("拒绝理由: " + taskMessageCard.getReason());
                        viewHolder.rejectText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    viewHolder.acceptIcon.setImageResource(R.drawable.task_msg_status_done);
                    break;
                case 2:
                    viewHolder.acceptIcon.setImageResource(R.drawable.task_msg_status_expire);
                    break;
            }
        }
    }

    /**
     * Receives the position from the bind and the parsed model: a TaskMessageComment for type 104,
     * a TaskMessageCard otherwise, or null when the content could not be parsed.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, TaskMessageCardParent taskMessageCardParent);
    }

    /**
     * Fired by the accept and refuse buttons on card rows; both calls get the position and card
     * captured at the last bind of that holder.
     */
    public interface OnItemButtonClickListener {
        void onAcceptClick(int position, TaskMessageCard taskMessageCard);

        void onRefuseClick(int position, TaskMessageCard taskMessageCard);
    }

    /**
     * 消息条目基础视图
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * These ids are looked up in every layout and used without null checks in onBindViewHolder
         * and bindSender, so every row layout is expected to contain them.
         */
        public View divider;
        public TextView timeText;
        public TextView commentText;
        public RoundImageView headImage;
        public TextView nameText;

        public BaseViewHolder(View view) {
            super(view);

            divider = view.findViewById(R.id.ListViewTaskMessage_viewHeadDivider);
            timeText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvMessageTime);
            commentText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvComment);

            headImage = (RoundImageView) view.findViewById(R.id.ListViewTaskMessage_ivMsgHead);
            nameText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvMsgName);
        }
    }

    /**
     * 系统消息视图
     */
    public class SystemViewHolder extends BaseViewHolder {
        /**
         * Filled only by bindSystemCard, with the message's getMsgInfo text.
         */
        public TextView messageText;

        public SystemViewHolder(View view) {
            super(view);

            messageText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvMsg);
        }
    }

    /**
     * 评论消息视图
     */
    public class CommentViewHolder extends BaseViewHolder {
        public TextView descText;
        public TextView taskTitleText;

        public CommentViewHolder(View view) {
            super(view);

            // taskTitleText is found under the same id as CardViewHolder's titleText, here inside
            // the comment layout.
            descText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvCommentDesc);
            taskTitleText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvTaskTitle);
        }
    }

    /**
     * 任务卡片视图
     */
    public class CardViewHolder extends BaseViewHolder {
        /**
         * acceptIcon gets its image in bindCardDetails, while its visibility and acceptLayout's
         * are set by bindPendingCard, bindStatusIcon and bindStatusText.
         */
        public ImageView acceptIcon;
        public TextView titleText;
        public TextView taskTimeText;
        public TextView assignText;
        public TextView groupText;
        public TextView rejectText;
        public View acceptLayout;
        public TextView acceptButton;
        public TextView refuseButton;

        public CardViewHolder(View view) {
            super(view);

            acceptIcon = (ImageView) view.findViewById(R.id.ListViewTaskMessage_ivAccept);
            titleText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvTaskTitle);
            taskTimeText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvTaskTime);
            assignText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvAssign);
            groupText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvPatientGroup);
            rejectText = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvRejectMsg);
            acceptLayout = view.findViewById(R.id.ListViewTaskMessage_llAccept);
            acceptButton = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvAccept);
            refuseButton = (TextView) view.findViewById(R.id.ListViewTaskMessage_tvRefuse);
        }
    }
}
