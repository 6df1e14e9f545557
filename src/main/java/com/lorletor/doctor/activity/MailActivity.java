/*
 * Lists system messages fetched from MessageApi and lets the user open, delete one or delete all
 * of them. Both delete paths use mailCallback, which reloads the list by calling initData again.
 * Opening a row first marks it read on the server, then updates the local status and starts
 * MailInfoActivity with that message. Leaving with back marks the "PUSH@SYS" session read in the
 * IM message manager.
 */
package com.lorletor.doctor.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.MessageApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.mine.model.SystemMessage;
import com.ixrelor.imkit.manager.IMMessageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MailActivity extends BaseActivity {

    @ViewId(R.id.listView)
    private ListView listView;

    private List<SystemMessage> mailList;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_mail;
    }

    @Override
    protected void initView() {
        // The right-hand header text triggers onHeadRightClick, which deletes all messages.
        headBar.setRightTextView("一键删除");
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        // The request covers four message categories, starting at page 0 with up to 100 items.
        MessageApi.fetchMsgPage(new LoadingCallback(this) {
            @Override
            public void onError(String errorNo, String strMsg) {
                LoadingUtils.dismiss();
                ToastUtil.show(strMsg);
            }

            @Override
            public void onResponse(String data, String status, String message) {
                LoadingUtils.dismiss();
                // Success needs the status argument to equal "SUCCESS" in any case and the data
                // argument to be a JSON object. If its "list" field is missing or not an array, no
                // adapter is set and no toast appears.
                if ("SUCCESS".equalsIgnoreCase(status) && JsonUtils.isJsonObject(data)) {
                    String listString = JsonUtils.getJsonString(data, "list");
                    if (listString != null && JsonUtils.isJsonArray(listString)) {
                        mailList = JsonUtils.fromJson(listString, new TypeReference<ArrayList<SystemMessage>>() {
                        });
                        listView.setAdapter(new MailAdapter());
                    }

                } else {
                    ToastUtil.show("获取失败!");
                }

            }
        }, new String[]{"user_push_msg", "XTXX", "YYGG", "YZXX"}, 0, 100);
    }

    //一键删除
    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // This deletes every message for the signed-in user; this needs UserSession to hold user
        // info.
        MessageApi.deleteUserMsg(mailCallback, UserSession.getUserInfo().user.userId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This uses the same session name as UserApplication.pushSysName's default.
        IMMessageManager.getInstance().readMessageAndUpdateSession("PUSH@SYS");
    }

    LoadingCallback mailCallback = new LoadingCallback() {
        @Override
        public void onError(String errorNo, String strMsg) {

        }

        @Override
        public void onResponse(String url, String action, String data) {
            // Any successful delete refetches the whole list. onError is empty, so a failed delete
            // leaves the screen unchanged.
            initData();
        }
    };

    @Override
    public void onClick(View v) {

    }

    class MailAdapter extends BaseAdapter {

        public SystemMessage getMailItem(int position) {
            return mailList.get(position);
        }

        @Override
        public int getCount() {
            // The list may be null until the first successful fetch, so the count is 0 then.
            return mailList == null ? 0 : mailList.size();
        }

        @Override
        public Object getItem(int position) {
            return getMailItem(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail, parent, false);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.readMarkView = (ImageView) convertView.findViewById(R.id.iv_read_mark);
                holder.deleteView = convertView.findViewById(R.id.llDelete);
                holder.contentView = convertView.findViewById(R.id.rel_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Listeners are reattached on every bind because rows are recycled. Otherwise a reused
            // row would still act on the position it was first built for.
            holder.contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long msgId = mailList.get(position).getMsgId();
                    MessageApi.markMsgRead(new ApiCallback() {
                        @Override
                        protected void onSuccess(String url, String action, String data) {

                        }

                        @Override
                        public void onResponse(String url, String action, String data) {
                            // The local copy is updated and redrawn only after the server confirms
                            // the read.
                            mailList.get(position).setStatus("1");
                            ((MailAdapter) listView.getAdapter()).notifyDataSetChanged();
                            Intent intent = new Intent(MailActivity.this,MailInfoActivity.class);
                            intent.putExtra("mail",(Serializable) mailList.get(position));
                            MailActivity.this.startActivity(intent);
                        }
                    }, msgId + "");
                }
            });
            final SystemMessage message = getMailItem(position);
            holder.timeView.setText(message.getCreateTime());
            holder.nameView.setText(message.getMsgTitle());

            // The read mark depends on status: "4" shows news001 and any other value shows
            // news002. getStatus must not be null here.
            if(message.getStatus().equals("4")) {
                holder.readMarkView.setBackgroundResource(R.drawable.news001);
            }else{
                holder.readMarkView.setBackgroundResource(R.drawable.news002);
            }

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is taken from the message bound to this row when the listener was
                    // created.
                    MessageApi.deleteMsg(mailCallback, "" + message.getMsgId());
                }
            });


            return convertView;
        }

        class ViewHolder {
            TextView timeView;
            TextView nameView;
            ImageView readMarkView;
            View deleteView;
            View contentView;
        }
    }

}
