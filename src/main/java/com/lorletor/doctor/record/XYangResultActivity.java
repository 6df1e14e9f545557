/*
 * Shows one blood-oxygen test result, fetched by the "testId" extra. loadResult requests the
 * detail, parseResult fills an XYangBean from the reply, and bindResult writes the oxygen, pulse,
 * PI and alert text. bindResult then shifts the value marker across the progress image according
 * to the integer oxygen value. Once parseResult has run, the header's right button opens the
 * patient's history.
 */
package com.lorletor.doctor.record;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.record.bean.XYangBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @函数名 类名 XYangResultActivity.java
 * @用途 血氧结果界面
 */
public class XYangResultActivity extends BaseActivity {

	@ViewId(R.id.iv_progress) private ImageView iv_progress; // 进度条
	@ViewId(R.id.ll_value) private LinearLayout ll_value; // 血氧值显示栏
	@ViewId(R.id.tv_value) private TextView tv_value; // 血氧值显示
	@ViewId(R.id.tv_mb_value) private TextView tv_mb_value; // 脉搏值显示
	@ViewId(R.id.tv_result) private TextView tv_result; // 结果显示
	@ViewId(R.id.tv_xyang_value) private TextView tv_xyang_value; // Pi值
	
	private Context context; // 上下文环境
	private String testId; // 测量Id
	private XYangBean yangBean; // 血氧组件

	/**
	 * 绑定结果
	 */
	private void bindResult() {
		// The oxygen value is shown as its raw string followed by "%". For example, "97" shows as
		// "97%".
		tv_value.setText(yangBean.bloodOxygenVal + "%");
		tv_mb_value.setText(yangBean.pulseRate);
		// optString gives "" for a missing PI, so an absent value shows as "---".
		if(yangBean.piVal != null && !yangBean.piVal.equals("")){
			tv_xyang_value.setText(yangBean.piVal);
		}else{
			tv_xyang_value.setText("---");
		}
		tv_result.setText(yangBean.testResult);
		
		// 更新位置
		updateValuePosition(yangBean.bloodOxygenVal_int);
	}

	/**
	 * 更新位置
	 */
	private void updateValuePosition(int value) {
		// 屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		int progressWidth = measureWidth(iv_progress); // 进度条宽度
		int valueWidth = measureWidth(ll_value); // 数值块宽度
		
		int x = 0;
		// The progress image is split into bands, with the marker centred at 1/6, 3/6 or 5/6 of
		// its width. For example, with a 1080 screen, a 900 image, a 120 marker and a value of 95:
		// 450 + 90 - 60 = 480. Values below 0 go to the left edge, values above 300 go flush
		// right, and a missing value parsed as 0 falls into the first band.
		if(value < 0){ // 小于0
			x = 0;
		}else if(value <= 90){ // 小于等于90
			x = (progressWidth * 1) / 6 + (screenWidth - progressWidth) / 2 - valueWidth / 2;
		}else if(value <= 100){ // 小于等于100
			x = (progressWidth * 3) / 6 + (screenWidth - progressWidth) / 2 - valueWidth / 2;
		}else if(value <= 300){ // 小于等于300
			x = (progressWidth * 5) / 6 + (screenWidth - progressWidth) / 2 - valueWidth / 2;
		}else{ // 其他
			x = screenWidth - valueWidth;
		}
		
		// New LinearLayout params replace the marker's previous ones, keeping only the computed
		// left margin.
		LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);    
	    params.setMargins(x, 0, 0, 0);
	    
	    ll_value.setLayoutParams(params);
	}
	
	/**
	 * This measures with UNSPECIFIED specs, so it returns the view's natural width even before a
	 * layout pass has sized it.
	 */
	private int measureWidth(View view) {
		int width = 0;
		int height = 0;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((View.MeasureSpec.UNSPECIFIED), 0);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((View.MeasureSpec.UNSPECIFIED), 0);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		height = view.getMeasuredHeight();
		width = view.getMeasuredWidth();
		return width;
	}
	
	/**
	 * 解析血氧测量结果
	 * @param result
	 * @function parseResult
	 */
	protected void parseResult(String result) {
		yangBean = new XYangBean();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject obj = jsonObject.optJSONObject("dataDets");
			// A missing dataDets becomes an empty object, so each value string becomes "" and the
			// integer oxygen value becomes 0.
			if (obj == null) {
				obj = new JSONObject();
			}
			yangBean.bloodOxygenVal = obj.optString("OXY_SUB"); // 血氧值
			yangBean.bloodOxygenVal_int = obj.optInt("OXY_SUB"); // 血氧值整形
			yangBean.pulseRate = obj.optString("PULSE_RATE"); // 脉搏率
			yangBean.piVal = obj.optString("PI_VAL"); // Pi值
			yangBean.testId = jsonObject.optString("testDataId"); // 测量组件ID
			yangBean.testTime = jsonObject.optString("testTime"); // 测量时间
			yangBean.testResult = jsonObject.optString("userAlertResult");
			yangBean.userId = jsonObject.optString("userId"); // 用户ID
			
			// 绑定结果
			bindResult();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 血氧记录
	 */
	private void loadResult() {
		ApiRequests.getTestDataDetail(new LoadingCallback(context) {
			@Override
			public void onError(String url, String param) {
			}
			
			@Override
			public void onResult(String result, String url, String param) {
				// The bean and the bound views come only from this reply; onError leaves the
				// screen empty.
				parseResult(result);
			}
		}, testId);
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_xyang_result;
	}

	@Override
	protected void initView() {
		// Must be set before loadResult, whose LoadingCallback receives it.
		context = this;
		testId = getIntent().getStringExtra("testId");
		headBar.setTitle("血氧");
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

	@Override
	protected void onHeadRightClick() {
		if (yangBean == null) {
			return;
		}
		// The patient's userId comes from the parsed result, and 7 is passed as the record kind
		// for the history screen.
		Navigator.startRecordHistory(currentActivity, yangBean.userId, 7);
	}

	@Override
	public void onClick(View v) {
		
	}
}
