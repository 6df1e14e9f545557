/*
 * Shows a user's profile and decides which actions to offer: add friend, send message, voice call,
 * and a more menu with the group row. initView starts two independent requests: one for friend
 * groups, which picks the relationGroupId used by add-friend, and one for the user's GroupInfo by
 * the "userName" extra. When the second succeeds, showUserInfo fills the header, starts a
 * staff-info request and sets button visibility. initData hides the more button and group row
 * until showUserInfo decides, and onRestart replays showUserInfo once GroupInfo is loaded.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.gallery.PersonInfoPopup;
import com.lorletor.doctor.synergy.model.Doctor;
import com.lorletor.doctor.synergy.util.DensityUtil;
import com.lorletor.doctor.widget.CircleImageView;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.api.VoIPApi;
import com.ixrelor.imkit.db.dao.RelationDao;
import com.ixrelor.imkit.entity.FriendGroupEntity;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.pojo.FriendGroupPOJO;
import com.ixrelor.imkit.pojo.GroupInfoPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class PersonInfoActivity extends BaseFragmentActivity {

    @ViewId(R.id.iv_avatar)
    private CircleImageView ivAvatar;

    @ViewId(R.id.tv_name)
    private TextView        tvName;

    @ViewId(R.id.iv_back)
    private ImageView       ivBack;


    @ViewId(R.id.tv_add_friends)
    private TextView        tvAddFriend;

    @ViewId(R.id.iv_more)
    private ImageView       ivMore;

    @ViewId(R.id.ll_parent)
    private RelativeLayout  llGroup;

    @ViewId(R.id.tv_friend_sendMsg)
    private TextView        tvFriendSendMsg;

    @ViewId(R.id.tv_optName)
    private TextView        tvOptName;

    @ViewId(R.id.tv_staffName)
    private TextView        staffName;

    @ViewId(R.id.tv_depPhone)
    private TextView        depPhone;

    @ViewId(R.id.tv_groupName)
    private TextView        groupName;

    @ViewId(R.id.tv_friend_call)
    private TextView        tvFriendCall;

    /**
     * Null until the getInfo response succeeds; showUserInfo, the more popup and every click case
     * in onClick read it.
     */
    private GroupInfo       groupInfo;
    private Doctor          doctor;

    /**
     * Group the add-friend invite files the user under; stays 0 until the friend-group response
     * picks one.
     */
    private long            relationGroupId;



    /**
     * Shared by the friend-group fetch and the invite request, which it tells apart by action
     * name; null responses are ignored.
     */
    private OnResponseListener responseListener = new OnResponseListener() {
        @Override
        public boolean isDisable() {
            return false;
        }

        @Override
        public void onResponse(Object response, String action, boolean outTime) {
            if (response == null) return;
            if (action.equals("task_invite_friend")) {
                handleInviteResult(response);
            } else if (action.equals("task_get_friend_group")) {
                handleFriendGroupResult(response);
            }
        }
    };

    /**
     * A null parse is dropped silently; success shows a confirmation toast and opens the main
     * activity, and failure shows the server's message.
     */
    private void handleInviteResult(Object response) {
        BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(response.toString(), BasePOJO.class);
        if (basePOJO != null) {
            if (basePOJO.isResultSuccess()) {
                Toast.makeText(this, "已发送加好友申请", Toast.LENGTH_SHORT).show();
                Navigator.startMainActivity(this);
            } else {
                Toast.makeText(this, basePOJO.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void handleFriendGroupResult(Object response) {
        FriendGroupPOJO pojo = TTJSONUtil.convertJsonToCommonObj(response.toString(), FriendGroupPOJO.class);
        if (pojo != null && pojo.isResultSuccess()) {
            List<FriendGroupEntity> groups = pojo.getData();
            // Walks backwards so removing index i never shifts entries not yet visited. Groups
            // flagged 2 are dropped and a group flagged 1 supplies the id; for flags [1, 2, 0] the
            // loop keeps index 2, removes index 1, then takes the id from index 0.
            for (int i = groups.size() - 1; i >= 0; i--) {
                FriendGroupEntity entity = groups.get(i);
                if (entity.getDefaultNameFlag() == 2) {
                    groups.remove(i);
                } else if (entity.getDefaultNameFlag() == 1) {
                    relationGroupId = entity.getRelationGroupId();
                }
            }
            // With no flag-1 group the id is still 0 here, so the first remaining group is used;
            // if every group was removed the id stays 0.
            if (relationGroupId == 0 && !groups.isEmpty()) {
                relationGroupId = groups.get(0).getRelationGroupId();
            }
        }
    }

    private void showUserInfo() {
        tvName.setText(groupInfo.getNickName());
        ivAvatar.setUserHeadUrlToImUserId(groupInfo.getUserName());

        // Staff details arrive asynchronously, keyed by the user name; only a SUCCESS code with a
        // JSON object body fills organization, staff type and phone, and errors leave those views
        // as they are.
        TaskApi.getStaffInfo(new LoadingCallback() {
            @Override
            public void onError(String url, String coding) {

            }

            @Override
            public void onResult(String data, String coding, String message) {
                if ("SUCCESS".equalsIgnoreCase(coding) && JsonUtils.isJsonObject(data)) {
                    doctor = JSON.parseObject(data, Doctor.class);
                    if (doctor != null) {


                        tvOptName.setText(doctor.getOrgName());
                        staffName.setText(doctor.getStaffTypeName());
                        depPhone.setText(doctor.getDepPhone());
                        // The group name comes from the already loaded GroupInfo's relation rather
                        // than the staff response, and is skipped when there is no relation.
                        if (groupInfo != null) {
                            if (groupInfo.getRelationInfo() != null) {
                                groupName.setText(groupInfo.getRelationInfo().getRelationGroupName());
                            }
                        }
                    }
                }
            }
        }, groupInfo.getUserName());


        // On one's own profile, add, message and call are all hidden.
        if (groupInfo.getUserName().equals(IMUtil.getInstance().getUid())) {
            tvAddFriend.setVisibility(View.GONE);
            tvFriendSendMsg.setVisibility(View.GONE);
            tvFriendCall.setVisibility(View.GONE);
        } else {
            //是好友
            if (groupInfo.isFriend()) {
                tvAddFriend.setVisibility(View.GONE);
                tvFriendSendMsg.setVisibility(View.VISIBLE);
                ivMore.setVisibility(View.VISIBLE);
                llGroup.setVisibility(View.VISIBLE);
            } else {
                //不是好友
                int from = getIntent().getIntExtra("type", 0);
                // For a non-friend the "type" extra picks the layout: 1 shows message, more and
                // group as for a friend, 2 shows only a styled add button, and 3 shows add and
                // message; any other value changes nothing here.
                switch (from) {
                    case 1:
                        tvAddFriend.setVisibility(View.GONE);
                        tvFriendSendMsg.setVisibility(View.VISIBLE);
                        ivMore.setVisibility(View.VISIBLE);
                        llGroup.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        tvAddFriend.setVisibility(View.VISIBLE);
                        tvAddFriend.setText("加为好友");
                        tvAddFriend.setBackgroundResource(R.drawable.bg_shape_blue);
                        tvAddFriend.setTextColor(getResources().getColor(R.color.white));
                        tvFriendSendMsg.setVisibility(View.GONE);
                        tvFriendCall.setVisibility(View.GONE);
                        break;
                    case 3:
                        tvAddFriend.setVisibility(View.VISIBLE);
                        tvFriendSendMsg.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // Runs after the branches above, so for any other user the local relation table alone
            // decides whether the add button shows.
            RelationDao relationDao = RelationDao.getInstance();
            if (relationDao.isFriend(groupInfo.getUserName())) {
                tvAddFriend.setVisibility(View.GONE);
            } else {
                tvAddFriend.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void initView() {
        UserApplication.clearImageCache();
        // This request and the info request below are not ordered; relationGroupId is 0 until the
        // group response is handled.
        FriendApi.getInstance().getFriendGroup(responseListener);
        String userName = getIntent().getStringExtra("userName");

        IMNewApi.getInstance().getInfo(new OnResponseListener() {

            @Override
            public void onResponse(Object response, String action, boolean outTime) {
                if (response == null) return;
                GroupInfoPOJO pojo = TTJSONUtil.convertJsonToCommonObj(response.toString(), GroupInfoPOJO.class);
                if (pojo != null && pojo.isResultSuccess()) {
                    groupInfo = pojo.getData();
                    showUserInfo();
                }
            }

            @Override
            public boolean isDisable() {
                return false;
            }
        }, userName);
    }


    @Override
    protected void initData() {

        // Hidden by default; showUserInfo reveals them only for friends or for type 1.
        ivMore.setVisibility(View.GONE);
        llGroup.setVisibility(View.GONE);


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInfoPopup popup = new PersonInfoPopup(PersonInfoActivity.this);
                popup.setGroupInfo(groupInfo);
                // The negative x offset shifts the popup 80 dp to the left of the more button's
                // left edge.
                popup.showAsDropDown(ivMore, -DensityUtil.dpToPx(PersonInfoActivity.this, 80.0F), 0);
            }
        });

        tvAddFriend.setOnClickListener(this);
        tvFriendSendMsg.setOnClickListener(this);
        tvFriendCall.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_friend_info;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_friends:
                // The current uid fills both of the first two arguments, followed by the target
                // user name, two empty strings and the group chosen from the friend-group
                // response.
                FriendApi.getInstance().inviteFriend(responseListener, IMUtil.getInstance().getUid(), IMUtil.getInstance().getUid(), groupInfo.getUserName(), "", "", relationGroupId);
                break;
            case R.id.tv_friend_sendMsg:
                // Builds a minimal session holding only the peer's nick name and user name, which
                // is what the chat screen is opened with.
                SessionItem sessionItem = new SessionItem();
                sessionItem.setNickName(groupInfo.getNickName());
                sessionItem.setOppositeName(groupInfo.getUserName());
                SynergyNavigator.startWorkChat(this, sessionItem);
                break;
            case R.id.tv_friend_call:
                // Disabled at once so repeat taps don't start more calls; it comes back on the
                // response or after the 5000 ms timer below, whichever runs first.
                tvFriendCall.setEnabled(false);

                VoIPApi.getInstance().voipCall(new OnResponseListener() {
                    @Override
                    public boolean isDisable() {
                        return false;
                    }

                    @Override
                    public void onResponse(Object response, String action, boolean outTime) {
                        tvFriendCall.setEnabled(true);
                        // Counts as success only when the body is a JSON object and the action is
                        // task_voip_call; anything else, including a null response, shows an error
                        // toast.
                        if (response != null && JsonUtils.isJsonObject(response.toString()) && "task_voip_call".equalsIgnoreCase(action)) {
                            return;
                        }
                        ToastUtil.showToast("信息有误");
                    }
                }, groupInfo.getUserName());

                //五秒延后 重置按钮
                Handler handler = new Handler(Looper.getMainLooper());
                // Posts on the main looper so the re-enable touches the view on the UI thread, and
                // runs even if no response ever arrives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvFriendCall.setEnabled(true);
                    }
                }, 5000);

                break;
        }
    }



    /**
     * Re-applies the views and refetches staff info from the in-memory groupInfo, if it has
     * already loaded.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (groupInfo != null) {
            showUserInfo();
        }
    }
}
