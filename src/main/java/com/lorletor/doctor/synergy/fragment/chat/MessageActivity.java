/*
 * Shows one conversation's messages starting from a chosen message, mixing the local store with
 * server history. initView works out oppositeName from the intent and seeds the list from the
 * store. A pull to refresh asks the server for history through historyListener, which saves the
 * batch and prepends rows re-read from the store. A load-more appends the next local page. The
 * adapter holds the same messages list that every handler changes, followed by
 * notifyDataSetChanged.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.widget.SwipeRefreshLayout;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.HistoryMessagePOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单条消息
 */
public class MessageActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {

    @ViewId(R.id.rv_chat)
    private RecyclerView recyclerView;

    @ViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout refreshLayout;

    private MessageAdapter adapter;

    private String oppositeName;
    private String uid;
    private List<MessageItem> messages;
    /**
     * The same page size is used for the server request and for every local query.
     */
    private final int pageSize = 20;

    /** 下次请求历史消息ID : 大于0是有效ID; 小于0不可用 */
    protected long lastMsgId = -1;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        headBar.setTitle("历史消息");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        uid = IMUtil.getInstance().getUid();
        // The to-me history list sends this extra. Without it, the caller must pass oppositeName,
        // and the list starts empty.
        MessageItem item = (MessageItem) getIntent().getParcelableExtra("messageItem");

        if(item != null) {
            oppositeName = item.getFromLoginName();
            // oppositeName comes from the recipient login name when cmd is 0, and from the
            // sender's otherwise.
            if (item.getCmd() == 0) {
                oppositeName = item.getToLoginName();
            }
        } else {
            oppositeName = getIntent().getStringExtra("oppositeName");
        }

        // init message adapter
        messages = item != null
                ? MessageDao.getInstance().getMessageLatter(oppositeName, item.getMsgId() - 1, pageSize)
                : new ArrayList<MessageItem>();
        // The first local page starts one below the chosen message's id, with at most pageSize
        // rows.
        recyclerView.setAdapter(adapter = new MessageAdapter(messages));
        // Only names that SessionDao treats as group messages switch on the adapter's update mode.
        if(SessionDao.isGroupMsg(oppositeName)) {
            adapter.enableUpdate();
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // When messages are loaded, the id one below the first shown message is sent
        // as the server's starting point.
        if (!messages.isEmpty()) {
            // With an empty list, lastMsgId keeps its last value: -1 before any response, or the
            // value set by handleHistoryResponse.
            lastMsgId = messages.get(0).getMsgId() - 1;
        }
        // 请求服务器更多数据
        IMNewApi.getInstance().getHistoryMessage(historyListener, uid, oppositeName, pageSize, lastMsgId);
    }

    @Override
    public void onLoadMore() {
        if (!messages.isEmpty()) {
            // The local read below is synchronous, so the loading indicator is cleared right away
            // instead of in a callback.
            refreshLayout.setLoading(false);
            MessageItem lastItem = messages.get(messages.size() - 1);
            // Reads up to pageSize rows after the last shown id and appends them. For example,
            // with 20 shown and 15 returned, the list grows to 35 and scrolls to position 20, the
            // first new row.
            List<MessageItem> list = MessageDao.getInstance().getMessageLatter(oppositeName, lastItem.getMsgId(), pageSize);
            messages.addAll(list);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(Math.max(messages.size() - list.size(), 0));
        }
    }

    private OnResponseListener historyListener = new OnResponseListener() {

        @Override
        public boolean isDisable() {
            return false;
        }


        @Override
        public void onResponse(Object obj, String tag, boolean isFromCache) {
            // Only the history task's tag is handled. The spinner stops after handling even when
            // the response did not parse or was empty.
            if (tag.equals("task_historymessage")) {
                handleHistoryResponse(obj);
                refreshLayout.setRefreshing(false);

            }
        }
    };


    private void handleHistoryResponse(Object obj) {
        HistoryMessagePOJO historyMsgPOJO = TTJSONUtil.convertJsonToCommonObj(obj.toString(),
                HistoryMessagePOJO.class);
        if (historyMsgPOJO != null && historyMsgPOJO.isResultSuccess()) {
            List<MessageItem> list = historyMsgPOJO.getMsg();
            if (list == null || list.isEmpty()) {
                return;

            }

            long firstMsgId = list.get(0).getMsgId();
            // The next refresh starts one below the last id of this batch, e.g. a batch ending
            // with id 101 sets lastMsgId to 100.
            lastMsgId = list.get(list.size() - 1).getMsgId() - 1;
            // The batch is saved before the local reads below. The rows shown come from those
            // reads, not from the server list itself.
            IMMessageManager.getInstance().saveHistoryMessage(list);

            if (messages == null) {
                messages = new ArrayList<MessageItem>();
            }
            int shouldScrollToPosition = 0;

            // 第一次显示
            if (messages.size() == 0) {
                // With nothing shown, the read starts at index 0; otherwise it starts at
                // firstMsgId + 1. Either way the rows are prepended.
                List<MessageItem> localList = MessageDao.getInstance().getMessageByIndexForDesc(oppositeName, 0,
                        pageSize);
                shouldScrollToPosition = localList.size();
                messages.addAll(0, localList);

            } else {
                List<MessageItem> localList = MessageDao.getInstance().getMessageByIndexForDesc(oppositeName,
                        firstMsgId + 1, pageSize);
                shouldScrollToPosition = localList.size();
                messages.addAll(0, localList);

            }

            adapter.notifyDataSetChanged();

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // firstVisible holds the last visible position. -1 means no row is laid out, and the
            // view then scrolls to the last prepended row, e.g. 19 for 20 rows.
            int firstVisible = layoutManager.findLastVisibleItemPosition();
            if (firstVisible < 0) {
                recyclerView.scrollToPosition(Math.max(shouldScrollToPosition - 1, 0));

            } else {
                // The scroll moves by the number of prepended rows, less two, e.g. last visible 5
                // with 20 prepended gives position 23.
                recyclerView.scrollToPosition(firstVisible + shouldScrollToPosition - 2);
            }

        }

    }
}
