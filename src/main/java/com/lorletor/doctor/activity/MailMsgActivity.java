/*
 * Lists the message categories for the current userId with their unread state and latest message,
 * and opens the detail list for a category on tap. The adapter is attached empty in initData.
 * Every onResume shows the refresh spinner and calls onRefresh, which fetches the categories,
 * replaces letterTypes and redraws the list. A manual pull runs the same fetch.
 */
package com.lorletor.doctor.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.MessageApi;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.model.LetterType;
import com.lorletor.doctor.widget.ColorDividerDecoration;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class MailMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewId(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewId(R.id.recyclerview)
    RecyclerView recyclerView;
    MailMsgAdapter adapter;
    /**
     * Replaced as a whole on each successful fetch; null until the first response, which the
     * adapter reports as zero rows.
     */
    List<LetterType> letterTypes;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_mail_msg;
    }

    @Override
    protected void initView() {

        headBar.setTitle("站内信");
        swipeRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ColorDividerDecoration(this, 0));
        adapter = new MailMsgAdapter();
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // This fetch takes no paging arguments and replaces the whole list each time.
        MessageApi.fetchUnreadPatientMsgTypes(new LoadingCallback() {
            @Override
            public void onError(String code, String message) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(message);

            }

            @Override
            public void onSuccess(String response, String code, String message) {
                swipeRefreshLayout.setRefreshing(false);
                // If parsing yields null, getItemCount reports zero rows.
                letterTypes = TTJSONUtil.convertJsonToObj(response, new TypeReference<List<LetterType>>() {
                });
                adapter.notifyDataSetChanged();
            }
        }, userId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setRefreshing is posted to the view's message queue rather than called directly, so it
        // runs after this callback returns, while the fetch below starts right away.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // Refetching on each resume picks up counts that changed while a detail screen was open.
        onRefresh();
    }

    public class MailMsgAdapter extends RecyclerView.Adapter<MailMsgAdapter.MailMsgViewHolder> {
        @Override
        public MailMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_type, parent, false);
            return new MailMsgViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MailMsgViewHolder viewHolder, int i) {
            final LetterType letterType = letterTypes.get(i);
            viewHolder.typeName.setText(letterType.typeName);
            // The icon is requested from SERVICE_URL by the category's typeCode, once for each
            // bound row.
            Glide.with(viewHolder.itemView.getContext()).load(ApiConfig.SERVICE_URL + "method=getPatinetMsgImg&typeCode=" + letterType.typeCode).into(viewHolder.typeIcon);
            // Badge rules: a zero count hides both badges; status 1 shows the number, with counts
            // above 99 shown as "..." (5 shows "5", 150 shows "..."); any other status with a
            // nonzero count shows only the dot icon.
            if (letterType.typeCount == 0) {
                viewHolder.unreadCount.setVisibility(View.GONE);
                viewHolder.unreadIcon.setVisibility(View.GONE);
            } else if (letterType.status == 1) {
                viewHolder.unreadCount.setText(letterType.typeCount > 99 ? "..." : "" + letterType.typeCount);
                viewHolder.unreadCount.setEnabled(letterType.status == 1);//已读未读的显示效果
                viewHolder.unreadCount.setVisibility(View.VISIBLE);
                viewHolder.unreadIcon.setVisibility(View.GONE);
            } else {
                viewHolder.unreadCount.setVisibility(View.GONE);
                viewHolder.unreadIcon.setVisibility(View.VISIBLE);
            }
            // Without a last message, time and preview turn INVISIBLE rather than GONE, so they
            // keep their space in the row layout.
            if (letterType.lastMsg != null) {
                viewHolder.timeView.setText(DateUtils2.formatChatTime(letterType.lastMsg.createTimestamp));
                String msg = JsonUtils.getJsonString(letterType.lastMsg.msgContent, "msg");
                // A null or empty preview is shown as blank text; otherwise surrounding whitespace
                // is trimmed.
                if (TextUtils.isEmpty(msg)) {
                    viewHolder.contentView.setText("");
                } else {
                    viewHolder.contentView.setText(msg.trim());
                }
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.contentView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.timeView.setVisibility(View.INVISIBLE);
                viewHolder.contentView.setVisibility(View.INVISIBLE);
            }
            // The notice icon shows for every status other than 1.
            viewHolder.noticeIcon.setVisibility(letterType.status == 1 ? View.INVISIBLE : View.VISIBLE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the count in memory before opening the detail screen; the fetch on
                    // the next onResume replaces this list anyway.
                    letterType.typeCount = 0;
                    // Opens the detail list for this category, passing its code, status and name
                    // to the navigator.
                    Navigator.startMailDetail(v.getContext(), letterType.typeCode, letterType.status, letterType.typeName);
                }
            });
        }

        @Override
        public int getItemCount() {
            return letterTypes == null ? 0 : letterTypes.size();
        }

        class MailMsgViewHolder extends RecyclerView.ViewHolder {
            ImageView unreadIcon;
            ImageView noticeIcon;
            ImageView typeIcon;
            TextView unreadCount;
            TextView typeName;
            TextView contentView;
            TextView timeView;

            public MailMsgViewHolder(View itemView) {
                super(itemView);
                unreadIcon = (ImageView) itemView.findViewById(R.id.iv_unread_num);
                noticeIcon = (ImageView) itemView.findViewById(R.id.iv_msg_notice);
                typeIcon = (ImageView) itemView.findViewById(R.id.iv_msg_icon);
                unreadCount = (TextView) itemView.findViewById(R.id.tv_unread_num);
                typeName = (TextView) itemView.findViewById(R.id.tv_msg_type);
                contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
                timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            }
        }
    }

}
