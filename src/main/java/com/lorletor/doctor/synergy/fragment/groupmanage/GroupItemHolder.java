/*
 * Drives one row of the group-management list: it inflates the row layout, wraps it in a
 * SwipeItemLayout and tags that layout with itself so the adapter's view holder can find it.
 * Tapping the row's delete icon first closes any other open row through the shared adapter, then
 * slides this row's menu open, disabling menu icons across all rows while it is open. A tap on the
 * revealed menu sends a delete request for the bound group. On a successful reply the holder shows
 * a toast, tells GroupManageHelper that groups changed and closes open menus; a failed reply shows
 * the server message.
 */
package com.lorletor.doctor.synergy.fragment.groupmanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.entity.FriendGroupEntity;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

public class GroupItemHolder implements View.OnClickListener, SwipeItemLayout.OnMenuStatusChangeListener, OnResponseListener {

    private SwipeItemLayout swipeLayout;

    private TextView nameView;

    private ImageView deleteView;
    private ImageView menuView;

    private FriendGroupEntity group;

    private GroupManageAdapter adapter;

    public GroupItemHolder(Context context, ViewGroup parent, GroupManageAdapter adapter) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        swipeLayout = new SwipeItemLayout(contentView);
        nameView = (TextView) swipeLayout.findViewById(R.id.tv_groupName);
        deleteView = (ImageView) swipeLayout.findViewById(R.id.iv_del);
        menuView = (ImageView) swipeLayout.findViewById(R.id.iv_menu);

        // The tag is how GroupManageAdapter.GroupViewHolder reaches this holder from its item
        // view.
        swipeLayout.setTag(this);
        deleteView.setOnClickListener(this);
        swipeLayout.setOnMenuStatusChangeListener(this);
        this.adapter = adapter;
    }

    public SwipeItemLayout getSwipeLayout() {
        return swipeLayout;
    }

    @Override
    public void onClick(View v) {
        adapter.closeOpenedMenus();
        openMenu();
    }


    public void bind(FriendGroupEntity group) {
        this.group = group;
        nameView.setText(group.getRelationGroupName());
        // Rows whose flag equals 1 get no delete icon, so their menu cannot be opened from it.
        if (group.getDefaultNameFlag() == 1) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    public void setMenuEnabled(boolean enabled) {
        menuView.setEnabled(enabled);
    }

    public void closeMenu() {
        adapter.setMenusEnabled(true);
        swipeLayout.closeMenu();
    }

    private void openMenu() {
        adapter.setMenusEnabled(false);
        swipeLayout.openMenu();
    }

    @Override
    public void onSwipeMenuItemClick(View clickedView, int position) {
        // Uses the group last given to bind; the reply comes back to onResponse.
        FriendApi.getInstance().deleteFriendGroup(this, group.getRelationGroupId());
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    public void onResponse(Object taskObj, String taskBackKey, boolean isCache) {
        handleDeleteResult(taskObj);
    }

    private void handleDeleteResult(Object result) {
        // A null reply is ignored, and so is one that cannot be parsed into BasePOJO.
        if (result == null) {
            return;
        }
        BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(result.toString(), BasePOJO.class);
        Context context = swipeLayout.getContext();
        if (basePOJO != null) {
            if (basePOJO.isResultSuccess()) {
                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                GroupManageHelper.getInstance().notifyGroupChanged();
                adapter.closeOpenedMenus();
            } else {
                ToastUtil.show(basePOJO.getMessage());
            }
        }
    }

}
