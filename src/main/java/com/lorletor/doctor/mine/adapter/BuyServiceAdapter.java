/*
 * Fills list rows that describe purchased services. createView inflates the row layout and keeps
 * its four text views in a ViewHolder stored as the view tag. bindView reads that holder back and
 * writes one BuyService's product name, buyer, order date and, for items that are not physical,
 * its term.
 */
package com.lorletor.doctor.mine.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.mine.model.BuyService;

import java.util.List;

public class BuyServiceAdapter extends BaseViewAdapter<BuyService> {

	public BuyServiceAdapter(List<BuyService> list, Activity activity) {
		super(list, activity);
	}

	@Override
	protected View createView(int position, ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_buyservice, null);
		ViewHolder holder = new ViewHolder();
		holder.nameText = (TextView) view.findViewById(R.id.tv_service_name);
		holder.deadlineText = (TextView) view.findViewById(R.id.tv_deadline);
		holder.buyerText = (TextView) view.findViewById(R.id.tv_buyUserName);
		holder.orderTimeText = (TextView) view.findViewById(R.id.tv_orderTime);
		// bindView casts this tag back to a ViewHolder, so every view it binds must come from
		// createView.
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(int position, View view, ViewGroup parent) {
		ViewHolder holder = (ViewHolder) view.getTag();
		final BuyService item = getItem(position);
		holder.nameText.setText(""+item.PRODUCT_NAME);
		holder.buyerText.setText(item.USER_NAME+"（"+item.SEX+"|"+item.AGE+"岁）");
		holder.orderTimeText.setText(DateUtils2.datePart(item.ORDER_TIME));
		
		// Visibility is set in both branches, so the result never depends on the state the view
		// had before this bind.
		if(item.physicalFlag) {
			holder.deadlineText.setVisibility(View.GONE);
		} else { 
			holder.deadlineText.setVisibility(View.VISIBLE);
			holder.deadlineText.setText("期限："+item.BILL_WAY_NUM+item.BILL_WAY_NAME);
		}
	}
	
	class ViewHolder {
        public TextView nameText;//服务名称
        public TextView deadlineText;//期限
        public TextView buyerText;//购买人
        public TextView orderTimeText;//下单时间
	}
}
