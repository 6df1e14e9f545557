/*
 * Backs an ExpandableListView of patient groups. Each group row shows its team name, patient count
 * and an expand arrow. Each child row shows a patient's name, sex and age, latest test value and
 * time, order amount and avatar. The counts, the lookups and both row builders index into the
 * single patientGroups list; updateGroups refills that list in place, setGroups swaps in the
 * caller's list, and both then call notifyDataSetChanged. Rows reuse convertView through view
 * holders kept as the view tag, and configurePinnedHeader fills the floating header from the first
 * visible group.
 */
package com.lorletor.doctor.patient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.patient.model.PatientFilteGroup;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.AvatarView;
import com.lorletor.doctor.widget.pinneadHeaderList.PinnedHeaderListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows patient groups (teams) as an expandable list with a pinned group header. The group and child
 * methods and the pinned header read the shared
 * patientGroups list.
 */
public class PatientExpandableAdapter extends PinnedHeaderListAdapter{

	/**
	 * Can become null through setGroups or updateGroups. The count methods guard against null, but
	 * getGroupItem and getPatient do not.
	 */
	private ArrayList<PatientFilteGroup> patientGroups = new ArrayList<>();
	private Context context;
	/**
	 * Protected so that CheckablePatientAdapter can expand and collapse groups. It may be null.
	 */
	protected ExpandableListView listView;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions displayOptions;

	public PatientExpandableAdapter(Context context, ArrayList<PatientFilteGroup> arrayList, ExpandableListView listView){
		this.context=context;
		this.patientGroups=arrayList;
		this.listView=listView;
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageOptionsFactory.createOptions(R.drawable.user_icon);
	}

