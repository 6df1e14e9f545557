/*
 * Collects a new bank card. On start it shows a notice popup that closes on tap, and the user
 * enters the card number into a field watched by SpacingTextWatcher, plus the account holder name.
 * Tapping the bank-name row is refused until a card number exists. Otherwise the bank list is
 * fetched through UserApi, reduced to its non-empty "bankName" values and offered in a centered
 * popup list, and the chosen entry fills the bank-name label. The getters read the fields for the
 * host, with the card number stripped of spaces.
 */
package com.lorletor.doctor.mine.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.mine.widget.SpacingTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;

public class AddCardFragment extends BaseFragment {

	@ViewId(R.id.et_bankNum)
	private EditText etBankNum;

	@ViewId(R.id.et_Name)
	private EditText etName;

	@ViewId(R.id.ll_bankName)
	private LinearLayout llBankName;

	@ViewId(R.id.tv_bankName)
	private TextView tvBankName;

	/**
	 * Holds the most recent bank picker. Each showBankPopup call replaces it, and the item and
	 * backdrop listeners dismiss whichever picker is current.
	 */
	private PopupWindow popupWindow;

	private int screenWidth;

	private int screenHeight;
	private ArrayList<HashMap<String, String>> bankList;

	@Override
	protected void initView() {
		showBankNotice();
		llBankName.setOnClickListener(this);
		// Screen size is read once here and used later to size the picker list.
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		etBankNum.addTextChangedListener(new SpacingTextWatcher("   ",
				etBankNum));

	}

	private void showBankPopup(final ArrayList<String> names) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_time,
				null);
		ListView listView = (ListView) view.findViewById(R.id.lv_pop_time);

		ArrayAdapter<String> timeItemAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_list_item_1,
				android.R.id.text1, names);
		listView.setAdapter(timeItemAdapter);

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The list takes half the screen height and four fifths of its width, so a 1080 by 1920
		// screen gives a list 864 wide and 960 tall.
		params.height = (screenHeight) / 2;
		params.width = (screenWidth) * 4 / 5;
		listView.setLayoutParams(params);

		// A focusable full-screen window with a transparent background, so the sized list sits
		// centered over a see-through backdrop.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Taps on the backdrop around the list close the picker.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				// position indexes the filtered names list, not bankList, because entries with
				// empty names were dropped while parsing.
				tvBankName.setText(names.get(position));
			}
		});

		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	private void chooseBank() {
		UserApi.getBankList(new LoadingCallback(context) {
			@Override
			public void onError(String errCode, String errMsg) {
				// Falls back to a fixed message when the server gives no error text.
				ToastUtil.show(TextUtils.isEmpty(errMsg) ? "获取银行列表失败" : errMsg);
			}

			@Override
			public void onResult(String response, String errCode, String errMsg) {
				// Any code other than "SUCCESS" is ignored without feedback to the user.
				if ("SUCCESS".equals(errCode)) {
					parseBankList(response);
				}
			}
		});
	}

	/**
	 * 显示弹出的说明窗口
	 */
	private void showBankNotice() {
		// The popup is built with rootView as its content, then switched to the inflated notice,
		// which closes on any tap.
		final PopupWindow popup = new PopupWindow(rootView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		popup.setOutsideTouchable(true);
		View view = View.inflate(context, R.layout.pop_banknotice, null);
		popup.setContentView(view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 解析银行列表
	 */
	private void parseBankList(String responseStr) {
		// A null parse result shows nothing, while an empty list still opens the picker with no
		// rows.
		bankList = JsonUtils.fromJson(responseStr,
				new TypeReference<ArrayList<HashMap<String, String>>>() {
				});
		if (bankList != null && bankList.size() >= 0) {
			ArrayList<String> bankNames = new ArrayList<String>();
			for (HashMap<String, String> bankMap : bankList) {
				String bankName = bankMap.get("bankName");
				// Entries with no "bankName" value, or an empty one, are skipped and never appear
				// in the picker.
				if (!TextUtils.isEmpty(bankName)) {
					bankNames.add(bankName);
				}
			}
			showBankPopup(bankNames);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_addbank;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bankName:
			// The bank list is only loaded once a card number has been typed, with spaces not
			// counting.
			if (TextUtils.isEmpty(getBankNumber())) {
				ToastUtil.show("请先填写银行卡号");
			} else {
				chooseBank();
			}
			break;

		}
	}

	public String getBankNumber() {
		String bankNumber = etBankNum.getText().toString();
		if (bankNumber == null) {
			return null;
		}
		// Removes every space, so "1234   5678" yields "12345678".
		return bankNumber.replace(" ", "");
	}

	public String getBankName() {
		return tvBankName.getText().toString().trim();
	}

	public String getAccountName() {
		return etName.getText().toString().trim();
	}
}
