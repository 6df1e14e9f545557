/*
 * Shows the sessions a staff member had with one patient and opens the message history of a tapped
 * one. initData reads the patient's name, userId and paymentType from the intent, titles the
 * screen with the name, and asks PatientApi for the sessions. On a SUCCESS code the returned list
 * is wrapped in a new SessionAdapter, whose rows show each team name and navigate by the session's
 * imGroupId.
 */
package com.lorletor.doctor.patient.patient;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.patient.model.PatientWithFilte;

import java.util.List;

public class HistorySessionActivity extends BaseActivity{
    @ViewId(R.id.recyclerview)
    RecyclerView recyclerView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_history_session;
    }

    @Override
    protected void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        String name = getIntent().getStringExtra("name");
        headBar.setTitle(name);
        String userId = getIntent().getStringExtra("userId");
        // Defaults to 0 when the extra is absent; passed unchanged to the API as categoryType.
        int categoryType = getIntent().getIntExtra("paymentType", 0);
        ProgressDialogHelper.getInstance().show(currentActivity);
        PatientApi.findStaffHistorySession(new LoadingCallback() {
            @Override
            public void onError(String tag, String code) {

            }

            @Override
            public void onError(String tag, String code, String message) {
                // Dismissed before the code is checked, so the dialog closes for any response; on
                // any other code no adapter is set and the list stays empty.
                ProgressDialogHelper.getInstance().dismiss();
                if ("SUCCESS".equals(code)){
                    String json = JsonUtils.getJsonString(tag, "list");
                    List<PatientWithFilte> list = com.alibaba.fastjson.JSON.parseArray(json, PatientWithFilte.class);
                    // A new adapter is set for each response; a null parse result is tolerated
                    // because getItemCount counts null as empty.
                    recyclerView.setAdapter(new SessionAdapter(list));
                }
            }
        }, staffId, userId, categoryType);

    }

    @Override
    public void onClick(View v) {

    }

    class SessionAdapter extends RecyclerView.Adapter {
        private List<PatientWithFilte> sessions;

        public SessionAdapter(List<PatientWithFilte> sessions) {
            this.sessions = sessions;
        }

        public SessionViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hisstory_session, parent, false);
            return new SessionViewHolder(v);
        }

        /**
         * session is final so the click listener captures this row's item; the listener is set
         * again on every bind because holders are recycled across positions.
         */
        public void bindViewHolder(SessionViewHolder holder, int position) {
            final PatientWithFilte session = sessions.get(position);
            holder.nameView.setText(session.teamName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startHistoryMessage(currentActivity, session.imGroupId);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows instead of failing.
            return sessions == null ? 0 : sessions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((SessionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class SessionViewHolder extends RecyclerView.ViewHolder{
            TextView nameView;

            public SessionViewHolder(View v) {
                super(v);
                nameView = (TextView) v.findViewById(R.id.tv_name);
            }
        }
    }

}