	@Override
	public int getGroupCount(){
		return (patientGroups==null) ? 0 : patientGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition){
		// Returns 0 instead of throwing when the group list is null or empty, or when the group or
		// its users list is null.
		if(patientGroups != null && patientGroups.size() >= 1){
			if(patientGroups.get(groupPosition) != null && patientGroups.get(groupPosition).users != null){
				return patientGroups.get(groupPosition).users.size();
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition){
		return getGroupItem(groupPosition);
	}

	public PatientFilteGroup getGroupItem(int groupPosition){
		return patientGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition){ return getPatient(groupPosition, childPosition); }

	public PatientWithFilte getPatient(int groupPosition, int childPosition){
		// Unlike getChildrenCount, this expects the group and its users list to be non-null.
		return patientGroups.get(groupPosition).users.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition){
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition){
		return childPosition;
	}

	@Override
	public boolean hasStableIds(){
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
		ChildViewHolder holder;	

		// The holder is built once per inflated row and stored as its tag, so recycled rows skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_patient_child, null);
			holder = new ChildViewHolder();
			holder.avatarView = (AvatarView) convertView.findViewById(R.id.iv_patient_icon);
			holder.patientName = (TextView) convertView.findViewById(R.id.tv_patient);
			holder.sexAndAge = (TextView) convertView.findViewById(R.id.tv_patient_sex);
			holder.testValue = (TextView) convertView.findViewById(R.id.tv_patient_data);
			holder.testTime = (TextView) convertView.findViewById(R.id.tv_patient_time);
			holder.diseaseTitle = (TextView) convertView.findViewById(R.id.tv_patient_entity);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		}else{
			holder=(ChildViewHolder)convertView.getTag();
		}
		PatientWithFilte patient=getPatient(groupPosition,childPosition);
		holder.patientName.setText(patient.userName);
		holder.sexAndAge.setText(patient.sex + " " + patient.age + "岁");
		if(TextUtils.isEmpty(patient.diseaseTitle)){
			holder.diseaseTitle.setVisibility(View.GONE);
		}else{
			holder.diseaseTitle.setVisibility(View.VISIBLE);
			holder.diseaseTitle.setText(patient.diseaseTitle);
		}
		// Each branch sets both the value and the time, because a recycled row may still hold an
		// earlier patient's text. A missing value shows two spaces; a missing time shows empty
		// text.
		if (patient.userTestDatas != null) {
			if(!TextUtils.isEmpty(patient.userTestDatas.testValue)){
				holder.testValue.setText(patient.userTestDatas.testValue);
			}else{
				holder.testValue.setText("  ");
			}
			
			if(!TextUtils.isEmpty(patient.userTestDatas.testTime)){
				holder.testTime.setText(DateUtils2.formatRelativeDateTime(patient.userTestDatas.testTime));
			}else{
				holder.testTime.setText("");
			}
		}else{
			holder.testTime.setText("");
			holder.testValue.setText("  ");
		}

		// 金额设置
		double orderMoney = patient.orderMoney;

		if(orderMoney > 0) {

			holder.moneyText.setVisibility(View.VISIBLE);


			// Amounts of 1000 or more are shown in thousands, cut rather than rounded to one
			// decimal. For 2350, the whole part is 2 and 350/100 = 3.5 is cut to 3, giving "2.3k".
			// Smaller amounts use double-to-string, so 500 shows as "500.0".
			if(orderMoney >= 1000) {
				holder.moneyText.setText(((int)(orderMoney/1000) + "." + (int)((orderMoney%1000)/100)) + "k");
			} else {
				holder.moneyText.setText(orderMoney + "");
			}
		} else {
			// Zero or negative amounts hide the amount view entirely.
			holder.moneyText.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(patient.avatar)){
			holder.avatarView.setNameAndAvatar(patient.userName, patient.avatar);
		}else{
			holder.avatarView.setName(patient.userName);
		}

		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
		GroupViewHolder holder;	

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_patient_group, null);
			holder = new GroupViewHolder();
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_group_jiantou);
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.rl_group_root);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.patientCount = (TextView) convertView.findViewById(R.id.tv_user_count);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder)convertView.getTag();
		}
		holder.groupName.setText(getGroupItem(groupPosition).teamName);
		// The expanded state is read from the parent list rather than from the isExpanded
		// argument, so parent must be an ExpandableListView.
		ExpandableListView expandableListView=(ExpandableListView)parent;
		if(expandableListView.isGroupExpanded(groupPosition)){
			holder.arrowImage.setImageResource(R.drawable.icon_patient_list2);
		}else{
			holder.arrowImage.setImageResource(R.drawable.icon_patient_list3);
		}
		// Here the group's users list must be non-null, unlike in getChildrenCount.
		holder.patientCount.setText(""+getGroupItem(groupPosition).users.size());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }

	class GroupViewHolder {
		public TextView groupName;
		public ImageView arrowImage;
		public LinearLayout rootLayout;
		public CheckBox checkBox;
		public TextView patientCount;
	}

	protected class ChildViewHolder {
		public AvatarView avatarView;
		public TextView patientName;
		public TextView sexAndAge;
		public TextView testValue;
		public TextView testTime;
		public TextView diseaseTitle;
		public CheckBox checkBox;
		public TextView moneyText;
	}




	/**
	 * Fills the header from the first visible group and always uses the expanded arrow image. That
	 * group's users list must be non-null.
	 */
	@Override
	public void configurePinnedHeader(View headerView, int firstVisibleGroupPosition,
			int firstVisibleChildPosition) {
		
		((TextView)headerView.findViewById(R.id.tv_user_count)).setText(""+getGroupItem(firstVisibleGroupPosition).users.size());
		((TextView)headerView.findViewById(R.id.tv_group_name)).setText(getGroupItem(firstVisibleGroupPosition).teamName);
		((ImageView)headerView.findViewById(R.id.iv_group_jiantou)).setImageResource(R.drawable.icon_patient_list2);
	}

	/**
	 * Keeps the adapter's own list instance and replaces its contents, so other holders of that
	 * list see the new groups. A null argument with a non-null current list changes nothing but
	 * still notifies. A null current list adopts the argument as is.
	 */
	public void updateGroups(ArrayList<PatientFilteGroup> groups) {
		if(groups != null && this.patientGroups != null) {
			this.patientGroups.clear();
			this.patientGroups.addAll(groups);
		} else if(this.patientGroups == null) {
			this.patientGroups = groups;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Adopts the caller's list by reference, so later edits the caller makes to it change this
	 * adapter's data. null is accepted and gives a group count of 0.
	 */
	public void setGroups(ArrayList<PatientFilteGroup> groups) {
		this.patientGroups = groups;
		this.notifyDataSetChanged();
	}
}
