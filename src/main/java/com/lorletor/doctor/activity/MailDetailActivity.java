/*
 * Shows the messages of one category, chosen by the "type" extra, as a list that grows upward as
 * older pages load. The first page is requested in initView with a cursor of 0. Each later
 * swipe-down calls onRefresh, which asks for the page before lastTimestamp. Both paths hand the
 * response to showMessages, which reverses the page, prepends it to the shared messages list,
 * moves lastTimestamp to the oldest loaded entry and keeps the scroll position. The inner adapter
 * renders every row through one branch picked by the same type value, filling fields read from
 * each message's JSON content.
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
import com.lorletor.core.common.util.JsonUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.appoint.bean.Appoint;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.api.MessageApi;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.model.LetterMsg;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Registers itself as the swipe listener, so a pull gesture loads older pages rather than
 * reloading the newest one.
 */
public class MailDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    /**
     * All loaded messages, oldest first; showMessages inserts each new page at the front, and the
     * adapter reads rows from here by position.
     */
    private LinkedList<LetterMsg> messages = new LinkedList<>();
    private MailDetailAdapter adapter;
    /**
     * Category code taken from the intent; it is set once in initView and decides both the request
     * and which binding branch every row takes.
     */
    private String type;
    private int status;
    /**
     * Number of messages requested per page, sent by both fetch calls.
     */
    private final int pageSize = 10;
    /**
     * Paging cursor: 0 asks for the first page, and later it holds the createTimestamp of the
     * oldest loaded message. showMessages also treats a value above 0 as the sign that a page
     * other than the first was requested.
     */
    private long lastTimestamp = 0;
    /**
     * Placeholder that showMessages makes visible whenever the list holds no messages.
     */
    @ViewId(R.id.defaultPageView)
    View defaultPageView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_mail_detail;
    }


    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Read before the fetch below because the request sends it, and the adapter switches on it
        // for every row.
        type = getIntent().getStringExtra("type");
        status = getIntent().getIntExtra("status", 0);
        String title = getIntent().getStringExtra("title");
        headBar.setTitle(title);
        // The blocking progress dialog is used only for this first load; swipe loads rely on the
        // refresh spinner instead.
        ProgressDialogHelper.getInstance().show(this);
        MessageApi.fetchPatientMsgs(new LoadingCallback() {
            @Override
            public void onError(String code, String message) {
                // The dialog must be dismissed on both outcomes; stopping the spinner is harmless
                // when it was not running.
                swipeRefreshLayout.setRefreshing(false);
                ProgressDialogHelper.getInstance().dismiss();
                ToastUtil.show(message);

            }

            @Override
            public void onSuccess(String response, String code, String message) {
                ProgressDialogHelper.getInstance().dismiss();
                // The adapter is created inside showMessages on this first successful response.
                showMessages(response);
            }
        }, userId, type, pageSize, lastTimestamp);
    }

    @Override
    protected void initData() {


    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Merges one page of results into the list. For example, a parsed page [c, b, a] becomes [a,
     * b, c], and with [d, e] already loaded the list turns into [a, b, c, d, e]. A null parse
     * result adds nothing but still updates the empty view.
     */
    private void showMessages(String responseString) {
        // Runs first so the spinner stops even when parsing yields nothing.
        swipeRefreshLayout.setRefreshing(false);
        LinkedList<LetterMsg> messages = TTJSONUtil.convertJsonToObj(responseString, new TypeReference<LinkedList<LetterMsg>>() {
        });
        if (messages != null) {
            // 较早的一页按时间正序插到列表头部
            Collections.reverse(messages);
            this.messages.addAll(0, messages);
            // The first page creates the adapter and jumps to the last row, so the newest message
            // is in view; with an empty list it scrolls to 0.
            if (adapter == null) {
                adapter = new MailDetailAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(adapter.getItemCount() > 0 ? adapter.getItemCount() - 1 : 0);
            } else {
                adapter.notifyDataSetChanged();
                // Scrolling to the size of the new page keeps the row that was on top before in
                // view: in the example above, position 3 is d, which was first before the insert.
                recyclerView.scrollToPosition(messages.size());
            }
            if (messages.size() > 0) {
                // The cursor moves to the oldest message now held, so the next swipe requests
                // messages before it.
                lastTimestamp = this.messages.getFirst().createTimestamp;
            } else {
                // An empty first page shows no toast because lastTimestamp is still 0; an empty
                // later page means no older messages remain.
                if (lastTimestamp > 0) {
                    ToastUtil.show("没有更多数据");
                }
            }
        }
        // Checks the whole list rather than the new page, so an empty later page leaves the loaded
        // rows visible.
        if (this.messages == null || this.messages.size() < 1) {
            defaultPageView.setVisibility(View.VISIBLE);
        } else {
            defaultPageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        MessageApi.fetchPatientMsgs(new LoadingCallback() {
            @Override
            public void onError(String code, String message) {
                // The cursor is unchanged on failure, so the next pull asks for the same page
                // again.
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(message);
            }

            @Override
            public void onSuccess(String response, String code, String message) {
                // showMessages stops the spinner itself.
                showMessages(response);
            }
        }, userId, type, pageSize, lastTimestamp);
    }

    /**
     * Binds rows by position from the activity's messages list. Because type does not change after
     * initView, all rows share one view type and one binding branch.
     */
    class MailDetailAdapter extends RecyclerView.Adapter<MailDetailAdapter.MailDetailViewHolder> {
        /**
         * View type codes passed from getItemViewType to onCreateViewHolder to pick the row
         * layout.
         */
        private final int typeNotice = 1;
        private final int typeNormal = 2;
        private final int typeMessage = 3;

        @Override
        public MailDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            switch (viewType) {
                case typeNormal:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_mail_normal, parent, false);
                    break;
                case typeMessage:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_mail_msg, parent, false);
                    break;
                case typeNotice:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_mail_gonggao, parent, false);
                    break;
            }
            return new MailDetailViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MailDetailViewHolder viewHolder, int i) {
            final LetterMsg model = messages.get(i);
            String title = null;
            // Recycled holders keep their earlier visibility, so for every type except these two
            // the three detail rows are hidden first, and each branch below shows only the rows it
            // fills.
            if (!"YS_GG".equals(type) && !"YS_XTXX".equals(type)) {
                viewHolder.orderView.setVisibility(View.GONE);
                viewHolder.expireView.setVisibility(View.GONE);
                viewHolder.sourceView.setVisibility(View.GONE);
            }
            // Each branch reads its values by key from model.msgContent and sets title, which is
            // applied to the title view after the switch.
            switch (type) {
                case "YS_GG": {
                    title = JsonUtils.getJsonString(model.msgContent, "msgTitle");
                    final String content = JsonUtils.getJsonString(model.msgContent, "msg");
                    String picUrl = JsonUtils.getJsonString(model.msgContent, "picUrl");
                    // Glide.clear cancels any load still bound to a recycled image view, so an
                    // earlier picture cannot replace the default image set next.
                    if (picUrl != null) {
                        Glide.with(viewHolder.itemView.getContext()).load(picUrl).into(viewHolder.imageView);
                    } else {
                        Glide.clear(viewHolder.imageView);
                        viewHolder.imageView.setImageResource(R.drawable.im_default_image);
                    }
                    final String notesUrl = JsonUtils.getJsonString(model.msgContent, "notesUrl");
                    viewHolder.contentView.setText(content);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a notesUrl in the message, a tap opens a fixed page on
                            // BASE_URL built from the current userId with an empty type parameter.
                            if (notesUrl == null) {
                                String url = ApiConfig.BASE_URL + "/ggc/ggc.htm?userId=" + userId + "&type=";
                                Navigator.startWebView(currentActivity, url, "", false);
                            } else {
                                Navigator.startWebView(currentActivity, notesUrl, "", false);
                            }
                        }
                    });
                    break;
                }
                case "YS_XTXX":
                    title = JsonUtils.getJsonString(model.msgContent, "msgTitle");
                    viewHolder.contentView.setText(JsonUtils.getJsonString(model.msgContent, "msg"));
                    break;
                case "YS_YYJY":
                    title = JsonUtils.getJsonString(model.msgContent, "msgTitle");
                    viewHolder.orderView.setVisibility(View.VISIBLE);
                    viewHolder.expireView.setVisibility(View.VISIBLE);
                    // Final so the click listener below can capture it.
                    final String patientId = JsonUtils.getJsonString(model.msgContent, "userId");
                    String patientName = JsonUtils.getJsonString(model.msgContent, "userName");
                    String beginTime = JsonUtils.getJsonString(model.msgContent, "beginTime");
                    String endTime = JsonUtils.getJsonString(model.msgContent, "endTime");
                    viewHolder.orderView.setText("患者：" + patientName);
                    viewHolder.expireView.setText("有效期：" + beginTime + " — " + endTime);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The patient screen opens only when checkPermission grants the "CF"
                            // function; otherwise checkPermission has already shown a toast.
                            if (checkPermission("CF")) {
                                Navigator.startPatientActivity(currentActivity, patientId);
                            }

                        }
                    });
                    break;
                case "YS_JDPG":
                    viewHolder.lineView.setVisibility(View.INVISIBLE);
                    viewHolder.moreView.setVisibility(View.GONE);
                    title = JsonUtils.getJsonString(model.msgContent, "msgTitle");
                    viewHolder.orderView.setVisibility(View.VISIBLE);
                    viewHolder.expireView.setVisibility(View.VISIBLE);
                    viewHolder.sourceView.setVisibility(View.VISIBLE);
                    // Variables declared in a case stay in scope for the later cases of the same
                    // switch, which is why YS_YZ and YS_YHRZ assign patientName, productName,
                    // registerTypeName, beginTime and endTime without declaring them; each case
                    // must assign them before reading.
                    String productName = JsonUtils.getJsonString(model.msgContent, "productName");
                    String providerName = JsonUtils.getJsonString(model.msgContent, "providerName");
                    String registerTypeName = JsonUtils.getJsonString(model.msgContent, "registerTypeName");

                    viewHolder.orderView.setText("订购套餐：" + productName);
                    viewHolder.expireView.setText("主要提供者：" + providerName);
                    viewHolder.sourceView.setText("用户来源：" + registerTypeName);
                    break;
                case "YS_YZ": {
                    final String content = JsonUtils.getJsonString(model.msgContent, "msg");
                    patientName = JsonUtils.getJsonString(model.msgContent, "patientName");
                    String appointAddr = JsonUtils.getJsonString(model.msgContent, "appointAddr");
                    String time = JsonUtils.getJsonString(model.msgContent, "appointTime");
                    // The inner "type" key picks how the row looks: "appointing" shows the message
                    // text, and any other value shows the patient, hospital and time rows.
                    if ("appointing".equals(JsonUtils.getJsonString(model.msgContent, "type"))) {
                        viewHolder.contentView.setVisibility(View.VISIBLE);
                        viewHolder.orderView.setVisibility(View.GONE);
                        viewHolder.expireView.setVisibility(View.GONE);
                        viewHolder.sourceView.setVisibility(View.GONE);
                        viewHolder.contentView.setText(content);
                        title = JsonUtils.getJsonString(model.msgContent, "msgTitle");
                    } else {
                        // Each detail row is shown only when its value exists; rows without a
                        // value stay hidden from the reset at the top of this method.
                        viewHolder.contentView.setVisibility(View.GONE);
                        if (patientName != null) {
                            viewHolder.orderView.setVisibility(View.VISIBLE);
                            viewHolder.orderView.setText("患者：" + patientName);
                        }

                        if (appointAddr != null) {
                            viewHolder.expireView.setVisibility(View.VISIBLE);
                            viewHolder.expireView.setText("就诊医院：" + appointAddr);
                        }
                        if (time != null) {
                            viewHolder.sourceView.setVisibility(View.VISIBLE);
                            viewHolder.sourceView.setText("就诊时间：" + time);
                        }

                        title = JsonUtils.getJsonString(model.msgContent, "msgTitle");
                    }
                    final String appointId = JsonUtils.getJsonString(model.msgContent, "appointId");
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The appointment is fetched again on each tap so its current status
                            // picks the screen: status "1" opens startAppointDeal, any other
                            // status startAppointDetail. Nothing happens when appointId is null.
                            if (appointId != null) {
                                DoctorServiceRequests.getMcAppointById(new LoadingCallback(currentActivity) {
                                    @Override
                                    public void onError(String code, String message) {

                                    }

                                    @Override
                                    public void onSuccess(String response, String code, String message) {
                                        Appoint data = JsonUtil.parseObject(response, Appoint.class);
                                        if (data != null) {
                                            if (data.status.equals("1")) {
                                                Navigator.startAppointDeal(currentActivity, appointId);
                                            } else {
                                                Navigator.startAppointDetail(currentActivity, appointId);
                                            }
                                        }
                                    }
                                }, appointId);
                            }
                        }
                    });

                    break;

                }
                case "YS_YHRZ": {
                    viewHolder.lineView.setVisibility(View.INVISIBLE);
                    viewHolder.moreView.setVisibility(View.GONE);
                    title = JsonUtils.getJsonString(model.msgContent, "msgTitle");
                    viewHolder.orderView.setVisibility(View.VISIBLE);
                    viewHolder.expireView.setVisibility(View.VISIBLE);
                    viewHolder.sourceView.setVisibility(View.VISIBLE);
                    String timeLimit = JsonUtils.getJsonString(model.msgContent, "timeLimit");
                    registerTypeName = JsonUtils.getJsonString(model.msgContent, "registerTypeName");
                    productName = JsonUtils.getJsonString(model.msgContent, "productName");
                    // This local type shadows the activity's type field for the rest of the block
                    // and holds the message's own sub-kind.
                    String type = JsonUtils.getJsonString(model.msgContent, "type");
                    String teamName = JsonUtils.getJsonString(model.msgContent, "teamName");
                    viewHolder.orderView.setText("订购套餐：" + productName);

                    // Only the second row depends on the sub-kind: notifyDoctor shows the time
                    // limit, awaitDispatch the team name, and notifyStopInWeek a begin–end range
                    // while hiding the source row.
                    if ("notifyDoctor".equals(type)) {
                        viewHolder.expireView.setText("期限：" + timeLimit);
                    } else if ("awaitDispatch".equals(type)) {
                        viewHolder.expireView.setText("主要提供者：" + teamName);
                    } else if ("notifyStopInWeek".equals(type)) {
                        beginTime = JsonUtils.getJsonString(model.msgContent, "beginTime");
                        endTime = JsonUtils.getJsonString(model.msgContent, "endTime");
                        viewHolder.expireView.setText("期限：" + beginTime + " — " + endTime);
                        viewHolder.sourceView.setVisibility(View.GONE);
                    }

                    // The source text is set for every sub-kind, even when notifyStopInWeek has
                    // hidden the row.
                    viewHolder.sourceView.setText("用户来源：" + registerTypeName);
                    break;
                }
                case "YS_JKBG":
                    break;
                default:

                    break;
            }

            // Cases that leave title null, such as YS_JKBG, show an empty title.
            viewHolder.titleView.setText(title);
            // Set for every type, including YS_JKBG, whose branch fills nothing else.
            viewHolder.timeView.setText(DateUtils2.formatChatTime(model.createTimestamp));

        }

        @Override
        public int getItemCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only "YS_GG" maps to the notice layout; every other type, listed or not, keeps the
            // normal layout. The result depends on the activity's type, never on the position.
            int type = typeNormal;
            switch (MailDetailActivity.this.type) {
                case "YS_GG":
                    type = typeNotice;
                    break;
                case "YS_XTXX":
                case "YS_JKBG":
                    break;
                case "YS_YYJY":
                case "YS_JDPG":
                case "YS_YZ":
                case "YS_YHRZ":
                    break;
            }
            return type;
        }


        class MailDetailViewHolder extends RecyclerView.ViewHolder {
            TextView timeView;
            TextView titleView;
            TextView contentView;
            TextView orderView;
            TextView expireView;
            TextView sourceView;
            ImageView imageView;
            TextView moreView;
            View lineView;

            /**
             * findViewById returns null when the inflated layout has no view with that id, so each
             * field can be used only with layouts that contain its view.
             */
            public MailDetailViewHolder(View itemView) {
                super(itemView);
                timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                contentView = (TextView) itemView.findViewById(R.id.tv_content);
                orderView = (TextView) itemView.findViewById(R.id.text1);
                expireView = (TextView) itemView.findViewById(R.id.text2);
                sourceView = (TextView) itemView.findViewById(R.id.text3);
                imageView = (ImageView) itemView.findViewById(R.id.iv_src);
                moreView = (TextView) itemView.findViewById(R.id.tv_more);
                lineView = itemView.findViewById(R.id.view_line);
            }
        }
    }


    /**
     * Returns true only when userId is non-empty and userInfo.userPermission allows funcCode for
     * the "FF" and "PROCESS" arguments. A denial shows a no-permission toast, an exception shows a
     * data-error toast, and an empty userId returns false without a toast.
     */
    public boolean checkPermission(String funcCode) {
        boolean b = false;
        if (!TextUtils.isEmpty(userId)) {
            boolean allow;
            try {
                allow = userInfo.userPermission.getValueByName(
                        funcCode, "FF", "PROCESS");
                if (allow) {
                    b = true;
                } else {
                    ToastUtil.show(getString(R.string.no_user_permission));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getString(R.string.data_err));
            }
        }
        return b;
    }


}
