/*
 * Shows a paged list of ward-round tasks for a chosen date, split into three tabs whose index is
 * sent as diseaseState to ArchiveApi.findWardsRoundList together with staffId, the date and the
 * page. Each successful reply goes through parseRoundTasks. That method updates the header count
 * and the empty view, appends rows to roundTasks, and sets noMoreData when a page has fewer than
 * 20 rows. Scrolling to the last row calls loadNextPage, and a failed scroll load moves the page
 * back. Choosing another tab or date resets the page and flags before reloading, and tapping a row
 * opens its survey through Navigator.routeRoomCheck.
 */
package com.lorletor.doctor.workbench;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ArchiveApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.wardRound.bean.RoundTask;
import com.lorletor.doctor.widget.AvatarView;
import com.lorletor.doctor.widget.CommonTabLayout;
import com.lorletor.doctor.widget.TimePicker.TimePickerView;
import com.ixrelor.imkit.util.TTDensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ChaFangActivity extends BaseActivity implements CommonTabLayout.OnTabSelectListener {

    @ViewId(R.id.iv_back)
    ImageView ivBack;
    @ViewId(R.id.tablayout)
    CommonTabLayout tabLayout;
    @ViewId(R.id.tv_time)
    TextView tvTime;
    @ViewId(R.id.iv_search)
    ImageView ivSearch;
    @ViewId(R.id.tv_head)
    TextView tvHead;
    @ViewId(R.id.recyclerview)
    RecyclerView recyclerView;
    @ViewId(R.id.defaultPageView)
    RelativeLayout defaultPageView;

    TimePickerView timePicker;
    /**
     * Starts as the current date; the header and every request use its yyyy-MM-dd form.
     */
    Date selectedDate = new Date();
    /**
     * 0, 1 or 2 in tab order; it sets the request's diseaseState, the header wording and which
     * field each row shows.
     */
    int tabIndex;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Created lazily in parseRoundTasks; the adapter reads this field directly, so replacing the
     * list changes what it shows at the next notify.
     */
    ArrayList<RoundTask> roundTasks;
    RoundTaskAdapter adapter;

    /**
     * Only the scroll listener sets this; a parsed reply or onLoadFailed clears it, and until then
     * further scroll events send no request.
     */
    private boolean loading = false; // 判断是否正在加载
    /**
     * Set when a page returns fewer than 20 rows; only a tab or date change resets it.
     */
    private boolean noMoreData = false;
    /**
     * One-based page number; it is raised before a scroll load and lowered again if that load
     * fails.
     */
    private int page = 1;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_chafang;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        setupTabs();
        tvTime.setOnClickListener(this);
        tvTime.setText(dateFormat.format(selectedDate));
        ivSearch.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        timePicker = new TimePickerView(this);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date selectDate) {
                selectedDate = selectDate;
                tvTime.setText(dateFormat.format(selectDate));
                // Replaces the list only if one exists; the old rows stay on screen until the
                // reply triggers notifyDataSetChanged.
                if (roundTasks != null) roundTasks = new ArrayList<>();
                page = 1;
                noMoreData = false;
                loadData(tabIndex);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new RoundTaskAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int totalItemCount = manager.getItemCount();
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                //当前页面最后一个Item的序号是lastVisibleItem+1，当最后一个Item出现时再加载
                if (!noMoreData && !loading && lastVisibleItem + 1 >= totalItemCount) {
                    // Set before the request so that later scroll events during the load do not
                    // request the same page again.
                    loading = true;
                    loadNextPage();
                } else if (noMoreData) {
                }
            }

        });

    }

    @Override
    protected void initData() {
        // The first load is tab 0, page 1, for today's date.
        loadData(0);
    }

    private void setupTabs() {
        // The order of this array fixes which tab index, and so which diseaseState, each title
        // stands for.
        String[] tabs = {"有症状", "无症状", "待反馈"};
        int tabIndicatorColor = getResources().getColor(R.color.white);
        int tabTextColor = getResources().getColor(R.color.white);

        ArrayList<CommonTabLayout.TabEntity> tabEntities = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of the loop index so that each anonymous TabEntity returns its own
            // title.
            final int index = i;
            tabEntities.add(new CommonTabLayout.TabEntity() {
                @Override
                public String getTabTitle() {
                    return tabs[index];
                }
            });
        }

        // Selected and unselected text share the same white, so only the indicator marks the
        // current tab.
        tabLayout.setIndicatorColor(tabIndicatorColor);
        tabLayout.setIndicatorHeight(TTDensityUtil.dip2px(this, 3.0f));
        tabLayout.setTextSelectColor(tabIndicatorColor);
        tabLayout.setTextUnselectColor(tabTextColor);
        tabLayout.setUnderlineColor(getResources().getColor(R.color.white));
        tabLayout.setUnderlineHeight(1f);

        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);
    }

    @Override
    public void onTabSelect(int position) {
        page = 1;
        noMoreData = false;
        tabIndex = position;
        roundTasks = new ArrayList<>();
        // A new adapter makes the RecyclerView drop the previous tab's rows at once instead of
        // waiting for the reply.
        recyclerView.setAdapter(adapter = new RoundTaskAdapter());
        loadData(position);
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void onClick(View v) {
        if (v == tvTime) {
            timePicker.showAtLocation(tvTime, Gravity.BOTTOM, 0, 0);
        } else if (v == ivSearch) {
            Navigator.startSearchPatient(currentActivity, 1);
        } else if (v == ivBack) {
            onBackPressed();
        }
    }

    private void loadData(int diseaseState) {
        // Every load shows the shared progress dialog; both the error and response callbacks
        // dismiss it.
        ProgressDialogHelper.getInstance().show(this);

        ArchiveApi.findWardsRoundList(new LoadingCallback() {
            @Override
            public void onError(String errorMsg, String stackTrace) {
                ProgressDialogHelper.getInstance().dismiss();
                onLoadFailed();
            }

            @Override
            public void onResponse(String data, String code, String msg) {
                ProgressDialogHelper.getInstance().dismiss();

                // Only the code "SUCCESS" is parsed; any other code shows the server message and
                // goes through the same rollback as a network error.
                if ("SUCCESS".equals(code)) {
                    parseRoundTasks(data);
                    // The whole list is refreshed after the new rows are appended.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(msg);
                    onLoadFailed();
                }
            }
        }, staffId, diseaseState, dateFormat.format(selectedDate), page);
    }

    private void loadNextPage() {
        // 加1
        page++;
        // Loads the next page for the tab currently shown.
        loadData(tabIndex);
    }

    /**
     * Only undoes paging for a load started by scrolling: if page 3 fails, page goes back to 2 and
     * the next scroll asks for page 3 again; tab, date and first loads leave the state alone.
     */
    private void onLoadFailed() {
        if (loading) {
            loading = false;
            if (page > 1) page--;
        }
    }

    private void parseRoundTasks(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // count is the total shown in the header, not the size of this page; 0 shows the
            // empty-page view.
            int count = obj.optInt("count");

            if (count == 0) {
                defaultPageView.setVisibility(View.VISIBLE);
            } else {
                defaultPageView.setVisibility(View.GONE);
            }

            if (tabIndex == 0) {
                tvHead.setText("共" + count + "人有症状");
            } else if (tabIndex == 1) {
                tvHead.setText("共" + count + "人无症状");
            } else {
                tvHead.setText("共" + count + "人待反馈");
            }

            if (roundTasks == null) {
                roundTasks = new ArrayList<>();
            }
            ArrayList<RoundTask> arrayList = JsonUtils.fromJson(obj.optString("list"),
                    new TypeReference<ArrayList<RoundTask>>() {
                    });

            // Cleared before the end check so that scrolling can request the next page unless
            // noMoreData is now set.
            loading = false;
            //小于 20 说明没有更多数据了
            if (arrayList.size() < 20) {
                noMoreData = true;
            }

            // An empty page after the first only shows a toast; noMoreData was already set just
            // above.
            if (arrayList.size() == 0 && page > 1) {
                ToastUtil.show("没有更多数据");
            }

            if (arrayList != null && arrayList.size() > 0) {
                roundTasks.addAll(arrayList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the activity's roundTasks and tabIndex directly; the item count is 0 while the list is
     * null.
     */
    class RoundTaskAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return roundTasks == null ? 0 : roundTasks.size();
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chafang, parent, false);
            return new ViewHolder(view);
        }

        public void bindHolder(ViewHolder holder, int position) {
            final RoundTask task = roundTasks.get(position);
            holder.avatar.setAvatar(task.userName, task.imgUrl);
            holder.nameText.setText(task.userName);
            holder.sexText.setText(task.sex);
            holder.illnessText.setText(task.mainIll);
            holder.tableNameText.setText(task.moudleName);

            // The "待反馈" tab (index 2) shows the status tag in place of the fill time.
            if (tabIndex == 2) {
                holder.fillTimeText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(task.statusName);
            } else {
                holder.fillTimeText.setVisibility(View.VISIBLE);
                holder.fillTimeText.setText("填写时间：" + task.fillTime);
                holder.statusText.setVisibility(View.GONE);
            }

            // Each row opens its own survey, passing the task's surveyId, status, userId, userName
            // and moudleName.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击其中一个条目
                    Navigator.routeRoomCheck(ChaFangActivity.this, task.surveyId, task.status, task.userId, task.userName, task.moudleName);
                }
            });
        }

        /**
         * Looks up each row's views once when the holder is created so that binding does not
         * search for them again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            AvatarView avatar;
            TextView nameText;
            TextView sexText;
            TextView illnessText;
            TextView tableNameText;
            TextView fillTimeText;
            TextView statusText;

            public ViewHolder(View itemView) {
                super(itemView);
                avatar = (AvatarView) itemView.findViewById(R.id.iv_avatar);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                sexText = (TextView) itemView.findViewById(R.id.tv_sex);
                illnessText = (TextView) itemView.findViewById(R.id.tv_bing);
                tableNameText = (TextView) itemView.findViewById(R.id.tv_table_name);
                fillTimeText = (TextView) itemView.findViewById(R.id.tv_time);
                statusText = (TextView) itemView.findViewById(R.id.tv_tag);
            }
        }
    }
}
