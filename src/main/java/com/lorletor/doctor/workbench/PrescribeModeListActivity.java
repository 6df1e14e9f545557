/*
 * Lets the user pick a medicine advice template and returns that template's detail items to the
 * calling screen. initData requests the template list for userId and installs the callback that
 * later handles a chosen template. Tapping a row fetches that template's details. On success the
 * detail list goes back in the result intent and the screen closes. The adapter builds its rows in
 * code rather than from a layout file.
 */
package com.lorletor.doctor.workbench;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.workbench.bean.PrescribleDetail;
import com.lorletor.doctor.workbench.bean.PrescribleMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrescribeModeListActivity extends BaseActivity {

    @ViewId(R.id.rv_list)
    RecyclerView recyclerView;
    ModeAdapter adapter;
    List<PrescribleMode> modes;
    /**
     * Handles the template list response.
     */
    LoadingCallback medicineCallback;
    /**
     * Handles the detail response for a tapped template. It is shared by every row's click
     * listener.
     */
    LoadingCallback detailCallback;

    @Override
    protected int getContentLayoutId() {
        return R.layout.list;
    }

    @Override
    protected void initView() {
        headBar.setTitle("选择建议模板");

        // Starts with an empty list so the adapter shows no rows until the template list arrives.
        modes = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Draws a 1-pixel gray divider between rows.
        RecyclerView.ItemDecoration divider = new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.gray_d)
                .size(1)
                .build();
        recyclerView.addItemDecoration(divider);
        adapter = new ModeAdapter(modes);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        medicineCallback = new LoadingCallback(currentActivity) {
            @Override
            public void onError(String errCode, String errMsg) {
                ToastUtil.show(errMsg);
            }

            @Override
            public void onResponse(String json, String code, String msg) {
                if ("SUCCESS".equals(code)) {
                    // The response body is parsed directly as an array of templates.
                    List<PrescribleMode> list = JSON.parseArray(
                            json, PrescribleMode.class);
                    // Replaces the adapter's list reference with the parsed list. From then on the
                    // adapter no longer reads the activity's modes field.
                    adapter.setModes(list);
                }
            }
        };
        // Requests templates of type "medicine" for userId.
        DoctorServiceRequests.getHealtyPlanTemplate(medicineCallback, "medicine", userId);

        // Assigned synchronously right after the asynchronous list request. It is therefore set
        // before any row exists that could use it in a click.
        detailCallback = new LoadingCallback(currentActivity) {
            @Override
            public void onError(String errCode, String errMsg) {
                // Shows a fixed network-error message; errMsg is not shown.
                ToastUtil.show("网络链接错误，请稍后重试");
            }

            @Override
            public void onResponse(String json, String code, String msg) {
                // A non-"SUCCESS" code does nothing, so the screen stays open and no result is
                // set.
                if ("SUCCESS".equals(code)) {
                    TypeReference<ArrayList<PrescribleDetail>> typeRef = new TypeReference<ArrayList<PrescribleDetail>>() {};
                    List<PrescribleDetail> ds = JsonUtils.fromJson(json, typeRef);
                    Intent data = new Intent();

                    // The detail list is passed as a Serializable extra under "prescribe_mode".
                    data.putExtra("prescribe_mode", (Serializable)ds);
                    setResult(Activity.RESULT_OK, data);
                    // Finishing right after setResult hands RESULT_OK and the details back to the
                    // caller.
                    finish();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

    }

    class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ModeViewHolder> {
        List<PrescribleMode> modes;

        ModeAdapter(List<PrescribleMode> modes){
            this.modes = modes;
        }

        @Override
        public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemLayout(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ModeViewHolder holder, int position) {
            bindItemView(holder, position);
        }

        /**
         * Builds a full-width, wrap-height LinearLayout with 10dp padding on every side. The view
         * holder fills it with the name and arrow views, and the view type is not used.
         */
        public ModeViewHolder createItemLayout(ViewGroup parent, int xType) {
            LinearLayout layout = new LinearLayout(parent.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int padding = AppUtils.dpToPx(10);
            layout.setPadding(padding, padding, padding, padding);
            layout.setLayoutParams(lp);
            return new ModeViewHolder(layout);
        }

        public void bindItemView(ModeViewHolder holder, int pos) {
            final PrescribleMode mode = modes.get(pos);
            holder.nameView.setText(mode.getNAME());
            holder.container.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetches the tapped template's details by its ID. The reply goes to
                    // detailCallback, which closes the screen on success.
                    HealthPlanApi.getMedicinePlanTempDetail(detailCallback, mode.getID());
                }
            });
        }

        /**
         * Swaps in a new list and redraws every row.
         */
        public void setModes(List<PrescribleMode> modes) {
            this.modes = modes;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return modes == null ? 0 : modes.size();
        }

        class ModeViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            LinearLayout container;

            public ModeViewHolder(View itemView) {
                super(itemView);
                Context context = itemView.getContext();
                // The item view is expected to be the LinearLayout built by createItemLayout.
                container = (LinearLayout)itemView;
                container.setOrientation(LinearLayout.HORIZONTAL);
                nameView = new TextView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Zero width with weight 1 lets the name take all horizontal space left after the
                // wrap-content arrow icon.
                lp.weight = 1;
                nameView.setLayoutParams(lp);
                ImageView iconView = new ImageView(context);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_right_on);
                iconView.setImageDrawable(drawable);
                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                iconView.setLayoutParams(lp);
                // Adding the name before the icon puts the arrow at the right end of the row.
                container.addView(nameView);
                container.addView(iconView);
            }
        }
    }

}
