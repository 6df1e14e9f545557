/*
 * Settings screen for one discussion group, identified by the SessionItem passed in the intent.
 * Opening the screen, and every restart, requests the group info. The reply fills the member grid
 * and is cached through GroupInfoDao. Leaving with an edited name first sends a rename and only
 * finishes once that request succeeds. The notify checkbox saves the receive mode locally and
 * sends it to the server. Tapping a member opens their profile, and the last grid cell opens the
 * work-circle creation screen.
 */
package com.lorletor.doctor.synergy.fragment.workcircle;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.utils.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.gallery.DeleteGroupPopup;
import com.lorletor.doctor.widget.AnimeCheckBox;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.pojo.GroupInfoPOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

/**
 * 工作圈设置
 */
public class WorkCircleActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
        AnimeCheckBox.CheckChangeListener, OnResponseListener {
    @ViewId(R.id.edt_groupName)
    private EditText edtGroupName;
    @ViewId(R.id.checkbox)
    private AnimeCheckBox checkBox;
    @ViewId(R.id.gv_doctor)
    private GridView gvDoctor;
    @ViewId(R.id.btn_exit)
    private Button btnExit;
    /**
     * Almost every handler dereferences the session, so these paths require the "SessionItem"
     * extra.
     */
    private SessionItem session;
    private GroupInfo groupInfo;
    /**
     * This stays null until the first group-info reply arrives.
     */
    private GroupMemberAdapter memberAdapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_work_circle;
    }

    @Override
    protected void initView() {
        session = getIntent().getParcelableExtra("SessionItem");
        if (session != null) {
            DiscussionGroupApi.getInstance().getGroupInfo(this, session.getOppositeName());
            edtGroupName.setText(session.getNickName());
        }
    }

    @Override
    protected void initData() {
        headBar.setTitle(R.string.aq);
        gvDoctor.setOnItemClickListener(this);
        btnExit.setOnClickListener(this);
        checkBox.setOnCheckChangeListener(this);
        edtGroupName.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        String groupName = edtGroupName.getText().toString().trim();
        // A non-blank name that differs from the session's nickname triggers a rename. In that
        // case the screen stays open until onResponse handles the reply; otherwise it closes at
        // once.
        if (!groupName.isEmpty() && !groupName.equals(session.getNickName())) {
            DiscussionGroupApi.getInstance().updateGroupName(this, session.getOppositeName(), groupName);
            ProgressDialogHelper.getInstance().show(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == edtGroupName) {
            // Puts the cursor at the end of the name as it stands in the field.
            edtGroupName.setSelection(edtGroupName.getText().length());
        } else {
            // Any clicked view other than the name field, such as the exit button, opens the
            // delete-group popup for this session's group.
            final DeleteGroupPopup popup = new DeleteGroupPopup(this);
            popup.showDeleteGroup(session.getOppositeName());
            popup.showCenter();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions before the adapter's last cell map one-to-one onto groupInfo's member list.
        // The final position opens the work-circle creation screen with the current group info
        // instead.
        if (position < memberAdapter.getCount() - 1) {
            SynergyNavigator.startPersonInfo(this, groupInfo.getMemberList().get(position).getUserName(), 2);
        } else {
            SynergyNavigator.startCreateWorkCircle(this, groupInfo);
        }
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        // Receive mode is stored as 1 when checked and 0 when not, saved locally (once the group
        // info has arrived) before it is sent.
        int receiveMode = checkBox.isChecked() ? 1 : 0;
        if (groupInfo != null) {
            groupInfo.setReceiveMode(receiveMode);
            GroupInfoDao.getInstance().put(groupInfo);
        }
        // No response listener is passed, so this screen does not react to the result of the
        // notify request.
        DiscussionGroupApi.getInstance().setMessageNotify(null, session.getOppositeName(),
                receiveMode);
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    public void onResponse(Object relObject, String requestUrl, boolean isSuccess) {
        if (relObject != null) {
            if (requestUrl.equals("task_url_get_group_info")) {// 获取群组
                GroupInfoPOJO infoPOJO = TTJSONUtil.convertJsonToCommonObj(relObject.toString(), GroupInfoPOJO.class);
                // On success the cached group and the grid adapter are both replaced, so a refetch
                // on restart rebuilds the grid from scratch.
                if (infoPOJO.isResultSuccess()) {
                    groupInfo = infoPOJO.getData();
                    GroupInfoDao.getInstance().put(groupInfo);
                    List<GroupInfo.Member> memberList = groupInfo.getMemberList();

                    memberAdapter = new GroupMemberAdapter(memberList);
                    gvDoctor.setAdapter(memberAdapter);
                } else {
                    ToastUtil.show(infoPOJO.getMessage());
                }
            } else if (requestUrl.equals("task_url_update_group_name")) {
                // The progress dialog shown in onBackPressed is closed here, before the reply is
                // parsed. A failed rename shows the message and leaves the screen open.
                ProgressDialogHelper.getInstance().dismiss();
                BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(relObject.toString(), BasePOJO.class);
                if (!basePOJO.isResultSuccess()) {
                    ToastUtil.show(basePOJO.getMessage());
                    return;
                }
                if (groupInfo != null) {
                    groupInfo.setNickName(edtGroupName.getText().toString().trim());
                }
                GroupInfoDao.getInstance().put(groupInfo);
                // The activity's own super.onBackPressed is called here, skipping the rename check
                // in the overridden onBackPressed, so the screen closes without sending the name
                // again.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The group info is fetched again on every restart, so a grid that was opened before
        // returning to this screen is rebuilt from the fresh reply.
        DiscussionGroupApi.getInstance().getGroupInfo(this, session.getOppositeName());// 重新获取群组信息
    }
}
