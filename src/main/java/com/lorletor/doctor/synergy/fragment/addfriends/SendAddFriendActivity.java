/*
 * Sends a friend invite to a doctor passed in as the serializable "doctor" extra. initView shows
 * the doctor and preselects the local default relation group. Tapping the group text opens
 * SelectGroupActivity for a result with request code 12, and the header's right-hand send action
 * submits the invite with the chosen group. A successful invite shows a toast and returns to the
 * main activity.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserInfoFile;
import com.lorletor.doctor.model.Doctor;
import com.lorletor.doctor.widget.NetworkImageView;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.db.dao.RelationDao;
import com.ixrelor.imkit.entity.RelationGroup;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

public class SendAddFriendActivity extends BaseFragmentActivity {

    @ViewId(R.id.iv_avatar)
    private NetworkImageView ivAvatar;

    @ViewId(R.id.tv_name)
    private TextView         tvName;

    @ViewId(R.id.tv_job)
    private TextView         tvJob;

    @ViewId(R.id.tv_hospital)
    private TextView         tvHospital;

    @ViewId(R.id.tv_group)
    private TextView         tvGroup;

    private Doctor           doctor;
    private String           uid;
    /**
     * 0 until a default group exists or the user picks one; it is sent as-is with the invite.
     */
    private long             relationGroupId;
    private RelationGroup    defaultGroup;

    private OnResponseListener inviteListener = new OnResponseListener() {
        @Override
        public boolean isDisable() {
            return false;
        }

        @Override
        public void onResponse(Object response, String action, boolean outTime) {
            if (response == null) return;
            if (action.equals("task_invite_friend")) {
                handleInviteResult(response);
            }
        }
    };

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

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_send_add_friend;
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();

        // Blocks inviting oneself by comparing the IM uid with the doctor's id as a string.
        if (IMUtil.getInstance().getUid().equals(String.valueOf(doctor.userId))) {
            ToastUtil.showToast("不能添加自己为好友");
        } else {
            // The same uid fills the first two arguments, followed by the target id, two empty
            // strings and the chosen group.
            FriendApi.getInstance().inviteFriend(inviteListener, uid, uid, String.valueOf(doctor.userId), "", "", relationGroupId);
        }
    }

    @Override
    protected void initView() {
        uid = IMUtil.getInstance().getUid();
        doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        tvName.setText(doctor.staffName);
        tvJob.setText(doctor.staffTypeName);
        ivAvatar.setImgUrl(doctor.imgUrl);
        // The hospital line shows the signed-in user's organization from saved user info, not a
        // field of the doctor.
        tvHospital.setText(UserInfoFile.loadUserInfo(this).staff.orgName);

        defaultGroup = RelationDao.getInstance().getDefaultRelationGroup();
        if (defaultGroup != null) {
            relationGroupId = defaultGroup.getRelationGroupId();
            tvGroup.setText(defaultGroup.getRelationGroupName());
        }
    }

    @Override
    protected void initData() {
        headBar.setTitle(R.string.ar);
        headBar.setRightTextView(R.string.send);
        tvGroup.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 must match the request code used in onClick; a cancelled pick leaves the group
        // unchanged.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            // Falls back to the current id when the result lacks the extra, so a missing value
            // keeps the previous choice.
            relationGroupId = data.getLongExtra("relationGroupId", relationGroupId);
            tvGroup.setText(data.getStringExtra("groupName"));
        }
    }

    @Override
    public void onClick(View v) {
        // Started without a userName extra, so SelectGroupActivity returns a choice instead of
        // moving a friend.
        startActivityForResult(new Intent(this, SelectGroupActivity.class), 12);
    }
}
