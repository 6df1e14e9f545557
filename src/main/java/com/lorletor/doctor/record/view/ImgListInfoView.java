/*
 * Shows a titled vertical list of image groups, where each row is a nested ImgInfoView displaying
 * one group's name and its thumbnails. setGroups hands the groups to the adapter and refreshes
 * every row. Each bind sets the row's title, its title size from groupTextSize and its images.
 * Title text and size setters from BaseInfoView are redirected to the title view.
 */
package com.lorletor.doctor.record.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.record.bean.PatientInfoBean;
import com.lorletor.doctor.widget.ColorDividerDecoration;

import java.util.List;

public class ImgListInfoView extends BaseInfoView{
    private TextView titleView;
    private RecyclerView groupList;
    private GroupAdapter adapter;
    /**
     * Row title size in px, read at each bind; set it before setGroups, because rows already bound
     * keep the old size until they are rebound.
     */
    private int groupTextSize;

    public ImgListInfoView(Context context) {
        super(context);
    }

    public ImgListInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overridden so the size stored by the base is also applied to the title view.
     */
    @Override
    public BaseInfoView setTextSizes(int textSize, int horizontalMargin, int verticalMargin) {
        return applyTextSizes(textSize, horizontalMargin, verticalMargin);
    }

    @Override
    public BaseInfoView setTitle(String title) {
        return setTitleText(title);
    }

    public ImgListInfoView setGroups(List<PatientInfoBean.AdmissionCheckList> groups) {
        adapter.setData(groups);
        adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    protected void initView() {
        super.initView();
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(matchParent, wrapContent));
        // The title sits above the group list, and its size comes from applyTextSizes or
        // setTitleSizePx.
        titleView = new TextView(getContext());
        titleView.setTextColor(0xff333333);
        groupList = new RecyclerView(getContext());
        groupList.setLayoutManager(new LinearLayoutManager(getContext()));
        groupList.addItemDecoration(new ColorDividerDecoration(getContext(),
                0, 2, 0xffdfdfdf));
        groupList.setAdapter(adapter = new GroupAdapter());
        addView(titleView);
        addView(groupList);
    }

    /**
     * Applies this.textSize to the title in pixel units after the base has stored it.
     */
    public ImgListInfoView applyTextSizes(int textSize, int horizontalMargin, int verticalMargin) {
        super.setTextSizes(textSize, horizontalMargin, verticalMargin);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        return this;
    }

    public ImgListInfoView setTitleText(String title) {
        super.setTitle(title);
        titleView.setText(title);
        return this;
    }

    @Override
    public BaseInfoView setTextSizePx(int size) {
        return setTitleSizePx(size);
    }

    public ImgListInfoView setTitleSizePx(int size) {
        super.setTextSizePx(size);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }


    public ImgListInfoView setGroupTextSize(int size) {
        this.groupTextSize = size;
        return this;
    }

    class GroupAdapter extends RecyclerView.Adapter {

        List<PatientInfoBean.AdmissionCheckList> groups;

        public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
            // Each row is a full ImgInfoView, so it carries that view's own padding, title and
            // horizontal image list.
            ImgInfoView infoView = new ImgInfoView(parent.getContext());
            return new GroupViewHolder(infoView);
        }

        /**
         * The row's ImgInfoView setters return ImgInfoView, which lets the three calls chain;
         * setAdmissionChecks refreshes the nested list each time a recycled row is rebound.
         */
        public void bindHolder(GroupViewHolder holder, int position) {
            PatientInfoBean.AdmissionCheckList group = groups.get(position);
            String title = group.groupName;
            holder.contentView.setTitleText(title)
                    .setTitleSizePx(groupTextSize)
                    .setAdmissionChecks(group.groupData);
        }

        public void setData(List<PatientInfoBean.AdmissionCheckList> groups) {
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            // A null group list counts as empty.
            return groups == null ? 0 : groups.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((GroupViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            ImgInfoView contentView;
            public GroupViewHolder(View itemView) {
                super(itemView);
                contentView = (ImgInfoView) itemView;
            }
        }

    }
}
