/*
 * Provides the two kinds of row an indexable list asks for: index title rows that show one index
 * string, and patient rows. A patient row shows name, sex and age, disease title, latest test
 * value and time, order money and avatar. One inflater, built from the context in the constructor,
 * inflates both layouts. The holders keep their views in fields so that binding does no lookups,
 * and a subclass can reach the checkbox.
 */
package com.lorletor.doctor.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.AvatarView;
import com.lorletor.doctor.widget.indexableLayout.IndexableAdapter;

public class PatientIndexAdapter2 extends IndexableAdapter<PatientWithFilte> {
    private LayoutInflater inflater;
    private Context context;

    public PatientIndexAdapter2(Context context) {
        this.context = context;
        // The inflater is built once here and reused for every title row and patient row created
        // afterwards.
        inflater = LayoutInflater.from(context);
    }

    /**
     * 创建索引title的holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_index, parent, false);
        return new IndexViewHolder(view);
    }

    /**
     * 适配 索引title
     */
    @Override
    public void bindIndexTitle(RecyclerView.ViewHolder holder, String indexTitle) {
        IndexViewHolder indexViewHolder = (IndexViewHolder) holder;
        indexViewHolder.indexView.setText(indexTitle);
    }

    /**
     * 创建子holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_patient_child, parent, false);
        return new ChildViewHolder(view);
    }

    /**
     * 适配子布局数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, PatientWithFilte entity) {
        final ChildViewHolder childViewHolder = (ChildViewHolder) holder;

        childViewHolder.nameView.setText(entity.userName);
        childViewHolder.sexView.setText(entity.sex+" "+entity.age+"岁");
        // The disease view is hidden when the title is null or empty. It is set to visible in the
        // other branch because a recycled row may have been hidden.
        if (TextUtils.isEmpty(entity.diseaseTitle)) {
            childViewHolder.diseaseView.setVisibility(View.GONE);
        }else {
            childViewHolder.diseaseView.setVisibility(View.VISIBLE);
            childViewHolder.diseaseView.setText(entity.diseaseTitle);
        }

        // Test data may be absent. Every path writes both the data view and the time view, so a
        // recycled row never shows another patient's test value or time.
        if(entity.userTestDatas != null){
            if(!TextUtils.isEmpty(entity.userTestDatas.testValue)) {
                childViewHolder.dataView.setText(entity.userTestDatas.testValue);

            }else {
                childViewHolder.dataView.setText("  ");
            }

            // The raw test time is shown only after DateUtils2.formatRelativeDateTime has
            // formatted it. A missing time clears the view.
            if(!TextUtils.isEmpty(entity.userTestDatas.testTime)){
                String date = DateUtils2.formatRelativeDateTime(entity.userTestDatas.testTime);
                childViewHolder.timeView.setText(date);
            }else {
                childViewHolder.timeView.setText("");
            }

        }else {
            childViewHolder.dataView.setText("  ");
            childViewHolder.timeView.setText("");
        }

        // Amounts of 1000 or more are shown in thousands with one truncated decimal. For 2560:
        // 2560/1000 gives 2, (2560%1000)/100 = 5.6 gives 5, so the text is "2.5k". Smaller
        // positive amounts use the double's own text, so 250 shows "250.0". Zero or below hides
        // the view.
        double orderMoney = entity.orderMoney;
        if(orderMoney > 0){
            childViewHolder.moneyView.setVisibility(View.VISIBLE);
            if (orderMoney >= 1000) {
                childViewHolder.moneyView.setText((int)(orderMoney/1000)+"."+(int)((orderMoney%1000)/100) + "k");
            }else {
                childViewHolder.moneyView.setText(orderMoney+"");
            }
        }else {
            childViewHolder.moneyView.setVisibility(View.GONE);
        }
        // With an avatar string the view gets both name and avatar. Without one it gets only the
        // name.
        if(!TextUtils.isEmpty(entity.avatar)) {
            childViewHolder.avatar.setNameAndAvatar(entity.userName,entity.avatar);
        }else {
            childViewHolder.avatar.setName(entity.userName);
        }
    }

    /**
     * 索引title
     */
    public class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView indexView;

        public IndexViewHolder(View itemView) {
            super(itemView);
            // The title holder keeps only the text view that bindIndexTitle writes into.
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }

    /**
     * 索引子布局
     */
    public class ChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are public so subclasses such as CheckablePatientAdapter2 can reach the
         * checkbox through a cast holder.
         */
        public AvatarView avatar;
        public TextView nameView;
        public TextView sexView;
        public TextView dataView;
        public TextView timeView;
        public TextView diseaseView;
        public CheckBox checkBox;
        public TextView moneyView;

        public ChildViewHolder(View itemView) {
            super(itemView);

            avatar = (AvatarView) itemView.findViewById(R.id.iv_patient_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_patient);
            sexView = (TextView) itemView.findViewById(R.id.tv_patient_sex);
            dataView = (TextView) itemView.findViewById(R.id.tv_patient_data);
            timeView = (TextView) itemView.findViewById(R.id.tv_patient_time);
            diseaseView = (TextView) itemView.findViewById(R.id.tv_patient_entity);
            // This adapter looks up the checkbox but never changes its visibility. Showing it is
            // left to the layout or a subclass.
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }
}
