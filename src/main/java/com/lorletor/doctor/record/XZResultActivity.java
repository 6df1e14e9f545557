/*
 * Shows one blood-lipid test record, fetched by the "testId" extra. loadResult requests the
 * record, parseResult copies the top-level ids and time and the dataDets values into an XZBean,
 * and bindResult writes each value with its symbol prefix and unit. The header's right button
 * opens the patient's history once parseResult has created the bean.
 */
package com.lorletor.doctor.record;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.record.bean.XZBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测血脂界面
 *
 */
public class XZResultActivity extends BaseActivity {

	@ViewId(R.id.tv_tg) private TextView tv_tg; // 甘油三脂
	@ViewId(R.id.tv_tc) private TextView tv_tc; // 血清总胆固醇
	@ViewId(R.id.tv_hdl_c) private TextView tv_hdl_c; // 高密度
	@ViewId(R.id.tv_ldl_c) private TextView tv_ldl_c; // 低密度
	@ViewId(R.id.tv_tc_hdl_c) private TextView tv_tc_hdl_c; // 胆固醇/高密度
	@ViewId(R.id.tv_test_date) private TextView tv_test_date; // 测量日期
	
	@ViewId(R.id.iv_tg_hint) private ImageView iv_tg_hint; // 甘油三脂
	@ViewId(R.id.iv_tc_hint) private ImageView iv_tc_hint; // 血清总胆固醇
	@ViewId(R.id.iv_hdl_c_hint) private ImageView iv_hdl_c_hint; // 高密度
	@ViewId(R.id.iv_ldl_c_hint) private ImageView iv_ldl_c_hint; // 低密度
	@ViewId(R.id.iv_tc_hdl_c_hint) private ImageView iv_tc_hdl_c_hint; // 胆固醇/高密度

	private Context context; // 上下文环境
	private String testId; // 测量ID
	
	private XZBean lipidBean; // 血脂组件
	
	/**
	 * 结果绑定
	 */
	private void bindResult() {
		tv_test_date.setText(lipidBean.testTime);
		// Each line is the symbol, then the value, then the unit. For example, a symbol of "<" and
		// a value of "1.7" show as "<1.7 mmol/L".
		tv_tg.setText(lipidBean.tgSymbol + lipidBean.tg + " mmol/L");
		tv_tc.setText(lipidBean.tcSymbol + lipidBean.tc + " mmol/L");
		tv_hdl_c.setText(lipidBean.hdlCSymbol + lipidBean.hdlC + " mmol/L");
		tv_ldl_c.setText(lipidBean.ldlCSymbol + lipidBean.ldlC + " mmol/L");
		// The ratio is shown as sent, with no symbol or unit.
		tv_tc_hdl_c.setText(lipidBean.tcDivisionHdlC);
	}

	/**
	 * 血脂记录
	 */
	private void loadResult() {
		ApiRequests.getTestDataRecord(new LoadingCallback(context) {
			
			@Override
			public void onError(String url, String param) {
			}
			
			@Override
			public void onResult(String result, String url, String param) {
				parseResult(result);
			}
		}, testId);
	}

	/**
	 * 解析结果
	 * @param result
	 */
	protected void parseResult(String result) {
		lipidBean = new XZBean();
		try {
			// If the reply is not a JSON object, the error is only logged, and lipidBean is left
			// as an empty bean with no views bound.
			JSONObject jsonObject = new JSONObject(result);
			JSONObject obj = jsonObject.optJSONObject("dataDets");
			lipidBean.testId = jsonObject.optString("testDataId"); // 测量ID
			lipidBean.testTime = jsonObject.optString("testTime");
			lipidBean.userId = jsonObject.optString("userId");
			
			// Without dataDets, the value and symbol fields keep whatever XZBean initializes them
			// to, but bindResult still runs and shows the test time.
			if (obj != null) {
				lipidBean.hdlC = obj.optString("HDL_C"); // 数值
				lipidBean.hdlCSymbol = obj.optString("HDL_C_SYM"); // 符号
				lipidBean.ldlC = obj.optString("LDL_C");
				lipidBean.ldlCSymbol = obj.optString("LDL_C_SYM");
				lipidBean.tc = obj.optString("TC");
				lipidBean.tcSymbol = obj.optString("TC_SYM");
				lipidBean.tg = obj.optString("TG");
				lipidBean.tgSymbol = obj.optString("TG_SYM");
				lipidBean.tcDivisionHdlC = obj.optString("TC_DIVISION_HDL_C");
			}
			// 绑定结果
			bindResult();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_xz_result;
	}

	@Override
	protected void initView() {
		// Must be set before loadResult, whose LoadingCallback receives it.
		context = this;
		testId = getIntent().getStringExtra("testId");
		headBar.setTitle("血脂");
		headBar.setRightTextView("历史数据");
		loadResult();
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {
		
	}

	/**
	 * 跳转历史数据
	 */
	@Override
	protected void onHeadRightClick() {
		if (lipidBean == null) {
			return;
		}
		// The userId from the parsed record is used, and 4 is passed as the record kind for the
		// history screen.
		Navigator.startRecordHistory(currentActivity, lipidBean.userId, 4);
	}

	@Override
	public void onClick(View v) {
		
	}

}
