/*
 * Shows task comments in a RecyclerView, one row each with avatar, author name, a month/day date
 * and the message text. setComments replaces the held list. onCreateViewHolder and
 * onBindViewHolder delegate to the public createCommentViewHolder and bindCommentViewHolder, which
 * a subclass can override. The message colour depends on the comment's message type.
 */
package com.lorletor.doctor.synergy.task.activity.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.model.TaskComment;
import com.lorletor.doctor.widget.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskCommentAdapter extends RecyclerView.Adapter {

    protected List<TaskComment> comments = new ArrayList<>();
    /**
     * "M/d" gives, for example, 3/7 for the seventh of March, with no year or time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M/d");

    /**
     * The adapter is notified before the new entries are added, within the same call. A null or
     * empty argument just empties the adapter. Entries are copied into the adapter's own list, so
     * later changes to the caller's list do not reach it.
     */
    public void setComments(List<TaskComment> comments) {
        this.comments.clear();
        notifyDataSetChanged();
        if (comments != null && !comments.isEmpty()) {
            this.comments.addAll(comments);
        }
    }

    @Override
    public int getItemCount() {
        // The field is initialised and here only cleared or filled, so the null branch matters
        // only if a subclass assigns null.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater does not apply the row's XML layout params
        // from a parent.
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_task_comment_text, null));
    }

    public void bindCommentViewHolder(CommentViewHolder holder, int i) {

        TaskComment taskComment = comments.get(i);

        holder.avatarView.setAvatarUrlUserHead(taskComment.getImgUrl());
        holder.nameView.setText(taskComment.getCreateUserName());

        // A missing creation date leaves the time blank; the text is still set so a reused holder
        // does not keep the previous row's date.
        if (taskComment.getCreateTimeDate() != null) {
            holder.timeView.setText(dateFormat.format(taskComment.getCreateTimeDate()));
        } else {
            holder.timeView.setText("");
        }

        // Type 0 uses one colour and every other type another; both branches set it because
        // holders are reused across rows.
        if (taskComment.gettMessageType() == 0) {
            holder.contentView.setTextColor(Color.parseColor("#0099ff"));
        } else {
            holder.contentView.setTextColor(Color.parseColor("#666666"));
        }

        holder.contentView.setText(taskComment.getTContent());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createCommentViewHolder, typed to return CommentViewHolder, so
        // this cast holds while onCreateViewHolder keeps delegating to it.
        bindCommentViewHolder((CommentViewHolder) holder, position);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        public RoundImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);

            avatarView = (RoundImageView) itemView.findViewById(R.id.ListViewTaskCommentText_ivAvatar);
            nameView = (TextView) itemView.findViewById(R.id.ListViewTaskCommentText_tvName);
            timeView = (TextView) itemView.findViewById(R.id.ListViewTaskCommentText_tvTime);
            contentView = (TextView) itemView.findViewById(R.id.ListViewTaskCommentText_tvMsg);
        }
    }
}
