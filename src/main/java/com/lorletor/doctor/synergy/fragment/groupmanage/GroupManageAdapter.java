/*
 * Feeds FriendGroupEntity rows to a DragListView. Each created view holder gets a GroupItemHolder
 * that builds the swipe row. These are kept in a set so the adapter can enable or disable every
 * menu icon, and close every open swipe menu, at once. Binding from either onBindViewHolder
 * overload goes through bindHolder, which reads the group by position and hands it to the row's
 * GroupItemHolder through the item view's tag. Item ids are group ids, so ids stay stable across
 * reloads.
 */
package com.lorletor.doctor.synergy.fragment.groupmanage;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.gallery.EditGroupPopup;
import com.ixrelor.imkit.entity.FriendGroupEntity;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.HashSet;
import java.util.List;

public class GroupManageAdapter extends DragItemAdapter {
    /**
     * Grows by one for each view holder the RecyclerView creates; entries are never removed here,
     * so recycled holders stay in the set.
     */
    private HashSet<GroupItemHolder> holders = new HashSet<GroupItemHolder>();

    public GroupManageAdapter(List<FriendGroupEntity> groups) {
        super(false);
        setHasStableIds(true);
        setItemList(groups);
    }

    public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
        GroupItemHolder holder = new GroupItemHolder(parent.getContext(), parent, this);
        holders.add(holder);
        return new GroupViewHolder(holder.getSwipeLayout());
    }

    public void bindHolder(GroupViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind((FriendGroupEntity) mItemList.get(position));
    }

    public void setGroups(List<FriendGroupEntity> groups) {
        setItemList(groups);
        notifyDataSetChanged();
    }

    public void setMenusEnabled(boolean menusEnabled) {
        for (GroupItemHolder holder : holders) {
            holder.setMenuEnabled(menusEnabled);
        }
    }

    /**
     * Returns true when at least one row had its menu open, which lets callers treat the tap as a
     * close instead of acting on it.
     */
    public boolean closeOpenedMenus() {
        boolean menuWasOpen = false;
        for (GroupItemHolder holder : holders) {
            if (holder.getSwipeLayout().isMenuOpen()) {
                menuWasOpen = true;
                holder.closeMenu();
            }
        }
        return menuWasOpen;
    }

    @Override
    public long getItemId(int position) {
        return ((FriendGroupEntity) mItemList.get(position)).getRelationGroupId();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bindHolder((GroupViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public class GroupViewHolder extends ViewHolder {
        private FriendGroupEntity group;

        public GroupViewHolder(final View itemView) {
            // The menu icon id is passed to the library holder as the drag handle.
            super(itemView, R.id.iv_menu);
        }

        public void bind(FriendGroupEntity group) {
            this.group = group;
            GroupItemHolder holder = (GroupItemHolder) itemView.getTag();
            holder.bind(group);
        }

        @Override
        public void onItemClicked(View view) {
            // A tap on a row first closes any open menu; only when none was open does it open the
            // editor for this row's group.
            if (!closeOpenedMenus()) {
                EditGroupPopup popup = new EditGroupPopup((Activity) view.getContext());
                popup.showEditGroup(group);
                popup.showCenter();
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            Toast.makeText(view.getContext(), "Item long clicked", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

}
