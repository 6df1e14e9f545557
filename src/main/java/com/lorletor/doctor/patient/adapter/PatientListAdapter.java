/*
 * A RecyclerView adapter over its own copy of a patient list. It draws each patient row, opens a
 * patient chat on tap when the user's permission allows, and filters by name or pinyin or by
 * payment type. The patients list is both what is shown and what every filter reads, and each
 * filter result replaces it. So successive filters narrow the results, and only setItems brings
 * back a wider list. Filter runs performFiltering on a worker thread and publishResults on the UI
 * thread, so reads and writes of the list lock on the list object.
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

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class PatientListAdapter extends RecyclerView.Adapter implements Filterable{
    protected Context context;
    /**
     * The adapter owns this list. The constructor and setItems copy elements into it, so later
     * changes to the caller's list do not reach the adapter.
     */
    protected List<PatientWithFilte> patients = new ArrayList<>();
    protected TextView emptyView;
    protected UserInfo userInfo;

    public PatientListAdapter(Context context, List<PatientWithFilte> patientWithFilteList, TextView emptyView, UserInfo userInfo) {
        this.context = context;
        this.patients.clear();
        this.patients.addAll(patientWithFilteList);

        this.emptyView = emptyView;
        this.userInfo = userInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creation is routed through createPatientViewHolder so a subclass can replace the click
        // behaviour by overriding that one method.
        return createPatientViewHolder(parent, viewType);
    }

    public PatientViewHolder createPatientViewHolder(ViewGroup parent, int viewType) {
        PatientViewHolder holder = new PatientViewHolder(LayoutInflater.from(context).inflate(R.layout.item_patient_child,parent,false));

        // The listener is attached once per holder. It reads the position when the row is tapped,
        // because the holder's position changes as filters replace the list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A tap on a row with no position (-1) makes patients.get throw. That failure, and
                // any failure in the permission check, ends in the data error toast.
                try {
                    PatientWithFilte patient = patients.get(position);

                    // The chat opens only when the user's permission lookup for these three keys
                    // returns true. Otherwise a no-permission toast is shown.
                    if(userInfo.userPermission.getValueByName("HZDA","FF","VIEW")){
                        if (patient != null) {
                            Navigator.startPatientChat(context,""+patient.userId,null);
                        }
                    }else {
                        ToastUtil.show(context.getString(R.string.no_user_permission));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(context.getString(R.string.data_err));
                }
            }
        });

        return holder;
    }

    /**
     * 适配子布局数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from
        // createPatientViewHolder.
        bindViewHolder((PatientViewHolder) holder,position);
    }

    /**
     * Fills a row with the same rules as PatientIndexAdapter2.onBindViewHolder. Hidden views are
     * made visible again and empty fields are cleared, so recycled rows carry nothing over.
     */
    public void bindViewHolder(final PatientViewHolder holder, final int position) {
        final PatientWithFilte entity = patients.get(position);

        holder.nameView.setText(entity.userName);
        holder.sexView.setText(entity.sex+" "+entity.age+"岁");
        if (TextUtils.isEmpty(entity.diseaseTitle)) {
            holder.diseaseView.setVisibility(View.GONE);
        }else {
            holder.diseaseView.setVisibility(View.VISIBLE);
            holder.diseaseView.setText(entity.diseaseTitle);
        }

        if(entity.userTestDatas != null){
            if(!TextUtils.isEmpty(entity.userTestDatas.testValue)) {
                holder.dataView.setText(entity.userTestDatas.testValue);

            }else {
                holder.dataView.setText("  ");
            }

            if(!TextUtils.isEmpty(entity.userTestDatas.testTime)){
                String date = DateUtils2.formatRelativeDateTime(entity.userTestDatas.testTime);
                holder.timeView.setText(date);
            }else {
                holder.timeView.setText("");
            }

        }else {
            holder.dataView.setText("  ");
            holder.timeView.setText("");
        }

        double orderMoney = entity.orderMoney;
        if(orderMoney > 0){
            holder.moneyView.setVisibility(View.VISIBLE);
            // For example, 1250 becomes "1" + "." + "2" + "k", giving "1.2k". The decimal is
            // truncated, not rounded.
            if (orderMoney >= 1000) {
                holder.moneyView.setText((int)(orderMoney/1000)+"."+(int)((orderMoney%1000)/100) + "k");
            }else {
                holder.moneyView.setText(orderMoney+"");
            }
        }else {
            holder.moneyView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(entity.avatar)) {
            holder.avatar.setNameAndAvatar(entity.userName,entity.avatar);
        }else {
            holder.avatar.setName(entity.userName);
        }
    }

    public void setItems(List<PatientWithFilte> patients){
        // Locks on the same list object the filters lock on, so replacing the list cannot
        // interleave with a filter pass iterating it. No refresh is requested here, so the caller
        // must notify the adapter.
        synchronized (this.patients) {
            this.patients.clear();
            this.patients.addAll(patients);
        }
    }

    @Override
    public int getItemCount() {
        return patients == null? 0 : patients.size();
    }

    protected class PatientViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatar;
        public TextView nameView;
        public TextView sexView;
        public TextView dataView;
        public TextView timeView;
        public TextView diseaseView;
        public CheckBox checkBox;
        public TextView moneyView;

        public PatientViewHolder(View itemView) {
            super(itemView);

            avatar = (AvatarView) itemView.findViewById(R.id.iv_patient_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_patient);
            sexView = (TextView) itemView.findViewById(R.id.tv_patient_sex);
            dataView = (TextView) itemView.findViewById(R.id.tv_patient_data);
            timeView = (TextView) itemView.findViewById(R.id.tv_patient_time);
            diseaseView = (TextView) itemView.findViewById(R.id.tv_patient_entity);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        }

    }

    /**
     * Keeps patients whose paymentType, turned into text, equals the constraint exactly. For
     * example, paymentType 2 matches "2" but not "02". A null constraint matches nobody.
     */
    protected Filter createPaymentFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<PatientWithFilte> newList = new ArrayList<PatientWithFilte>();
                // The pass runs off the UI thread and holds the list lock while iterating, so
                // setItems or a publish cannot change the list mid-loop.
                synchronized (patients) {
                    for (PatientWithFilte pt : patients) {

                        if (TextUtils.equals("" + pt.paymentType, constraint)) {
                            newList.add(pt);
                        }
                    }
                }

                FilterResults fr = new FilterResults();
                fr.count = newList.size();
                fr.values = newList;
                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults fr) {
                // The result replaces the shown list itself, so a later filter searches only these
                // patients.
                ArrayList<PatientWithFilte> newList = (ArrayList<PatientWithFilte>) fr.values;

                synchronized (patients) {
                    patients.clear();
                    patients.addAll(newList);
                }

                // The empty view is shown exactly when the filter kept no patients, and hidden
                // otherwise.
                if (fr.count == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                notifyDataSetChanged();
            }
        };
    }

    protected Filter createNameFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<PatientWithFilte> newList = new ArrayList<PatientWithFilte>();
                synchronized (patients) {
                    for (PatientWithFilte pt : patients) {

                        // Matches when the pinyin starts with the constraint or the name contains
                        // it, both case-sensitive. For example, "zh" matches pinyin "zhangsan". An
                        // empty constraint matches every patient whose pinyin is present.
                        if (pt.pinyin.startsWith(constraint.toString()) || pt.userName.contains(constraint)) {
                            newList.add(pt);
                        }
                    }
                }

                FilterResults fr = new FilterResults();
                fr.count = newList.size();
                fr.values = newList;
                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults fr) {
                ArrayList<PatientWithFilte> newList = (ArrayList<PatientWithFilte>) fr.values;

                synchronized (patients) {
                    patients.clear();
                    patients.addAll(newList);
                }

                if (fr.count == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Filter getFilter() {
        // A new name filter is built on each call. Its results still replace the shared list.
        return createNameFilter();
    }
}
