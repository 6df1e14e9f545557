/*
 * Renders a list of strings as rows with a name and a check icon, marking each row whose text
 * matches the selected value. Callers set that value with setSelectedValue, which only stores it;
 * the marks change when the list next redraws its rows.
 */
package com.lorletor.doctor.synergy.task.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.base.BaseListAdapter;

/**
 *  提醒单选Adapter 
 */
public class SingleChoiceAdapter extends BaseListAdapter<String> {
	
	/**
	 * Compared against each item in getView; setting null leaves every row unchecked, because
	 * equalsIgnoreCase returns false for null.
	 */
	private String selectedValue="";

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		ChoiceViewHolder choiceViewHolder;
		
        // A recycled row without a holder tag is re-inflated like a missing one, so the cast in
        // the else branch only sees tagged rows.
        if (view == null||view.getTag()==null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_remind, null);
            choiceViewHolder = new ChoiceViewHolder(view);
            view.setTag(choiceViewHolder);
        }else{
        	choiceViewHolder = (ChoiceViewHolder) view.getTag();
        }
        
        choiceViewHolder.nameView.setText(items.get(i));
        
        // Case is ignored, so with selectedValue "abc" both an "ABC" row and an "abc" row get the
        // checked icon.
        if(items.get(i).equalsIgnoreCase(selectedValue)){
        	choiceViewHolder.checkView.setImageResource(R.drawable.icon_checked_bule);
        }else{
        	choiceViewHolder.checkView.setImageResource(R.drawable.icon_unchecked);
        }
        
        return view;
	}
	
	public class ChoiceViewHolder extends ViewHolder {

		public TextView nameView;
		public ImageView checkView;

		public ChoiceViewHolder(View view) {
			super(view);
			nameView = (TextView) findViewById(R.id.ListViewRemind_tvName);
			checkView = (ImageView) findViewById(R.id.ListViewRemind_ivCheck);
		}
	}

}
