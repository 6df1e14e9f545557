/*
 * Lists patients in a RecyclerView and narrows them with an android.widget.Filter that matches the
 * typed text against each patient's pinyin prefix or name. createItemViewHolder and
 * bindItemViewHolder do the row work behind the RecyclerView callbacks. Those callbacks read the
 * patients list, which filtering, setPatients and updatePatient replace or edit. Published filter
 * results swap in a new list and toggle the empty view. updatePatient syncs one patient's
 * attention status, adding or removing the row depending on the current FilterState group. Clicks
 * go to an OnPatientClickListener with the patient at the row's current position.
 */
package com.lorletor.doctor.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.patient.filteView.FilterState;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title PatientFilterAdapter
 * @Package com.lorletor.doctor.patient.adapter
 * @Description 搜索结果的适配器
 */
public class PatientFilterAdapter extends RecyclerView.Adapter implements Filterable {

    protected Context context;
    /**
     * Starts empty. publishResults and setPatients replace the list object rather than editing it,
     * so outside references to an earlier list go stale.
     */
    protected List<PatientWithFilte> patients = new ArrayList<>();
    protected OnPatientClickListener clickListener;
    /**
     * Set only by the first constructor. publishResults changes its visibility, so filtering needs
     * an adapter built with it.
     */
    protected TextView emptyView;

    public PatientFilterAdapter(Context context, TextView emptyView) {
        this.context = context;
        this.emptyView = emptyView;
    }

    /**
     * Copies the given patients into the adapter's own list; a null argument leaves it empty.
     * emptyView stays null with this constructor.
     */
    public PatientFilterAdapter(Context context, List<PatientWithFilte> patients) {
        this.context = context;
        this.patients.clear();
        if(patients != null) {
            this.patients.addAll(patients);
        }
    }

    public SearchViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_patient_child, parent, false);
        final SearchViewHolder holder = new SearchViewHolder(v);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so the listener gets the patient now at that
                // row even after filtering or removal. NO_POSITION occurs while the row is being
                // removed or while a data change is not yet laid out.
                int position = holder.getAdapterPosition();
                if(position != RecyclerView.NO_POSITION && clickListener != null) {
                    clickListener.onPatientClick(patients.get(position));
                }
            }
        });
        return holder;
    }

    public PatientWithFilte getPatient(int position) {
        return patients.get(position);
    }

    public void setOnPatientClickListener(OnPatientClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Binds every field on each call, resetting blank or hidden ones, because RecyclerView reuses
     * holders across positions. An attentionStatus of 1 selects the first attention label; any
     * other value selects the second.
     */
    public void bindItemViewHolder(SearchViewHolder holder, int position) {
        final PatientWithFilte patient = patients.get(position);

        holder.patientName.setText(patient.userName);
        holder.sexAndAge.setText(patient.sex + " " + patient.age + "岁");
        // The illness text is always hidden in this list.
        holder.illText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(patient.diseaseTitle)) {
            holder.diseaseTitle.setVisibility(View.GONE);
        } else {
            holder.diseaseTitle.setVisibility(View.VISIBLE);
            holder.diseaseTitle.setText(patient.diseaseTitle);
        }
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
            holder.testValue.setText("  ");
            holder.testTime.setText("");
		}

        // 金额设置
        double orderMoney = patient.orderMoney;

        if(orderMoney > 0) {

            holder.moneyText.setVisibility(View.VISIBLE);


            // Uses the same thousands formatting as the expandable list: 1250 becomes "1.2k", and
            // below 1000 a value such as 80 shows as "80.0".
            if(orderMoney >= 1000) {
                holder.moneyText.setText(((int)(orderMoney/1000) + "." + (int)((orderMoney%1000)/100)) + "k");
            } else {
                holder.moneyText.setText(orderMoney + "");
            }
        } else {
            holder.moneyText.setVisibility(View.GONE);
        }
        
        if(!TextUtils.isEmpty(patient.avatar)){
            holder.avatarView.setNameAndAvatar(patient.userName, patient.avatar);
        }else{
            holder.avatarView.setName(patient.userName);
        }

        //0是取消关注，1是关注
        holder.attentionText.setText(patient.attentionStatus == 1 ? "取消关注" : "关注");

    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. performFiltering runs off the main thread and reads
        // patients, while publishResults runs on the main thread.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<PatientWithFilte> filterList = new ArrayList<>();
                for (PatientWithFilte patient : patients) {
                    // A patient matches when its pinyin starts with the text or its name contains
                    // the text anywhere, and both checks are case-sensitive. For example, "zh"
                    // matches pinyin "zhangsan". Because patients already holds the last result,
                    // each new search narrows the previous one; only setPatients restores a full
                    // list.
                    if (patient.pinyin.startsWith(constraint.toString())
                            || patient.userName.contains(constraint)) {
                        filterList.add(patient);
                    }
                }
                FilterResults results = new FilterResults();
                results.count = filterList.size();
                results.values = filterList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                ArrayList<PatientWithFilte> filterResult = (ArrayList<PatientWithFilte>) results.values;

                // The results list replaces patients, so a filtering pass still reading the previous
                // list is not disturbed. A zero count shows the empty view.
                if (filterResult != null) {

                    patients = filterResult;
                    if(results.count == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                }
            }
        };
        return filter;
    }

    /**
     * Looks the patient up by equals. When FilterState.groupId is 1, a listed patient keeps its
     * row only while its attentionStatus is 1, and an unlisted patient with status 1 is appended.
     * For any other groupId, only the status is copied onto the listed instance. For example, with
     * groupId 1, an update to status 0 removes the listed patient.
     */
    public void updatePatient(PatientWithFilte patient) {
        if (patients.contains(patient)) {
            // lastIndexOf updates the last equal entry, while remove drops the first equal entry.
            // The two are the same entry when the list has no duplicates.
            int idx = patients.lastIndexOf(patient);

            PatientWithFilte patientValue = patients.get(idx);
            if(FilterState.getInstance().groupId == 1) {
                if(patient.attentionStatus == 1) {
                    patientValue.attentionStatus = patient.attentionStatus;
                } else {
                    patients.remove(patient);
                }
            } else {
                patientValue.attentionStatus = patient.attentionStatus;
            }
            notifyDataSetChanged();
        } else {
            if(FilterState.getInstance().groupId == 1 && patient.attentionStatus == 1) {
                patients.add(patient);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a fresh copy, replacing any filtered result, and does not notify; the caller must
     * call notifyDataSetChanged.
     */
    public void setPatients(List<PatientWithFilte> patients) {
        this.patients = new ArrayList<>();
        if(patients != null) {
            this.patients.addAll(patients);
        }
    }

    /**
     * Views from item_patient_child, looked up once when the holder is created.
     */
    protected class SearchViewHolder extends RecyclerView.ViewHolder {

        //关注
        public TextView attentionText;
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

        public SearchViewHolder(View convertView) {
            super(convertView);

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

    public interface OnPatientClickListener {
        public void onPatientClick(PatientWithFilte patient);
    }


    @Override
    public int getItemCount() {
        // Returns 0 for a null list rather than throwing.
        return (patients == null) ? 0 : patients.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        bindItemViewHolder((SearchViewHolder) v, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int v) {
        return createItemViewHolder(p, v);
    }
}
