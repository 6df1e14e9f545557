/*
 * Screen that lists the user's friend groups for managing them. It asks FriendApi for the groups
 * again each time it resumes, whenever GroupManageHelper reports a change, and after a create
 * request succeeds. A single response listener dispatches by task key, filters the list and hands
 * it to GroupManageAdapter. The add button opens EditGroupPopup. The activity registers as a
 * group-change listener in initData and unregisters in onDestroy, so a delete made from a row
 * triggers a reload while the screen exists.
 */
package com.lorletor.doctor.synergy.fragment.groupmanage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.synergy.gallery.EditGroupPopup;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.entity.FriendGroupEntity;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.pojo.FriendGroupPOJO;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.List;

/**
 *
 * 分组管理
 */
public class GroupManageActivity extends BaseFragmentActivity implements GroupManageHelper.GroupChangeListener {


    @ViewId(R.id.lv_group)
    private DragListView lvGroup;

    @ViewId(R.id.tv_add_group)
    private TextView tvAddGroup;

    private GroupManageAdapter adapter;

    private List<FriendGroupEntity> groups;

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        headBar.setTitle(R.string.ai);

        tvAddGroup.setOnClickListener(this);
        // The adapter starts from the groups field; real data arrives later through setGroups,
        // after the fetch in onResume.
        adapter = new GroupManageAdapter(groups);
        lvGroup.getRecyclerView().setVerticalScrollBarEnabled(true);

        lvGroup.setLayoutManager(new LinearLayoutManager(this));
        lvGroup.setAdapter(adapter, true);
        lvGroup.setCanDragHorizontally(false);
        // Dragging is switched off, so the drag listener callbacks and GroupDragItem only take
        // effect if it is turned on.
        lvGroup.setDragEnabled(false);
        lvGroup.setCustomDragItem(new GroupDragItem(this, R.layout.item_group));

        lvGroup.setDragListListener(new DragListView.DragListListener() {

            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
            }
        });

        GroupManageHelper.getInstance().addGroupChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        new EditGroupPopup(this).showCenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from popups or other
        // screens.
        FriendApi.getInstance().getFriendGroup(responseListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupManageHelper.getInstance().removeGroupChangeListener(this);
    }

    private OnResponseListener responseListener = new OnResponseListener() {

        @Override
        public boolean isDisable() {
            return false;
        }

        @Override
        public void onResponse(Object taskObj, String taskBackKey, boolean isCache) {
            if (taskObj == null)
                return;
            // Only these two task keys are handled; any other key is ignored.
            if (taskBackKey.equals("task_get_friend_group")) {
                loadFriendGroups(taskObj);
            } else if (taskBackKey.equals("task_create_friend_group")) {
                onCreateGroupResult(taskObj);
            }
        }
    };

    private void loadFriendGroups(Object result) {
        FriendGroupPOJO groupPOJO = TTJSONUtil.convertJsonToCommonObj(result.toString(), FriendGroupPOJO.class);
        if (groupPOJO == null) return;
        if (groupPOJO.isResultSuccess()) {
            groups = groupPOJO.getData();
            // Walks backwards so that removing an entry does not shift entries not yet checked.
            // Going forward over flags [2, 2, 1] would remove index 0 and then skip the second 2,
            // which has moved to index 0.
            for (int i = groups.size() - 1; i >= 0; i--) {
                if (groups.get(i).getDefaultNameFlag() == 2) {
                    groups.remove(i);
                }
            }
            adapter.setGroups(groups);
        }
    }

    private void onCreateGroupResult(Object result) {
        BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(result.toString(), BasePOJO.class);
        if (basePOJO == null) return;
        if (basePOJO.isResultSuccess()) {
            // Success only triggers a fresh fetch; the list itself is rebuilt by loadFriendGroups.
            FriendApi.getInstance().getFriendGroup(responseListener);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_group_manage;
    }

    @Override
    public void onGroupChanged() {
        // Fired by GroupManageHelper.notifyGroupChanged, for example after a row's delete
        // succeeds.
        FriendApi.getInstance().getFriendGroup(responseListener);
    }

    private static class GroupDragItem extends DragItem {

        public GroupDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Copies the pressed row's name onto the floating drag view and gives it a gray
            // background so it stands out.
            CharSequence name = ((TextView) clickedView.findViewById(R.id.tv_groupName)).getText();
            ((TextView) dragView.findViewById(R.id.tv_groupName)).setText(name);
            dragView.setBackgroundColor(dragView.getResources().getColor(R.color.gray_text_launchr));
        }


    }
}
