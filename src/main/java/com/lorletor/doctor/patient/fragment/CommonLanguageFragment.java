/*
 * Shows the saved common phrases in a paged list and lets the user pick, edit, delete or pin one.
 * initData builds the shared requestTask callback and requests the first page. Each response
 * appends items to the adapter and recomputes hasMore from the server's total count, and scrolling
 * near the end requests the next page using the current item count. Picking a row returns its text
 * to the calling activity and closes it. Edit and the head bar's new button hand off to
 * CommonLanguageActivity, which later calls updateLanguage or reloadLanguages on this fragment.
 */
package com.lorletor.doctor.patient.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.MessageApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.patient.adapter.AdapterListener;
import com.lorletor.doctor.patient.adapter.RecyclerTouchListener;
import com.lorletor.doctor.patient.model.CommonLanguage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonLanguageFragment extends BaseFragment implements RecyclerTouchListener.AdapterListenerHolder {

    @ViewId(R.id.rv_list)
    RecyclerView mRecyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Guards paging: it is cleared while a page request is in flight, then set from the response
     * to whether fewer items than the server's count are loaded.
     */
    boolean hasMore = true;

    RecyclerTouchListener touchListener;
    AdapterListener adapterListener;
    CommonLanguageAdapter adapter;
    /**
     * Shared response handler for every fetchCommonLanguages call, so it must be created in
     * initData before the first request.
     */
    LoadingCallback requestTask;

    /**
     * Holds the loaded phrases in server order, appended page by page; most mutations use the
     * narrowest notify call so only the affected rows rebind.
     */
    class CommonLanguageAdapter extends RecyclerView.Adapter<CommonLanguageAdapter.CommonLanguageViewHolder> {

        List<CommonLanguage> items = new ArrayList<>();

        public CommonLanguageAdapter() {
        }

        class CommonLanguageViewHolder extends RecyclerView.ViewHolder {
            TextView contentText, editText, deleteText, upText;

            public CommonLanguageViewHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.tv_content);
                upText = (TextView) itemView.findViewById(R.id.tv_up);
                editText = (TextView) itemView.findViewById(R.id.tv_edit);
                deleteText = (TextView) itemView.findViewById(R.id.tv_del);
            }
        }

        @Override
        public CommonLanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commonlanuage, parent, false);
            return new CommonLanguageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CommonLanguageViewHolder holder, int position) {
            CommonLanguage item = items.get(position);
            holder.contentText.setText(item.getContent());
        }

        public CommonLanguage getItem(int position) {
            return items == null ? null : items.get(position);
        }

        public void clear() {
            if (items != null) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Finds the entry with the same user common language id using a null-tolerant compare and
         * swaps in the new object at the same index; if nothing matches, the list is unchanged.
         */
        public void replaceLanguage(CommonLanguage commonLanguage) {
            for (int i = 0; i < items.size(); i++) {
                CommonLanguage item = items.get(i);
                if (TextUtils.equals(item.getUserCommonLanguageId(), commonLanguage.getUserCommonLanguageId())) {
                    items.remove(item);
                    items.add(i, commonLanguage);
                    // 只刷新第i个位置
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        /**
         * Appends a page to the end; a null or empty page does nothing and triggers no refresh.
         */
        public void addItems(List<CommonLanguage> languages) {
            if (languages != null && languages.size() > 0) {
                items.addAll(languages);
                // 刷新全部
                notifyDataSetChanged();
            }
        }

        public void removeItem(int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Example: with items A,B,C,D and position 3, D is removed and reinserted first, giving
         * D,A,B,C, animated as a single move.
         */
        public void moveToTop(int position) {
            CommonLanguage item = items.remove(position);
            items.add(0, item);
            notifyItemMoved(position, 0);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    @Override
    protected void initView() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Divider between rows, coloured gray_d and sized by AppUtils.pxToDp(2).
        mRecyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.gray_d)
                .size(AppUtils.pxToDp(2))
                .build());

        adapter = new CommonLanguageAdapter();
        mRecyclerView.setAdapter(adapter);
        touchListener = new RecyclerTouchListener(getActivity(), mRecyclerView);
        touchListener
                .setOnItemClickListener(new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Returns the chosen phrase's text to whichever activity started this
                        // screen as an OK result, then finishes that activity.
                        CommonLanguage item = adapter.getItem(position);
                        Intent intent = new Intent();
                        intent.putExtra("", item.getContent());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onChildViewClick(int viewId, int position) {

                    }
                })
                .setLoadMoreListener(new RecyclerTouchListener.LoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        // Fires when the last visible position is within four of the loaded count:
                        // with 20 items, index 16 or later triggers it. The current count is
                        // passed as the starting point of the next page. hasMore is cleared first
                        // so further scroll events send no duplicate requests before the response
                        // resets it.
                        int firstVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int visibleItemCount = layoutManager.getItemCount();
                        if (visibleItemCount - 4 <= firstVisibleItem && hasMore) {
                            hasMore = false;
                            MessageApi.fetchCommonLanguages(requestTask, staffId, visibleItemCount);
                        }
                    }
                })
                .setMenuViewIds(R.id.tv_up, R.id.tv_edit, R.id.tv_del)
                .setSwipeMenu(R.id.tv_content, R.id.ll_menu, new RecyclerTouchListener.MenuClickListener() {


                    @Override
                    public void onMenuClick(int viewID, final int position) {
                        // The row's item is captured now; the callbacks below look up its index
                        // again when the response arrives, because rows may have moved or been
                        // removed in the meantime.
                        final CommonLanguage item = adapter.getItem(position);
                        switch (viewID) {
                            case R.id.tv_edit:

                                if (getActivity() instanceof CommonLanguageActivity) {
                                    ((CommonLanguageActivity) getActivity()).showEditLanguage(item);
                                }
                                break;
                            case R.id.tv_del:
                                // On success the row is removed if it is still present; the flag
                                // is not checked here, unlike the pin case.
                                MessageApi.deleteCommonLanguage(new ApiCallback() {
                                    @Override
                                    protected void onSuccess(String message, String flag, String url) {
                                        int index = adapter.items.indexOf(item);
                                        if (index >= 0) {
                                            adapter.removeItem(index);
                                        }
                                    }
                                }, staffId, item.getUserCommonLanguageId());
                                break;
                            case R.id.tv_up:
                                // Pinning moves the row to the top only when the server flag is
                                // SUCCESS and the item is still in the list.
                                MessageApi.stickCommonLanguage(new ApiCallback() {
                                    @Override
                                    protected void onSuccess(String message, String flag, String url) {
                                        int index = adapter.items.indexOf(item);
                                        if ("SUCCESS".equals(flag) && index >= 0) {
                                            adapter.moveToTop(index);
                                        }
                                    }
                                }, staffId, item.getUserCommonLanguageId());
                                break;
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        headBar.setTitle("常用语");
        headBar.setRightTextView("新建");

        requestTask = new LoadingCallback(getContext()) {
            @Override
            public void onError(String code, String flag) {
                // A network failure only shows a toast; hasMore keeps its value, which is false if
                // the failure followed a load-more request.
                ToastUtil.show("网络链接错误，请稍后重试");
            }

            // Page responses arrive here. The body is parsed only when the flag is SUCCESS,
            // reading "list" as the page and "count" as the server's total.
            @Override
            public void onError(String message, String flag, String url) {
                if ("SUCCESS".equals(flag)) {
                    try {
                        JSONObject obj = new JSONObject(message);
                        String languageArray = obj.getString("list");
                        int count = obj.getInt("count");
                        List<CommonLanguage> commonLanguages = com.alibaba.fastjson.JSON.parseArray(languageArray, CommonLanguage.class);
                        adapter.addItems(commonLanguages);
                        // Example: with 20 items loaded and count 35, hasMore stays true; once 35
                        // are loaded it becomes false and scrolling stops requesting.
                        hasMore = adapter.getItemCount() < count;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        // The first page is requested with a starting count of 0.
        MessageApi.fetchCommonLanguages(requestTask, staffId, 0);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.list;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();

        // The new button switches to the blank form only when this fragment is hosted by
        // CommonLanguageActivity.
        if (getActivity() instanceof CommonLanguageActivity) {
            ((CommonLanguageActivity) getActivity()).showNewLanguage();
        }
    }

    @Override
    protected void onHeadLeftClick() {
        super.onHeadLeftClick();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }


    /**
     * Called by the activity after an edit; does nothing before initView has created the adapter.
     */
    public void updateLanguage(CommonLanguage commonLanguage) {
        if (adapter != null) {
            adapter.replaceLanguage(commonLanguage);
        }
    }

    /**
     * Clears the list and refetches from the start with the same requestTask; the response handler
     * then recomputes hasMore.
     */
    public void reloadLanguages() {
        if (adapter != null) {
            adapter.clear();
        }
        MessageApi.fetchCommonLanguages(requestTask, staffId, 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hides the soft keyboard whenever this fragment is shown or hidden, for example when
        // switching to or from the edit form.
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mRecyclerView.getWindowToken(), 0);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume(); keep both or neither so the listener is not registered
        // twice.
        mRecyclerView.removeOnItemTouchListener(touchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRecyclerView.addOnItemTouchListener(touchListener);
    }
}
