/*
 * Shows one heart-rate measurement fetched by test id: the rate, a marker placed along a scale,
 * the test time and the symptom lines. Tapping tv_ecg_view opens EcgViewActivity with the
 * waveform. initView binds the views, and initData starts the request, whose result reaches
 * parseResult. parseResult stores the values in fields and calls showResult to fill the views. The
 * same fields are later packed as extras for the waveform screen, so they carry whatever the last
 * response contained.
 */
package com.lorletor.doctor.record;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.Navigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户详情页面的心率页面
 */
public class EcgResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView rateText; // 最新
	private TextView resultText; // 心率含义
	private TextView timeText; // 测量时间
	private LinearLayout markLayout; // 左右移动的标识该图标随着心率值位置移动
	private ImageView heartProgress; // 水平进度条的背景(暗色)
	private int rate; // 心率值
	private String testTime; // 测量时间
	private int rrInterval; // 心率的时间间隔
	private int qrsWidth; // 心率宽度
	private int frequency; // 频率
	private String[] symptoms; // 症状
	/**
	 * Samples from the first bitMapDatas entry; any sample that fails to parse is stored as 0.
	 */
	private short[] waveData; // 图表数据
	private TextView ecgViewText;
	private String testId;
	private String patientUserId;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_ecg_result;
	}

	@Override
	protected void initView() {
		testId = getIntent().getStringExtra("testId");
		headBar.setTitle("心率");
		headBar.setRightTextView("历史数据");
		markLayout = (LinearLayout) findViewById(R.id.ll_mark);
		heartProgress = (ImageView) findViewById(R.id.iv_heart_progress);
		rateText = (TextView) findViewById(R.id.tv_rate);
		resultText = (TextView) findViewById(R.id.tv_result);
		timeText = (TextView) findViewById(R.id.tv_time);

		ecgViewText = (TextView) findViewById(R.id.tv_ecg_view);
		ecgViewText.setOnClickListener(this);

	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {
		// The result arrives through the three-argument onError, whose first argument is parsed as
		// the JSON body; the two-argument overload does nothing.
		ApiRequests.getTestDataWithBuilder(new LoadingCallback(this) {

			@Override
			public void onError(String errorNo, String strMsg) {
			}

			@Override
			public void onError(String errorNo, String strMsg, String totalPage) {
				parseResult(errorNo);
			}
		}, testId);
	}

	@Override
	protected void onHeadRightClick() {//连接历史数据

		// patientUserId stays null until parseResult has run.
		Navigator.startRecordHistory(currentActivity, patientUserId, 11);

	}

	/**
	 * 测量view的宽高
	 *
	 * @return 宽度
	 */
	private int measureView(View view) {
		// UNSPECIFIED specs give the view's natural width, so the mark can be measured before it
		// has been laid out.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int viewHeight = view.getMeasuredHeight();
		return view.getMeasuredWidth();
	}

	private void moveMarker(int curVal) {
		// 并更新标尺的 显示背景 动态位置,往左或者往右移动
		// 左中右 对应的心率值 为 小于60、小于100、不超过200
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// getWidth is the laid-out width and stays 0 until the bar has gone through layout, unlike
		// the measured width used for the mark.
		int progressWidth = heartProgress.getWidth(); // 水平进度条 宽
		int valueWidth = measureView(markLayout); // 下方的标尺 宽
		// This proportional position survives only for rates above 200, because every lower rate
		// overwrites it below. With screenWidth 1080, progressWidth 800 and valueWidth 100, a rate
		// of 250 gives 140 + 1000 - 50 = 1090, past the bar's end.
		int leftMargin = (screenWidth - progressWidth) / 2 + curVal * progressWidth / 200 - valueWidth / 2;
		// Every rate below 60 puts the mark at 30/200 of the bar, including 0 when XL_OF_XD is
		// missing. On the same sizes, rate 72 falls in the middle band at 140 + 320 - 50 = 410.
		if (curVal < 60) {
			leftMargin = (screenWidth - progressWidth) / 2 + progressWidth * 30 / 200 - valueWidth / 2;
			markLayout.setBackgroundResource(R.drawable.icon_33);
		} else if (curVal < 100) {
			leftMargin = (screenWidth - progressWidth) / 2 + progressWidth * 80 / 200 - valueWidth / 2;
			markLayout.setBackgroundResource(R.drawable.icon_30);
		} else if (curVal <= 200) {
			leftMargin = (screenWidth - progressWidth) / 2 + progressWidth * 150 / 200 - valueWidth / 2;
			markLayout.setBackgroundResource(R.drawable.icon_34);
		}
		// Fresh params drop any previous margins and keep only the computed left margin.
		LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramss.setMargins(leftMargin, 0, 0, 0);
		markLayout.setLayoutParams(paramss);
	}

	private void showResult() {
		rateText.setText(rate + "");
		timeText.setText(testTime);
		moveMarker(rate);
		String string = "";
		// Each symptom is followed by a newline, so an empty symptom string still yields one blank
		// line.
		for (int i = 0; i < symptoms.length; i++) {
			string += symptoms[i] + "\n";
		}
		resultText.setText(string);
	}

	protected void parseResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			testTime = jsonObject.optString("testTime");
			patientUserId = jsonObject.optString("userId");
			JSONObject data = jsonObject.optJSONObject("dataDets");
			if (data == null) {
				data = new JSONObject();
			}
			// optInt yields 0 for a missing or non-numeric key, so each of these fields defaults
			// to 0.
			rate = data.optInt("XL_OF_XD");
			rrInterval = data.optInt("RR");
			qrsWidth = data.optInt("QRS");
			frequency = data.optInt("rate");
			JSONArray jsonArray = data.optJSONArray("bitMapDatas");
			// Without bitMapDatas, mData stays empty and split returns one empty string, so
			// waveData ends up as a single 0 sample.
			String mData = "";
			if (jsonArray != null && jsonArray.length() > 0) {
				mData = jsonArray.optString(0);
			}
			String[] samples = mData.split(",");
			waveData = new short[samples.length];
			for (int i = 0; i < waveData.length; i++) {

				try {
					// The cast keeps only the low 16 bits, so 40000 becomes -25536. A non-numeric
					// sample is caught and stored as 0, so "12,abc,7" yields 12, 0, 7.
					waveData[i] = (short) Integer.parseInt(samples[i]);

				} catch (Exception e) {
					waveData[i] = 0;
				}
			}

			// The pipe is escaped because split takes a regular expression.
			symptoms = jsonObject.optString("symptom").split("\\|");
			showResult();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_ecg_view:
				// Every extra comes from fields set in parseResult. If tapped before the response
				// arrives, symptoms and waveData are still null and are sent as null extras.
				Intent intent = new Intent(this, EcgViewActivity.class);
				intent.putExtra("testId", testId);
				intent.putExtra("results", symptoms);
				intent.putExtra("data", waveData);
				intent.putExtra("rate", rate);
				intent.putExtra("RR", rrInterval);
				intent.putExtra("QRS", qrsWidth);
				intent.putExtra("time", testTime);
				intent.putExtra("hz", frequency);
				startActivity(intent);
				break;
			case R.id.iv_head_back:
				finish();
				break;

			default:
				break;
		}
	}

}
