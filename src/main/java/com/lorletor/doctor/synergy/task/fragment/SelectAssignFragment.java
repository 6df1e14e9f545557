/*
 * Lets the user pick staff members from team groups, either by ticking entries in a pinned-header
 * expandable list or by picking from an autocomplete search box, and shows the picks as a
 * horizontal row of avatars. The shared state is selectedList. The group adapter's callback,
 * autocomplete clicks, avatar taps and the delete key all edit it, and each edit goes through
 * notifySelectChanged so the avatar row and the registered listener stay in step. Teams are
 * fetched for the current user, and loadGroups fills both the group list and the flat candidate
 * list that the search box filters. The adapters are created in initData, so setData, initViews
 * and onHiddenChanged rely on it having run first.
 */
package com.lorletor.doctor.synergy.task.fragment;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.synergy.base.BaseFragment;
import com.lorletor.doctor.synergy.model.AssignGroup;
import com.lorletor.doctor.synergy.task.fragment.adapter.AssignAdapter;
import com.lorletor.doctor.synergy.task.fragment.adapter.AssignSelectAdapter;
import com.lorletor.doctor.widget.RoundImageView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class SelectAssignFragment extends BaseFragment {

    @ViewId(R.id.FragmentSelectAssign_acTvAssign)
    private AutoCompleteTextView acTvAssign;
    @ViewId(R.id.FragmentSelectAssign_llSelectAssign)
    private LinearLayout llSelectAssign;
    // 分组
    @ViewId(R.id.FragmentSelectAssign_elvAssign)
    private PinnedHeaderExpandableListView elvAssign;
    /**
     * Holds the ticked state shown in the group list; checkAssign and removeAssign keep it in step
     * with selectedList.
     */
    private AssignSelectAdapter groupAdapter;
    // 选中的成员
    @ViewId(R.id.FragmentSelectAssign_recyclerView)
    private RecyclerView recyclerView;
    /**
     * Reads selectedList directly, so it has to be notified after every change to that list.
     */
    private AssignSelectedAdapter selectedAdapter;
    // 下拉搜索
    private AssignAdapter searchAdapter;

    /**
     * Passed back unchanged to the listener so the host can tell which picker reported a change.
     */
    private int type;
    /**
     * When true, the group callback keeps at most one member, and setData hides llSelectAssign.
     */
    private boolean singleSelect = false;
    private OnAssignSelectListener listener;
    private List<AssignGroup> groups;
    /**
     * Kept in pick order; the delete key removes its last entry, and the avatar row shows entries
     * in this order. Duplicates are rejected with contains, so this depends on Assign equality.
     */
    private List<AssignGroup.Assign> selectedList = new ArrayList<>();
    /**
     * Flat list of every member across all loaded groups; it is the list the search adapter is
     * given.
     */
    private List<AssignGroup.Assign> candidateList = new ArrayList<>();

    /**
     * Shows one avatar per selected member; tapping an avatar removes that member from the
     * selection.
     */
    public class AssignSelectedAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.listview_image, null);
            return new AssignImageHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
            AssignImageHolder imageHolder = (AssignImageHolder) holder;
            // Resets the image on every bind, because a holder is reused for other positions.
            imageHolder.avatar.setImageResource(R.mipmap.ic_launcher);
            imageHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time. removeSelected then refreshes the
                    // whole adapter, so the remaining holders are rebound with their new
                    // positions.
                    removeSelected(position);
                }
            });
            imageHolder.avatar.setAvatarUrlUserHead(selectedList.get(position).getImgUrl());
        }

        @Override
        public int getItemCount() {
            return selectedList.size();
        }

        private class AssignImageHolder extends RecyclerView.ViewHolder {

            public RoundImageView avatar;

            public AssignImageHolder(View itemView) {
                super(itemView);

                avatar = (RoundImageView) itemView.findViewById(R.id.ListViewImage_niv);
            }
        }
    }

    @Override
    protected void initViews()  {
        // Teams are fetched only when a user with a staff record is present; otherwise groups
        // stays null. Errors are ignored.
        if (currentUser != null && currentUser.staff != null) {
            TaskApi.getStaffTeams(new LoadingCallback() {
                @Override
                public void onError(String errorCode, String message) {

                }

                @Override
                public void onSuccess(String result, String code, String message) {
                    // Only a JSON array is parsed; any other result leaves the current groups
                    // unchanged.
                    if (JsonUtils.isJsonArray(result))
                        loadGroups(result);
                }
            }, userId, "1");
        }

        // 展开分组
        for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
            elvAssign.expandGroup(i);
        }

        updateRecyclerWidth();
    }

    @Override
    protected void initData() {
        // The adapter gets candidateList before any teams have loaded; loadGroups refills it
        // later.
        searchAdapter = new AssignAdapter();
        searchAdapter.replaceItems(candidateList);

        // AutoCompleteTextView
        // 设置下拉菜单宽度
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        acTvAssign.setDropDownWidth(width);
        // Suggestions appear after a single typed character.
        acTvAssign.setThreshold(1);
        acTvAssign.setAdapter(searchAdapter);
        acTvAssign.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                boolean handled = false;

                // Backspace in an empty box removes the last picked member, chip-style. Example:
                // selected [A, B] with empty text gives B removed and true returned, which
                // consumes the key. With text present it returns false, so normal deletion
                // happens.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && i == KeyEvent.KEYCODE_DEL
                        && TextUtils.isEmpty(acTvAssign.getText())
                        && !selectedList.isEmpty()) {
                    removeSelected(selectedList.size() - 1);
                    handled = true;
                }

                return handled;
            }
        });
        acTvAssign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears the typed text so the box is ready for the next search.
                acTvAssign.setText("");

                // The clicked member is taken from the shown (filtered) list; the contains check
                // keeps the same member from being added twice.
                AssignGroup.Assign picked = (AssignGroup.Assign) adapterView.getItemAtPosition(i);
                if (!selectedList.contains(picked)) {
                    selectedList.add(picked);
                    // Ticks the member in the group list as well, so both views agree.
                    groupAdapter.checkAssign(picked);
                    notifySelectChanged();
                    updateRecyclerWidth();
                }
            }
        });

        // 分组
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.listview_select_person_group, null);
        elvAssign.setHeaderView(headView, false);

        groupAdapter = new AssignSelectAdapter();
        elvAssign.setAdapter(groupAdapter);
        groupAdapter.setSelectListener(new AssignSelectAdapter.AssignSelectListener() {
            @Override
            public void onSelectChanged(boolean checked, AssignGroup.Assign assign) {
                // In single mode the list is cleared first, then holds only the newly checked
                // member. An uncheck therefore leaves it empty.
                if (singleSelect) {
                    selectedList.clear();
                    if (checked && !selectedList.contains(assign)) {
                        selectedList.add(assign);
                    }
                    notifySelectChanged();
                } else {
                    // In multi mode the list changes and the listener is notified only when the
                    // state actually differs.
                    if (checked) {
                        if (!selectedList.contains(assign)) {
                            selectedList.add(assign);
                            notifySelectChanged();
                            updateRecyclerWidth();
                        }
                    } else {
                        if (selectedList.contains(assign)) {
                            selectedList.remove(assign);
                            notifySelectChanged();
                            updateRecyclerWidth();
                        }
                    }
                }
            }
        });

        // 选中成员列表
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // A horizontal layout keeps the avatars in one scrollable row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        selectedAdapter = new AssignSelectedAdapter();
        recyclerView.setAdapter(selectedAdapter);

        // 分组点击事件 - 拦截
        elvAssign.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_select_assign;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Stores the mode and clears the selection. The given members are then marked through
     * groupAdapter.checkAssign rather than added to selectedList here.
     */
    public void setData(int type, List<AssignGroup.Assign> list, boolean singleSelect) {
        this.type = type;
        this.singleSelect = singleSelect;
        selectedList.clear();

        if (singleSelect) {
            llSelectAssign.setVisibility(View.GONE);
        } else {
            llSelectAssign.setVisibility(View.VISIBLE);
        }

        // 选中
        groupAdapter.setSingleChoice(singleSelect);
        if (list != null && !list.isEmpty()) {
            for (AssignGroup.Assign person : list) {
                groupAdapter.checkAssign(person);
            }
        }
    }

    public void setOnAssignSelectListener(OnAssignSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes the whole avatar row, then reports the live list, not a copy, together with type.
     */
    public void notifySelectChanged() {
        selectedAdapter.notifyDataSetChanged();
        if (listener != null) listener.onSelectChanged2(type, selectedList);
    }

    /**
     * Returns the live list, so any change a caller makes alters this fragment's selection.
     */
    public List<AssignGroup.Assign> getSelected() {
        return selectedList;
    }

    /* private Methods */

    private void loadGroups(String json) {
        // If fastjson returns null, the adapter keeps its previous groups.
        groups = JSON.parseArray(json, AssignGroup.class);
        if (groups != null) {
            groupAdapter.setAssignGroups(groups);
            // 展开分组
            for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                elvAssign.expandGroup(i);
            }

            // The list is rebuilt from scratch so repeated loads do not duplicate members.
            // Example: groups [X with 2 members, null, Y with none] yields 2 candidates.
            candidateList.clear();
            // 取出人员列表
            for (AssignGroup group : groups) {
                if (group != null && group.getOrgTeamDet() != null
                        && group.getOrgTeamDet().size() > 0) {
                    candidateList.addAll(group.getOrgTeamDet());
                }
            }
            searchAdapter.replaceItems(candidateList);
        }
    }

    private void removeSelected(int position) {
        // Looks the entry up by position, then removes it by object and unticks it in the group
        // list.
        AssignGroup.Assign selected = selectedList.get(position);
        selectedList.remove(selected);
        groupAdapter.removeAssign(selected);
        notifySelectChanged();
        updateRecyclerWidth();
    }

    /**
     * With more than 5 picks, the row is fixed at five item widths so it scrolls. The width comes
     * from measuring a throwaway item with unspecified specs, via measure(0, 0). Example: 6 picks
     * at 48px each gives a 240px width. With 5 or fewer picks it wraps its content.
     */
    private void updateRecyclerWidth() {
        if (selectedAdapter.getItemCount() > 5) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.listview_image, null);
            RoundImageView avatar = (RoundImageView) itemView.findViewById(R.id.ListViewImage_niv);
            avatar.setImageResource(R.mipmap.ic_launcher);
            itemView.measure(0, 0);
            int width = itemView.getMeasuredWidth();
            // The cast requires the RecyclerView's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            params.width = width * 5;
            recyclerView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(params);
        }
        // Scrolling to the newest avatar is delayed 500 ms so the new width and items are laid out
        // first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(selectedAdapter.getItemCount() - 1);
            }
        }, 500);
    }

    /* public interface */

    public interface OnAssignSelectListener {
        // 选择改变
        void onSelectChanged2(int type, List<AssignGroup.Assign> persons);
    }

    /* Override Methods */
    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        if (!visible) {
            // Cached groups are reapplied and expanded; with none cached, initViews fetches them
            // again.
            if (groups != null && !groups.isEmpty()) {
                groupAdapter.setAssignGroups(groups);
                // 展开分组
                for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
                    elvAssign.expandGroup(i);
                }
            } else {
                initViews();
            }
        }
    }
}
