/*
 * Splits patients into three fixed sections, VIP, middle and normal, for an expandable list with a
 * pinned header. The constructor sorts the input by blocRank into three lists. Every callback maps
 * groupPosition 0, 1 and 2 to the VIP, middle and normal list in that order, so counts, child
 * lookups, group rows and the pinned header stay in step. Child rows reuse views through a tagged
 * holder and show name, sex and age, disease title, latest test value and time, a compact order
 * amount and an avatar.
 */
package com.lorletor.doctor.patient.patient;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.AvatarView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PinnedPatientAdapter extends PinnedHeaderListAdapter {
    private List<PatientWithFilte> vipList = new ArrayList<>();
    private List<PatientWithFilte> middleList = new ArrayList<>();
    private List<PatientWithFilte> normalList = new ArrayList<>();

    /**
     * blocRank 1 goes to normalList, 2 to middleList and 3 to vipList; any other rank is dropped
     * and appears in no group, and input order is kept within each list.
     */
    public PinnedPatientAdapter(List<PatientWithFilte> list){
        for (PatientWithFilte patientWithFilte : list) {
            if (patientWithFilte.blocRank == 1){
                normalList.add(patientWithFilte);
            } else if (patientWithFilte.blocRank == 2){
                middleList.add(patientWithFilte);
            } else if (patientWithFilte.blocRank == 3){
                vipList.add(patientWithFilte);
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getPatient(groupPosition, childPosition);
    }

    /**
     * 获取每个分组下子条目的数量
     *
     * @param groupPosition
     * @return
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions outside 0 to 2 report no children.
        return groupPosition == 0 ? vipList.size() : groupPosition == 1 ? middleList.size() : groupPosition == 2 ? normalList.size():0;
    }

    /**
     * 获取ChildView
     *
     * @param groupPosition
     * @param childPosition
     * @param b
     * @param convertView
     * @param viewGroup
     * @return
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ChildViewHolder mViewHolder;
        // A null convertView means no recycled row exists, so the layout is inflated once and its
        // views are cached in a ChildViewHolder stored as the tag; otherwise the cached holder is
        // reused, so every field below must be reset on each bind.
        if (convertView == null) {
            convertView = View.inflate(viewGroup.getContext(), R.layout.item_patient_child, null);
            mViewHolder = new ChildViewHolder();
            mViewHolder.avatar = (AvatarView) convertView
                    .findViewById(R.id.iv_patient_icon);
            mViewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_patient);
            mViewHolder.sexText = (TextView) convertView
                    .findViewById(R.id.tv_patient_sex);
            mViewHolder.dataText = (TextView) convertView
                    .findViewById(R.id.tv_patient_data);
            mViewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_patient_time);
            mViewHolder.entityText = (TextView) convertView
                    .findViewById(R.id.tv_patient_entity);
            mViewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb_select);
            mViewHolder.moneyText = (TextView) convertView
                    .findViewById(R.id.tv_money);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ChildViewHolder) convertView
                    .getTag();
        }
        PatientWithFilte patientWithFilte = getPatient(groupPosition, childPosition);
        mViewHolder.nameText.setText(patientWithFilte.userName);
        mViewHolder.sexText.setText(patientWithFilte.sex + " " + patientWithFilte.age);

        // Visibility is set in both branches because a recycled row may have been hidden for an
        // earlier patient.
        if (TextUtils.isEmpty(patientWithFilte.diseaseTitle)) {
        	mViewHolder.entityText.setVisibility(View.GONE);
        } else {
        	mViewHolder.entityText.setVisibility(View.VISIBLE);
        	mViewHolder.entityText.setText(patientWithFilte.diseaseTitle);
        }

        // With no test data, or an empty value or time, the fields are overwritten with blanks so
        // a recycled row does not keep another patient's readings.
        if (patientWithFilte.userTestDatas != null) {
            if (!TextUtils.isEmpty(patientWithFilte.userTestDatas.testValue)) {
            	mViewHolder.dataText.setText(patientWithFilte.userTestDatas.testValue);
            } else {
            	mViewHolder.dataText.setText("  ");
            }
            if (!TextUtils.isEmpty(patientWithFilte.userTestDatas.testTime)) {
            	mViewHolder.timeText.setText(DateUtils2.formatRelativeDateTime(patientWithFilte.userTestDatas.testTime));
            } else {
            	mViewHolder.timeText.setText("");
            }
        } else {
        	mViewHolder.timeText.setText("");
        	mViewHolder.dataText.setText("  ");
        }


        double orderMoney = patientWithFilte.orderMoney;
        // Zero or negative amounts hide the money label.
        if (orderMoney > 0) {
        	mViewHolder.moneyText.setVisibility(View.VISIBLE);
            if (orderMoney >= 1000){
                // Thousands show one truncated decimal: 2345 gives 2 and 345 / 100 = 3, so "2.3k";
                // 1999 gives "1.9k". Below 1000 the double is printed as is, so 50 shows "50.0".
                mViewHolder.moneyText.setText((int)(orderMoney / 1000) + "." + (int)((orderMoney % 1000) / 100) + "k");
            }else {
                mViewHolder.moneyText.setText(orderMoney + "");
            }
        } else {
        	mViewHolder.moneyText.setVisibility(View.GONE);
        }

        // With a non-empty avatar string the picture is set together with the name; otherwise only
        // the name is set.
        if (!TextUtils.isEmpty(patientWithFilte.avatar)) {
            mViewHolder.avatar.setAvatar(patientWithFilte.userName,
                    patientWithFilte.avatar);
        } else {
        	mViewHolder.avatar.setName(patientWithFilte.userName);
        }



        return convertView;
    }

    /**
     * 获取group的数量
     *
     * @return
     */
    @Override
    public int getGroupCount() {
        // Always three groups, even when a list is empty.
        return 3;
    }

    /**
     * 获取group
     *
     * @param groupPosition
     * @return
     */
    @Override
    public Object getGroup(int groupPosition) {
        // No group object is returned; group rows are built from groupPosition alone.
        return null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        GroupViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_patient_group, viewGroup, false);
            mViewHolder = new GroupViewHolder();
            mViewHolder.groupName = (TextView) convertView.findViewById(R.id.tv_name);
            mViewHolder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (GroupViewHolder) convertView.getTag();
        }
        if (groupPosition == 0){
            mViewHolder.groupName.setText("VIP");
            mViewHolder.numText.setText(vipList.size() + "");
        } else if (groupPosition == 1){
            mViewHolder.groupName.setText("中层");
            mViewHolder.numText.setText(middleList.size() + "");
        } else  if (groupPosition == 2){
            mViewHolder.groupName.setText("普通");
            mViewHolder.numText.setText(normalList.size() + "");
        }

        // The parent is cast to ExpandableListView, and the title is marked selected while its
        // group is collapsed and unselected while expanded.
        ExpandableListView expandableListView = (ExpandableListView) viewGroup;
        // 分组可伸缩
        if (expandableListView.isGroupExpanded(groupPosition)) {
        	mViewHolder.groupName.setSelected(false);
        } else {
        	mViewHolder.groupName.setSelected(true);
        }
        return convertView;
    }

    public PatientWithFilte getPatient(int groupPosition, int childPosition){
        // Same position mapping as getChildrenCount; null for a group outside 0 to 2, and
        // childPosition must be within that list's size.
        return groupPosition == 0 ? vipList.get(childPosition) : groupPosition == 1 ? middleList.get(childPosition) : groupPosition == 2 ? normalList.get(childPosition):null;
    }

    class ChildViewHolder {
        public TextView nameText;
        public TextView sexText;
        public TextView dataText;
        public TextView timeText;
        public TextView entityText;
        public TextView moneyText;
        public AvatarView avatar;
        public CheckBox checkBox;
    }

    class GroupViewHolder {
        /**
         * 分组名称
         */
        TextView groupName;
        //数量
        TextView numText;
    }

    /**
     * Fills the pinned header view with the same title and count as the group row at
     * groupPosition, so the pinned copy matches the row it stands for.
     */
    @Override
    public void configurePinnedHeader(View headerView, int groupPosition, int expandState) {
        TextView groupName = (TextView) headerView.findViewById(R.id.tv_name);
        TextView numText = (TextView) headerView.findViewById(R.id.tv_num);
        if (groupPosition == 0){
            groupName.setText("VIP");
            numText.setText(vipList.size() + "");
        } else if (groupPosition == 1){
            groupName.setText("中层");
            numText.setText(middleList.size() + "");
        } else  if (groupPosition == 2){
            groupName.setText("普通");
            numText.setText(normalList.size() + "");
        }
    }
}
