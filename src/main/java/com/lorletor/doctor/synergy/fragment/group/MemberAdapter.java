/*
 * Shows group members as item_doctor rows in a RecyclerView. Each holder remembers the member it
 * was last bound to, and its click listener, attached once when the holder is created, reads that
 * field at click time, so a recycled row opens the person it currently shows. Names come from
 * GroupInfoDao by user name rather than from the member object.
 */
package com.lorletor.doctor.synergy.fragment.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.widget.CircleImageView;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.entity.GroupInfo;

import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied. A null list yields zero items.
     */
    private List<GroupInfo.Member> members;

    public MemberAdapter(List<GroupInfo.Member> members) {
        this.members = members;
    }

    public MemberHolder createMemberHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor, parent, false);
        return new MemberHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a MemberHolder.
        bindItem((MemberHolder) holder, position);
    }

    public void bindItem(MemberHolder holder, int position) {
        holder.bindMember(members.get(position));
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    class MemberHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView jobView;
        private CircleImageView avatarView;

        /**
         * Replaced on every bind and read by the click listener when a click happens, not when the
         * holder is built.
         */
        private GroupInfo.Member member;

        public MemberHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            jobView = (TextView) itemView.findViewById(R.id.tv_job);
            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the member bound most recently, so rows reused for another position
                    // open the right person.
                    SynergyNavigator.startPersonInfo(itemView.getContext(),member.getUserName(),3);
                }
            });
        }

        public void bindMember(GroupInfo.Member m) {
            this.member = m;
            // The nickname comes from GroupInfoDao, which GroupInfoActivity fills before it
            // creates this adapter.
            nameView.setText(GroupInfoDao.getInstance().getNickName(member.getUserName()));
            avatarView.setUserHeadUrlToImUserId(m.getUserName());
        }
    }

}
