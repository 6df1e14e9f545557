/*
 * Lists the members of one team, whose ID arrives as the "teamId" intent extra. initView shows a
 * progress dialog and asks TaskApi for the team's members. When the three-argument callback
 * reports status SUCCESS, the response is parsed as a JSON array of GroupMember and handed to a
 * fresh adapter; that callback dismisses the dialog whatever the status. Each row shows an avatar,
 * the staff name and the staff type name.
 */
package com.lorletor.doctor.synergy.task.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.synergy.model.GroupMember;
import com.lorletor.doctor.widget.RoundImageView;

import java.util.List;

/**
 * 分组成员
 *
 */
public class GroupMemberActivity extends BaseFragmentActivity {

    @ViewId(R.id.lv_department)
    private ListView lvMemeber;

    @Override
    protected void initView() {

        // The dialog stays up until the three-argument callback runs.
        ProgressDialogHelper.getInstance().showWithMessage(this, "加载中...", false);
        TaskApi.getOrgTeamDetsByTeamId(new LoadingCallback() {
            @Override
            public void onError(String responseString, String b) {


            }

            @Override
            public void onError(String responseString, String status, String desc) {

                // The comparison ignores case; on any other status the list gets no adapter and
                // stays empty.
                if ("SUCCESS".equalsIgnoreCase(status)) {

                    List<GroupMember> groupMembers = JSON.parseArray(responseString, GroupMember.class);

                    GroupMemberAdapter adapter = new GroupMemberAdapter();
                    // The adapter is attached before its items are replaced, so the list shows the
                    // members once replaceItems fills them in.
                    lvMemeber.setAdapter(adapter);

                    adapter.replaceItems(groupMembers);

                }

                ProgressDialogHelper.getInstance().dismiss();

            }


        }, getIntent().getStringExtra("teamId"));

    }

    @Override
    protected void initData() {

        headBar.setTitle("所有成员");

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_select_friend;
    }


    /**
     * Rows are recycled: a new row is inflated only when convertView is null, and its holder is
     * stored in the view tag for reuse.
     */
    class GroupMemberAdapter extends BaseListAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MemberViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_member, parent, false);
                holder = new MemberViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }

            GroupMember o = (GroupMember) getItem(position);
            // The same default head drawable is passed for both fallback arguments.
            holder.avatar.loadAvatar(o.getUserId(), R.drawable.icon_doctor_head_80, R.drawable.icon_doctor_head_80);
            holder.nameView.setText(o.getStaffName());
            holder.jobView.setText(o.getStaffTypeName());

            return convertView;

        }

        /**
         * Java runs field initializers after super(view) returns, so these findViewById lookups
         * run only once the base constructor has finished with the row view.
         */
        class MemberViewHolder extends ViewHolder{

            RoundImageView avatar=(RoundImageView) findViewById(R.id.iv_avatar);

            TextView nameView=(TextView) findViewById(R.id.tv_name);

            TextView jobView=(TextView) findViewById(R.id.tv_job);

            public MemberViewHolder(View view) {
                super(view);
            }
        }
    }

}
