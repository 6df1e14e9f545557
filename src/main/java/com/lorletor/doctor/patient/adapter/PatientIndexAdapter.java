/*
 * Supplies index-title rows and patient rows to an IndexableAdapter-based list, inflating
 * item_index for titles and item_patient_child for patients. Patient rows show the same fields as
 * the other patient lists. Both row clicks and attention-label clicks go to the inherited
 * onItemClickListener. updatePatient first passes the update to the superclass, then edits the
 * inherited items list by the same FilterState rule as the search adapter and calls refreshItems.
 */
package com.lorletor.doctor.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.patient.filteView.FilterState;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.AvatarView;
import com.lorletor.doctor.widget.indexableLayout.IndexableAdapter;

/**
 * @Title PatientIndexAdapter
 * @Package com.lorletor.doctor.patient.adapter
 */
public class PatientIndexAdapter extends IndexableAdapter<PatientWithFilte> {

    /**
     * Created once from the context and reused for every row.
     */
    private LayoutInflater inflater;
    private Context context;

    public PatientIndexAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_index, parent, false);
        return new IndexViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_patient_child, parent, false);
        return new PatientViewHolder(view);
    }

    @Override
    public void bindIndexTitle(RecyclerView.ViewHolder holder, String data) {
        IndexViewHolder indexVH = (IndexViewHolder) holder;
        indexVH.indexText.setText(data);
        // The title is marked disabled on every bind, so state-dependent styling shows it in its
        // disabled state.
        indexVH.indexText.setEnabled(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final PatientWithFilte patient) {
        final PatientViewHolder cVH = (PatientViewHolder) holder;
        cVH.patientName.setText(patient.userName);
        cVH.sexAndAge.setText(patient.sex + " " + patient.age + "岁");
        // The illness text is always hidden here. The disease title is bound after the amount,
        // which gives the same result as the other lists.
        cVH.illText.setVisibility(View.GONE);
        if (patient.userTestDatas != null) {
			if(!TextUtils.isEmpty(patient.userTestDatas.testValue)){
                cVH.testValue.setText(patient.userTestDatas.testValue);
			}else{
                cVH.testValue.setText("  ");
			}
			
			if(!TextUtils.isEmpty(patient.userTestDatas.testTime)){
                cVH.testTime.setText(DateUtils2.formatRelativeDateTime(patient.userTestDatas.testTime));
			}else{
                cVH.testTime.setText("");
			}
		}else{
            cVH.testTime.setText("");
            cVH.testValue.setText("  ");
		}

        // 金额设置
        double orderMoney = patient.orderMoney;

        if(orderMoney > 0) {

            cVH.moneyText.setVisibility(View.VISIBLE);


            // Thousands are cut to one decimal: 12000 gives 12 and (0/100) = 0, so "12.0k".
            if(orderMoney >= 1000) {
                cVH.moneyText.setText(((int)(orderMoney/1000) + "." + (int)((orderMoney%1000)/100)) + "k");
            } else {
                cVH.moneyText.setText(orderMoney + "");
            }
        } else {
            cVH.moneyText.setVisibility(View.GONE);
        }

        if(TextUtils.isEmpty(patient.diseaseTitle)){
            cVH.diseaseTitle.setVisibility(View.GONE);
        }else{
            cVH.diseaseTitle.setVisibility(View.VISIBLE);
            cVH.diseaseTitle.setText(patient.diseaseTitle);
        }
        if(!TextUtils.isEmpty(patient.avatar)){
            cVH.avatarView.setNameAndAvatar(patient.userName, patient.avatar);
        }else{
            cVH.avatarView.setName(patient.userName);
        }

        // The listeners are recreated on each bind, so they capture this bind's patient. The
        // adapter position is read at click time and passed as both position arguments.
        cVH.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(
                            v,
                            cVH.getAdapterPosition(),
                            cVH.getAdapterPosition(),
                            patient
                    );
                }
            }
        });

        // The attention label fires the same callback as the row; the receiver tells them apart by
        // the clicked view v.
        cVH.attentionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(
                            v,
                            cVH.getAdapterPosition(),
                            cVH.getAdapterPosition(),
                            patient
                    );
                }
            }
        });

        //0是取消关注，1是关注
        cVH.attentionText.setText(patient.attentionStatus == 1 ? "取消关注" : "关注");
    }

    @Override
    public void updatePatient(PatientWithFilte patient, DataLoadCallback<PatientWithFilte> dataLoadCallback) {
        super.updatePatient(patient, dataLoadCallback);
        if (items.contains(patient)) {
            // lastIndexOf picks the last equal entry to update, while remove drops the first equal
            // entry. The two coincide when items has no duplicates.
            int idx = items.lastIndexOf(patient);

            PatientWithFilte patientValue = items.get(idx);
            if(FilterState.getInstance().groupId == 1) {
                if(patient.attentionStatus == 1) {
                    patientValue.attentionStatus = patient.attentionStatus;
                } else {
                    items.remove(patient);
                }
            } else {
                patientValue.attentionStatus = patient.attentionStatus;
            }
            refreshItems();
        } else {
            if(FilterState.getInstance().groupId == 1 && patient.attentionStatus == 1) {
                items.add(patient);
                refreshItems();
            }
        }
    }

    /**
     * Holds the tv_index title view that bindIndexTitle fills.
     */
    public class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView indexText;

        public IndexViewHolder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }
    /**
     * contentLayout takes the row click, and attentionText takes the attention click.
     */
    public class PatientViewHolder extends RecyclerView.ViewHolder {

        //关注
        public TextView attentionText;
        //父item
        public LinearLayout contentLayout;
        //头像
        public AvatarView avatarView;
        public TextView patientName;
        public TextView sexAndAge;
        public TextView testValue;
        public TextView testTime;
        public TextView diseaseTitle;
        public TextView illText;
        public CheckBox checkBox;
        public TextView moneyText;

        public PatientViewHolder(View convertView) {
            super(convertView);

            contentLayout = (LinearLayout) convertView.findViewById(R.id.layout_patientcontent);

            attentionText = (TextView) convertView.findViewById(R.id.tv_attention);

            avatarView = (AvatarView) convertView.findViewById(R.id.iv_patient_icon);
            patientName = (TextView) convertView.findViewById(R.id.tv_patient);
            sexAndAge = (TextView) convertView.findViewById(R.id.tv_patient_sex);
            testValue = (TextView) convertView.findViewById(R.id.tv_patient_data);
            testTime = (TextView) convertView.findViewById(R.id.tv_patient_time);
            diseaseTitle = (TextView) convertView.findViewById(R.id.tv_patient_entity);
            illText = (TextView) convertView.findViewById(R.id.tv_ill);
            checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            moneyText = (TextView) convertView.findViewById(R.id.tv_money);
        }
    }

}
