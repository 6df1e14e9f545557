/*
 * Shows one measurement result fetched by test id. initData requests the record, and parseData
 * reads the test time, the XL_SUB value, the user id and the alert text into fields. updateViews
 * then copies these into the labels and slides a marker along a progress image. The head bar's
 * right button opens the history list only after a response has filled userId.
 */
package com.lorletor.doctor.record;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class XLResultActivity extends BaseActivity {

	@ViewId(R.id.tv_rate)
	private TextView tv_rate;
	@ViewId(R.id.tv_time)
	private TextView tv_time;
	@ViewId(R.id.tv_result)
	private TextView tv_result;
	@ViewId(R.id.ll_mark)
	private LinearLayout ll_mark;
	@ViewId(R.id.iv_heart_progress)
	private ImageView iv_heart_progress;

	private String testTime;
	private int xlSub;
	private String userAlertResult;
	private String testId;
	private String userId;

	/**
	 * Measures with unconstrained specs, so the mark's natural content width is known even before
	 * layout has given it a size.
	 */
	private int measureViewWidth(View mView) {
		mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = mView.getMeasuredHeight();
		return mView.getMeasuredWidth();
	}

	private void setMarkPosition(int xlSub) {

		// 获取屏幕宽度

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int screenWidth = mDisplayMetrics.widthPixels;
		int screenHeight = mDisplayMetrics.heightPixels;
		// 获取进度条宽度
		int progressBarWidth = iv_heart_progress.getWidth();

		int markWith = measureViewWidth(ll_mark);
		// The left margin centres the mark over a point on the bar. The bar is taken as centred on
		// screen, so (screenWidth - progressBarWidth) / 2 is its left edge. Multiplying before
		// dividing by 200 keeps integer math from losing the fraction. Values above 200 keep this
		// raw position.
		int targetX = xlSub * progressBarWidth / 200 + (screenWidth - progressBarWidth) / 2 - markWith / 2;
		// Each band snaps the mark to a fixed point and picks its icon: below 60 goes to 30/200 of
		// the bar, 60 to 99 to 80/200, and 100 to 200 to 150/200. Example: xlSub 80, screen 1080,
		// bar 800, mark 100 gives 80*800/200 + 140 - 50 = 410.
		if (xlSub < 60) {
			targetX = 30 * progressBarWidth / 200 + (screenWidth - progressBarWidth) / 2 - markWith / 2;
			ll_mark.setBackgroundResource(R.drawable.icon_33);
		} else if (xlSub < 100) {
			targetX = 80 * progressBarWidth / 200 + (screenWidth - progressBarWidth) / 2 - markWith / 2;
			ll_mark.setBackgroundResource(R.drawable.icon_30);
		} else if (xlSub <= 200) {
			targetX = 150 * progressBarWidth / 200 + (screenWidth - progressBarWidth) / 2 - markWith / 2;
			ll_mark.setBackgroundResource(R.drawable.icon_34);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(targetX, 0, 0, 0);
		ll_mark.setLayoutParams(params);
	}

	private void updateViews() {
		tv_rate.setText(xlSub + "");
		tv_time.setText(testTime);
		setMarkPosition(xlSub);
		tv_result.setText(userAlertResult);
	}

	protected void parseData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			testTime = json.optString("testTime");
			JSONObject dataDets = json.optJSONObject("dataDets");
			// A missing dataDets becomes an empty object, so XL_SUB reads as 0 and lands in the
			// lowest band instead of failing.
			if (dataDets == null) {
				dataDets = new JSONObject();
			}
			xlSub = dataDets.optInt("XL_SUB");
			userId = json.optString("userId");
			userAlertResult = json.optString("userAlertResult");
			updateViews();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_xlresult;
	}

	@Override
	protected void initView() {
		testId = getIntent().getStringExtra("testId");
		headBar.setTitle("测量结果");
		headBar.setRightTextView("历史记录");
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {
		// Uses testId, which initView reads from the intent, so the request depends on initView
		// having run first.
		ApiRequests.getTestDataWithBuilder(new ApiCallback() {
			@Override
			protected void onSuccess(String data, String message, String code) {
				parseData(data);
			}
		}, testId);
	}

	@Override
	protected void onHeadRightClick() {
		if (userId != null) {
			Navigator.startRecordHistory(currentActivity, userId, 2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
