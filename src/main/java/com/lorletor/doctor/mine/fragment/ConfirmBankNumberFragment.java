/*
 * Shows a bank card for checking. The number from the arguments is split across four text fields,
 * and the bank name is shown with them.
 */
package com.lorletor.doctor.mine.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;

/**
 * 核对银行卡账号
 */
public class ConfirmBankNumberFragment extends BaseFragment{
	
	@ViewId(R.id.et_num1)
	private EditText etNum1;
	@ViewId(R.id.et_num2)
	private EditText etNum2;
	@ViewId(R.id.et_num3)
	private EditText etNum3;
	@ViewId(R.id.et_num4)
	private EditText etNum4;
	@ViewId(R.id.tv_bankName)
	private TextView tvBankName;
	
	private String bankNumber;
	private String bankName;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_confirm_bank_number;
	}

	@Override
	protected void initView() {
		Bundle args = getArguments();
		if(args != null){
			// Missing keys read as empty strings, so neither value is null here.
			bankName = args.getString("bankName","");
			bankNumber = args.getString("bankNumber","");
			
			// The number splits into three parts of length/4 characters and a last part holding
			// the rest, so 19 characters give 4, 4, 4 and 7. Fewer than 4 characters leave all
			// four fields empty.
			int length = bankNumber.length() / 4;
			if(length != 0){
				etNum1.setText(bankNumber.substring(0, length));
				etNum2.setText(bankNumber.substring(length, length*2));
				etNum3.setText(bankNumber.substring(length*2, length*3));
				etNum4.setText(bankNumber.substring(length*3));
			}
			tvBankName.setText(bankName);
		}
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

}
