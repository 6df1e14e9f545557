/*
 * Lists the user's friend groups and works in two modes set by the "userName" extra. Without it, a
 * tap returns the group id and name to the caller and finishes, which is how SendAddFriendActivity
 * uses it with request code 12. With it, a tap asks the server to move that friend into the group
 * and shows a progress dialog; on success the cached GroupInfo relation is updated and the screen
 * closes. The activity is its own response listener, routing by action, and re-fetches groups
 * whenever GroupManageHelper reports a change.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.fragment.groupmanage.GroupManageHelper;
import com.lorletor.doctor.synergy.gallery.EditGroupPopup;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.entity.FriendGroupEntity;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.RelationInfo;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.pojo.FriendGroupPOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class SelectGroupActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, GroupManageHelper.GroupChangeListener, OnResponseListener {

    @ViewId(R.id.lv_group)
    private ListView          lvGroup;
    @ViewId(R.id.tv_add_group)
    private TextView          tvAddGroup;

    private FriendGroupAdapter adapter;
    /**
     * The same list object the adapter shows, so list positions index it directly; null until the
     * first group response.
     */
    private List<FriendGroupEntity> groups;

    private String userName;
    /**
     * Stored before the move request so the move response handler can write it into the local
     * relation.
     */
    private long selectedGroupId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_select_group;
    }

    @Override
    protected void initView() {
        userName = getIntent().getStringExtra("userName");
        FriendApi.getInstance().getFriendGroup(this);

        // Registered here and removed in onDestroy so the helper stops calling this activity once
        // it is destroyed.
        GroupManageHelper.getInstance().addGroupChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupManageHelper.getInstance().removeGroupChangeListener(this);
    }

    @Override
    protected void initData() {
        headBar.setTitle(R.string.aw);
        lvGroup.setAdapter(adapter = new FriendGroupAdapter());
        lvGroup.setOnItemClickListener(this);
        tvAddGroup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the add-group button registers this listener, so every click opens the group editor
        // popup centered.
        EditGroupPopup popup = new EditGroupPopup(this);
        popup.showCenter();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FriendGroupEntity entity = groups.get(position);
        if (userName == null) {
            selectedGroupId = entity.getRelationGroupId();
            Intent data = new Intent();
            data.putExtra("relationGroupId", selectedGroupId);
            data.putExtra("groupName", entity.getRelationGroupName());
            setResult(RESULT_OK, data);
            finish();
        } else {
            selectedGroupId = entity.getRelationGroupId();
            FriendApi.getInstance().moveFriendGroup(this, userName, entity.getRelationGroupId());
            // The dialog is dismissed when the move response arrives, whether or not the move
            // succeeded.
            ProgressDialogHelper.getInstance().show(this);
        }
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    public void onResponse(Object response, String action, boolean outTime) {
        if (action.equals("task_get_friend_group")) {
            FriendGroupPOJO pojo = response == null ? null : TTJSONUtil.convertJsonToCommonObj(response.toString(), FriendGroupPOJO.class);
            if (pojo != null && pojo.isResultSuccess()) {
                groups = pojo.getData();

                // Drops groups flagged 2, iterating backwards so removals don't skip entries;
                // unlike the profile screen, no default group is chosen here.
                for (int i = groups.size() - 1; i >= 0; i--) {
                    FriendGroupEntity entity = groups.get(i);
                    if (entity.getDefaultNameFlag() == 2) {
                        groups.remove(i);
                    }
                }
                adapter.setItems(groups);
            }
        } else if (action.equals("task_move_friend_group")) {
            ProgressDialogHelper.getInstance().dismiss();
            // On failure the dialog closes but the screen stays open with no message.
            BasePOJO pojo = response == null ? null : TTJSONUtil.convertJsonToCommonObj(response.toString(), BasePOJO.class);
            if (pojo != null && pojo.isResultSuccess()) {
                GroupInfo groupInfo = GroupInfoDao.getInstance().getGroupInfo(userName);
                RelationInfo relationInfo = groupInfo != null ? groupInfo.getRelationInfo() : null;
                // The local cache is patched only when both GroupInfo and its relation exist; the
                // stored relation JSON is rewritten with the new group id and saved.
                if (groupInfo != null && relationInfo != null) {
                    relationInfo.setRelationGroupId(selectedGroupId);
                    groupInfo.setRelationInfoJson(TTJSONUtil.convertObjToJson(relationInfo));
                    groupInfo.save();
                }
                onBackPressed();
            }
        }
    }

    @Override
    public void onGroupChanged() {
        // Re-fetches the full list; onResponse then replaces groups and the adapter items.
        FriendApi.getInstance().getFriendGroup(this);
    }
}
