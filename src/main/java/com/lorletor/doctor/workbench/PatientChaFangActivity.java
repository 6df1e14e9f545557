/*
 * Shows a patient's paged list of records, using the user id and name passed in the launching
 * intent, and grows the list as the user scrolls to its end. initView sets up the list and scroll
 * listener and starts page 1. Each request goes through requestChaFangs, and successful pages are
 * merged by appendChaFangs. The pageNo, loading and noMore fields are shared by the scroll
 * listener and the network callbacks. Together they keep at most one request in flight and stop
 * paging after an empty page. Tapping a row routes to a detail screen with that record's survey
 * and user fields.
 */
package com.lorletor.doctor.workbench;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ArchiveApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.workbench.bean.ChaFang;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

public class PatientChaFangActivity extends BaseActivity {

    @ViewId(R.id.recyclerview)
    RecyclerView recyclerView;

    @ViewId(R.id.defaultPageView)
    RelativeLayout defaultPageView;

    /**
     * Created lazily by the first successful response, so the adapter reports zero rows until
     * then.
     */
    private List<ChaFang> chaFangs;
    ChaFangAdapter adapter;
    /**
     * 1-based number of the page last requested. It is advanced before a next-page request and
     * stepped back when that request fails, so the next scroll retries the same page.
     */
    int pageNo = 1;
    /**
     * True while a request is outstanding. It is set before every request and cleared on every
     * response or error path, so scrolling cannot queue a second request.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back empty and never reset, so scroll paging stops for the rest of
     * this activity's life.
     */
    private boolean noMore = false;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = manager.getItemCount();
                int lastItemPos = manager.findLastVisibleItemPosition();
                // Converts the 0-based last visible index to a count of rows seen. For example,
                // with 20 rows and index 19 visible, 20 >= 20 triggers the next page.
                int currentItemNo = lastItemPos + 1;
                // load the next page once the end of the list is reached
                if (!noMore && !loading && currentItemNo >= itemCount) {
                    loading = true;
                    loadNextPage();
                }
            }
        });
        Intent intent = getIntent();
        String userName = intent.getStringExtra("userName");
        // The title comes from the "userName" intent extra.
        headBar.setTitle(userName);
        recyclerView.setAdapter(adapter = new ChaFangAdapter());
        // Marked as loading before the first request so scroll events while page 1 is pending do
        // not also request page 2.
        loading = true;
        requestChaFangs();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Parses the JSON array, appends it to the accumulated list and clears the loading flag. An
     * empty page ends paging. It is called only for successful responses, and the caller refreshes
     * the adapter afterwards.
     */
    private void appendChaFangs(String json) {
        List<ChaFang> list = TTJSONUtil.convertJsonToObj(json, new TypeReference<List<ChaFang>>() {});
        if (chaFangs == null) {
            chaFangs = new ArrayList<>();
        }

        // The placeholder view appears only when the very first page is empty; any later page,
        // empty or not, hides it.
        if (pageNo == 1 && !(list.size() > 0)) {
            defaultPageView.setVisibility(View.VISIBLE);
        } else {
            defaultPageView.setVisibility(View.GONE);
        }
        chaFangs.addAll(list);
        loading = false;
        if (list.size() == 0) {
            noMore = true;
            // The "no more data" toast is shown only past page 1, because an empty first page is
            // already signalled by the placeholder.
            if (pageNo > 1) {
                ToastUtil.show("没有更多数据");
            }
        }
    }

    private void loadNextPage() {
        pageNo++;
        requestChaFangs();
    }

    private void requestChaFangs() {
        // The patient id is read from the "userId" intent extra on every call and sent with the
        // current pageNo.
        Intent intent = getIntent();
        String userId = intent.getStringExtra("userId");
        ProgressDialogHelper.getInstance().show(PatientChaFangActivity.this);
        ArchiveApi.findUserWardsRoundList(new LoadingCallback() {
            @Override
            public void onError(String errCode, String errMsg) {
            // On network error the dialog is dismissed, the loading flag released and pageNo
            // rolled back, with no message shown.
            ProgressDialogHelper.getInstance().dismiss();
            loading = false;
            if (pageNo > 1) {
                pageNo--;
            }
            }

            @Override
            public void onResponse(String json, String code, String msg) {
            ProgressDialogHelper.getInstance().dismiss();
            // Only a "SUCCESS" code counts as data; the records are taken from the response's
            // "list" field.
            if("SUCCESS".equals(code)) {
                String listJson = JsonUtils.getJsonString(json, "list");
                appendChaFangs(listJson);
                // A full refresh is issued because rows were appended to the list the adapter
                // reads directly.
                adapter.notifyDataSetChanged();
            } else {
                loading = false;
                // A server-side failure rolls back pageNo like a network error, but also shows the
                // server's message.
                if (pageNo > 1) {
                    pageNo--;
                }
                ToastUtil.show(msg);
            }
        }
        }, userId, pageNo);
    }

    /**
     * Reads the activity's chaFangs list directly rather than holding its own copy.
     */
    class ChaFangAdapter extends RecyclerView.Adapter<ChaFangAdapter.ChaFangViewHolder> {

        @Override
        public ChaFangViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public ChaFangViewHolder createItemView( ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_patient_chafang, parent, false);
            return new ChaFangViewHolder(view);
        }
        @Override
        public void onBindViewHolder( ChaFangViewHolder holder, int position) {
            bindItemView(holder, position);
        }
        public void bindItemView(ChaFangViewHolder holder, final int position) {
            final ChaFang chaFang = chaFangs.get(position);
            holder.nameView.setText(chaFang.getMoudleName());
            // An empty fill time shows a "not yet filled" label instead of a time.
            if(chaFang.getFillTime().isEmpty()) {
                holder.timeView.setText("填写时间：暂未填写");
            } else {
                holder.timeView.setText("填写时间：" + chaFang.getFillTime());
            }
            String statusName = chaFang.getStatusName();
            // The four known status names each select their own icon.
            if ("有症状".equals(statusName)) {
                holder.statusIcon.setImageResource(R.drawable.ic_symptomatic);
            } else if ("无症状".equals(statusName)) {
                holder.statusIcon.setImageResource(R.drawable.ic_symptomless);
            } else if ("待填写".equals(statusName)) {
                holder.statusIcon.setImageResource(R.drawable.ic_write);
            } else if ("待反馈".equals(statusName)) {
                holder.statusIcon.setImageResource(R.drawable.ic_feedback);
            }
            holder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the record's survey id, status, user id, user name and module name to
                    // the routing call.
                    Navigator.routeRoomCheck(PatientChaFangActivity.this, chaFang.getSurveyId(), chaFang.getStatus(),
                            chaFang.getUserId(), chaFang.getUserName(), chaFang.getMoudleName());
                }
            });
        }


        @Override
        public int getItemCount() {
            return chaFangs == null ? 0 : chaFangs.size();
        }

        class ChaFangViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView timeView;
            ImageView statusIcon;

            public ChaFangViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                statusIcon = (ImageView)itemView.findViewById(R.id.iv_status);
            }
        }
    }
}
