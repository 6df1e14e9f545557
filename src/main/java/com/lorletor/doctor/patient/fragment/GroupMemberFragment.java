/*
 * Shows the members of one chat group in a list. `initView` requests the group's info by
 * `groupId`. When the answer comes back, it moves the current user's entry to the front and
 * attaches the adapter. `setGroupId` and `setCurrentUserName` must be called before `initView`
 * runs, because the request and the reordering read those fields. The `members` field is shared by
 * the adapter and the click handlers, and it is only assigned once a response succeeds. Tapping a
 * row's avatar opens that member's person info, and tapping elsewhere on the row opens that
 * member's message history in this group.
 */
package com.lorletor.doctor.patient.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.widget.BaseIMImageView;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.GroupInfoPOJO;
import com.ixrelor.imkit.ui.RecyclerTouchListener;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class GroupMemberFragment extends BaseFragment {

    /**
     * Sent with the info request and passed on to the message-history screen, so it must be set
     * before the view is initialised.
     */
    private String groupId;
    private List<GroupInfo.Member> members;
    /**
     * Compared with `equals` against each member's user name. When it is null nothing matches, no
     * entry is moved, and the adapter never produces the header view type.
     */
    private String currentUserName;

    @ViewId(R.id.rv_list)
    RecyclerView recyclerView;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCurrentUserName(String currentUserName) {
        this.currentUserName = currentUserName;
    }

    @Override
    protected void initView() {
        // The parsed result is handled in `onResponse`. That is the only place `members` is filled
        // and the adapter is attached.
        IMNewApi.getInstance().getInfo(new OnResponseListener() {
            @Override
            public void onResponse(Object obj, String code, boolean isLocalData) {
                GroupInfoPOJO pojo = TTJSONUtil.convertJsonToCommonObj(obj.toString(), GroupInfoPOJO.class);
                // On a failed result nothing is assigned, so the list keeps no adapter and shows
                // no rows.
                if (pojo.isResultSuccess()) {
                    List<GroupInfo.Member> memberList = pojo.getData().getMemberList();
                    // 将当前用户移到列表首位
                    int currentIndex = -1;
                    // The loop stops at the first matching user name. If no member matches,
                    // `currentIndex` stays -1 and the order is left untouched.
                    for (int i = 0; i < memberList.size(); i++) {
                        if (memberList.get(i).getUserName().equals(currentUserName)) {
                            currentIndex = i;
                            break;
                        }
                    }
                    if (currentIndex >= 0) {
                        // `remove` returns the element it takes out, and `add(0, …)` puts it at
                        // the head. For example, `[A, B, C]` with the current user at index 2
                        // becomes `[C, A, B]`, and the others keep their relative order.
                        memberList.add(0, memberList.remove(currentIndex));
                    }
                    members = memberList;

                    //创建适配器
                    recyclerView.setAdapter(new GroupMemberAdapter());
                }
            }

            @Override
            public boolean isDisable() {
                return false;
            }
        }, groupId);

        //布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //监听器
        RecyclerTouchListener touchListener = new RecyclerTouchListener(getActivity(), recyclerView);
        // Taps on the avatar view come in through `onIndependentViewClicked` with the row
        // position. Other taps on the row come in through `onRowClicked`.
        touchListener.setIndependentViews(R.id.iv_patient_icon)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {
                        GroupInfo.Member member = members.get(position);
                        SynergyNavigator.startPersonInfo(getActivity(), member.getUserName(), 3);

                    }

                    @Override
                    public void onRowClicked(int position) {
                        GroupInfo.Member member = members.get(position);
                        // Passes the nickname stored on the member object, while the list rows
                        // show the nickname looked up through `GroupInfoDao`.
                        Navigator.startMebHistoryMsg(getActivity(), groupId, member.getUserName(), member.getNickName());
                    }
                });
        recyclerView.addOnItemTouchListener(touchListener);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.list;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the fragment's `members` list directly. It is only created after that list is
     * assigned, so `getItemCount` does not see null.
     */
    class GroupMemberAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // Type 0 (the header layout) is returned only for the first row, and only when a
            // current user name was given. Every other row is type 1.
            if (currentUserName != null && position == 0)
                return 0;
            return 1;
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MemberViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public MemberViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_group_member_head, parent, false);
                    TextView tvDoctorNum = (TextView) view.findViewById(R.id.tv_doctor_num);
                    // The count leaves out the first row. With 5 members the header reads 医生团队(4).
                    tvDoctorNum.setText("医生团队(" + (members.size() - 1) + ")");
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_group_member, parent, false);
                    break;
            }
            // Only types 0 and 1 are produced by `getItemViewType`, so a layout is always inflated
            // before the holder is built.
            return new MemberViewHolder(view);
        }

        public void bindHolder(MemberViewHolder holder, int position) {
            GroupInfo.Member member = members.get(position);
            // Both layouts are bound through the same holder, so each must contain
            // `iv_patient_icon` and `tv_name`.
            holder.icon.setUserHeadUrlToImUserId(member.getUserName());
            holder.nameView.setText(GroupInfoDao.getInstance().getNickName(member.getUserName()));
        }

        /**
         * Looks up the avatar and name views once per inflated row, so binding does not search the
         * hierarchy again.
         */
        class MemberViewHolder extends RecyclerView.ViewHolder {
            BaseIMImageView icon;
            TextView nameView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                icon = (BaseIMImageView) itemView.findViewById(R.id.iv_patient_icon);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
