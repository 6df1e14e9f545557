/*
 * Lists Drug search results, each row showing brand, name and pack specification next to an add
 * button. createView inflates item_drug and keeps a DrugViewHolder in the tag, and bindView fills
 * the row from that holder and wires the button. Pressing add closes the hosting screen and
 * returns the chosen Drug as its result.
 */
package com.lorletor.doctor.workbench.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.workbench.bean.Drug;

import java.util.List;

/**
 * 药物搜索商品列表Adapter
 */
public class DrugAdapter extends BaseViewAdapter<Drug> {

    public DrugAdapter(List<Drug> mData, Context context) {
        super(mData, context);
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        View itemView = View.inflate(context, R.layout.item_drug, null);
        DrugViewHolder holder = new DrugViewHolder();
        holder.addButton = (TextView) itemView.findViewById(R.id.tv_drugAdd);
        holder.brand = (TextView) itemView.findViewById(R.id.tv_drugBrand);
        holder.name = (TextView) itemView.findViewById(R.id.tv_drugName);
        holder.standard = (TextView) itemView.findViewById(R.id.tv_drugStandard);
        itemView.setTag(holder);
        return itemView;
    }

    @Override
    protected void bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            DrugViewHolder holder = (DrugViewHolder) convertView.getTag();
            if (holder != null) {
                // Declared final so the click listener below captures the drug bound at this
                // moment.
                final Drug drug = getItem(position);

                holder.brand.setText(drug.drugBrand);
                holder.name.setText(drug.drugName);
                holder.standard.setText(drug.drugBagSpec);

                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result intent carries the Drug under the extra key drug, so the
                        // starting screen must read it under that key.
                        Intent intent = new Intent();
                        intent.putExtra("drug", drug);
                        // Only a FragmentActivity context is given the RESULT_OK result and
                        // finished; with any other context the click does nothing.
                        if (context instanceof FragmentActivity) {
                            FragmentActivity fActivity = (FragmentActivity) context;
                            fActivity.setResult(Activity.RESULT_OK, intent);
                            fActivity.finish();
                        }
                    }
                });

            }
        }
    }

    class DrugViewHolder {
        public TextView name;
        public TextView brand;
        public TextView standard;
        public TextView addButton;
    }
}
