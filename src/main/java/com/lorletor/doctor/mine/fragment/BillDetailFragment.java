/*
 * Shows a single bill. initView takes the BillItem stored under "BillItem" in the arguments and
 * prepares the image loader. initData needs that item and fills the amount, product, patient, date
 * and logo views from it. Without arguments every view keeps its layout defaults.
 */
package com.lorletor.doctor.mine.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.mine.model.BillItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 账单详情Fragment
 */
public class BillDetailFragment extends BaseFragment{
	
	@ViewId(R.id.tv_payall)
	private TextView tvPayAll;
	@ViewId(R.id.iv_icon)
	private ImageView ivIcon;
	@ViewId(R.id.tv_productName)
	private TextView tvProductName;
	@ViewId(R.id.tv_patientName)
	private TextView tvPatientName;
	@ViewId(R.id.tv_Date)
	private TextView tvDate;
	
	/**
	 * Stays null when no arguments were passed, and then initData skips all binding.
	 */
	private BillItem billItem;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_billdetail;
	}

	@Override
	protected void initView() {
		Bundle bundle = getArguments();
		if(bundle != null){
			billItem = (BillItem) bundle.getSerializable("BillItem");
		}
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageOptionsFactory.createOptions(R.drawable.icon_default_order_big);

	}

	@Override
	protected void initData() {
		if(billItem != null) {
			tvPayAll.setText("+" + billItem.DIVIDE_MONEY);
			// The product line joins the parent and child names with a slash, e.g.
			// "Checkup/Basic".
			tvProductName.setText(billItem.PRODUCT_PARENT_NAME + "/"+ billItem.PRODUCT_NAME);
			tvPatientName.setText(billItem.USER_NAME);
			tvDate.setText(DateUtils2.toChineseDateTime(billItem.DIVIDE_TIME));
			// With no logo URL the default drawable is set directly. Otherwise the URL is loaded
			// with options built around the same drawable.
			if(TextUtils.isEmpty(billItem.LOGO))
				ivIcon.setImageResource(R.drawable.icon_default_order_big);
			else
				imageLoader.displayImage(billItem.LOGO, ivIcon, displayOptions);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

}
