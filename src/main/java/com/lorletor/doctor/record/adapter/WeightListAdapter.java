/*
 * Feeds a flat list of weight readings to a list view, one freshly inflated row per reading
 * showing its date, weight and BMI, with both numbers turned red for alert grade "3".
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.WeightBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 展示体重值的列表的Adapter
 *
 */
public class WeightListAdapter extends BaseAdapter {

    /**
     * The adapter keeps its own list; the constructor and replaceWeights copy entries into it, so
     * later changes to a caller's list show only after replaceWeights.
     */
    private List<WeightBean> weights=new ArrayList<>();
    private Context context;

    public WeightListAdapter(Context context,List<WeightBean> weights) {
        this.context=context;
        this.weights.addAll(weights);
    }

    public void replaceWeights(List<WeightBean> weights){
        this.weights.clear();
        this.weights.addAll(weights);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return weights.size();
    }

    @Override
    public Object getItem(int position) {
        return weights.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= LayoutInflater.from(context).inflate(R.layout.weight_list_item,null);
        WeightBean weight=weights.get(position);
        // Only the text before the first space is shown, so a yyyy-MM-dd HH:mm:ss time shows just
        // its date; a time with no space is shown whole, and testTime must be non-null.
        if(weight.testTime.contains(" ")){
            String [] temp=weight.testTime.split(" ");
            ((TextView)view.findViewById(R.id.tv_time)).setText(temp[0]);
        }else{
            ((TextView)view.findViewById(R.id.tv_time)).setText(weight.testTime);
        }
        ((TextView)view.findViewById(R.id.tv_weight_value)).setText(""+weight.userWeight);
        ((TextView)view.findViewById(R.id.tv_bmi_value)).setText(""+weight.userBmi);
        // alertGrade "3" colors both weight and BMI red; a null or any other grade sets both to
        // gray_3.
        if(weight.alertGrade!=null&&weight.alertGrade.equals("3")){
            ((TextView)view.findViewById(R.id.tv_weight_value)).setTextColor(context.getResources().getColor(R.color.red));
            ((TextView)view.findViewById(R.id.tv_bmi_value)).setTextColor(context.getResources().getColor(R.color.red));
        }else{
            ((TextView)view.findViewById(R.id.tv_weight_value)).setTextColor(context.getResources().getColor(R.color.gray_3));
            ((TextView)view.findViewById(R.id.tv_bmi_value)).setTextColor(context.getResources().getColor(R.color.gray_3));
        }
        return view;
    }
}
