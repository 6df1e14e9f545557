package com.lorletor.doctor.widget.pinneadHeaderList;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

/**
 * Adapter of a PinnedHeaderExpandableListView: it also fills the pinned header of the first
 * group on screen. Ids are positions, and every child can be selected.
 */
public abstract class PinnedHeaderListAdapter extends BaseExpandableListAdapter {
    private final SparseIntArray groupExpandStates = new SparseIntArray();

    /**
     * @param childPosition the first child on screen, or -1 when the group's own row is first
     */
    public abstract void configurePinnedHeader(View header, int groupPosition, int childPosition);

    /** The state kept by setGroupExpandState (1 expanded, 0 collapsed), 0 when none was kept. */
    public int getGroupExpandState(int groupPosition) {
        return groupExpandStates.get(groupPosition);
    }

    public void setGroupExpandState(int groupPosition, int state) {
        groupExpandStates.put(groupPosition, state);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
