/*
 * Lets a user enter a body temperature and a measurement time by hand, then submits them for the
 * patient whose id comes in the fragment arguments. Tapping a row raises a bottom panel holding
 * either a two-column value picker (whole degrees and tenths) or a time picker, and scrolling the
 * content pushes the panel back below its bottom edge. Picker listeners keep selectedIntegerPart,
 * selectedDecimalPart and selectedTime in step with the text views, and the confirm button posts
 * them. The server reply either opens the result screen and finishes the hosting MeasureActivity,
 * or first shows a warning dialog asking for a repeat measurement.
 */
package com.lorletor.doctor.record.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.TemperatureResultActivity;
import com.lorletor.doctor.record.util.DensityUtils;
import com.lorletor.doctor.record.bean.TemperatureBean;
import com.lorletor.doctor.record.view.ObserverRelativeLayout;
import com.lorletor.doctor.record.view.PickTimeView;
import com.lorletor.doctor.record.view.PickValueView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

// 体温手动录入
public class WriteTemperatrueFragment extends BaseFragment {

	@ViewId(R.id.writeTemperature_rlContent)
	private ObserverRelativeLayout mRlContent;
	@ViewId(R.id.writeTemperature_rlTime)
	private RelativeLayout mRlTime;
	@ViewId(R.id.writeTemperature_rlTW)
	private RelativeLayout mRlTW;
	@ViewId(R.id.writeTemperature_rlWay)
	private RelativeLayout mRlWay;
	@ViewId(R.id.writeTemperature_llWindow)
	private LinearLayout mLlWindow;

	@ViewId(R.id.writeTemperature_tv_sure)
	private TextView tv_sure; // 确定
	@ViewId(R.id.writeTemperature_tv_time)
	private TextView tv_time; // 时间
	@ViewId(R.id.writeTemperature_tv_wayName)
	private TextView tvWayName; // 方式
	@ViewId(R.id.writeTemperature_tv_result)
	private TextView tvTW; // 体温
	@ViewId(R.id.writeTemperature_tv_twUnit)
	private TextView tvTWUnit;

	@ViewId(R.id.writeTemperature_pickXY)
	private PickValueView mPickNumTW;
	@ViewId(R.id.writeTemperature_pickXL)
	private PickValueView mPickNumXL;
	@ViewId(R.id.writeTemperature_pickTimeView)
	private PickTimeView mPickTime;

	/**
	 * Holds the time text last shown in tv_time. It is reread from that view just before upload,
	 * so the view's text is what gets sent.
	 */
	private String selectedTime;

	/**
	 * Holds the choices for the whole-degree column, filled in initView from fixedCount and
	 * maxDigits.
	 */
	Integer[] wholeNumbers;
	Integer[] decimalDigits;

	/**
	 * Holds the count field from the last upload reply. The default of -1 means the reply had
	 * none, which sends the user straight to the result screen.
	 */
	private int resultCount = -1;
	private String prevWarningKpiCode;

	private RelativeLayout.LayoutParams windowLayoutParams;
	private Context activityContext;
	private TemperatureBean temperatureBean;

	/**
	 * Sets the picker bounds and a 36.0 default before initView runs, because initView builds
	 * wholeNumbers from these values.
	 */
	public WriteTemperatrueFragment() {
		super();
		fixedCount = 3;
		maxDigits = 42;
		selectedIntegerPart = 36;
		selectedDecimalPart = 0;
	}

	/**
	 * These are the lowest and highest whole degrees offered. With 3 and 42, the column has 42 - 3
	 * + 1 = 40 entries, from 3 through 42.
	 */
	final int fixedCount;
	final int maxDigits;

	int selectedIntegerPart;
	int selectedDecimalPart;

	/**
	 * Builds the reply handler first, then sends the time from tv_time and the temperature joined
	 * as text. For example, parts 36 and 5 give "36.5".
	 */
	private void uploadTemperature() {
		ApiCallback callback = new ApiCallback(context) {

			@Override
			protected void onSuccess(String text, String subCode, String hintMsg) {
				try {
					temperatureBean = new TemperatureBean();
					JSONObject obj = new JSONObject(text);
					temperatureBean.testId = obj.optString("testDataId");
					resultCount = obj.optInt("count", -1);
					prevWarningKpiCode = obj.optString("prevWariningKpiCode");
					// Any count other than the -1 default, including 0, leads to the warning
					// dialog instead of the result screen.
					if (resultCount != -1) {
						showMeasureWarningDialog();
					} else {
						openTemperatureResult();
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged. The user stays on the form
					// and sees no message.
					e.printStackTrace();
				}
			}
		};
		selectedTime = tv_time.getText().toString().trim();
		ApiRequests.addTemTestData(callback, selectedTime, selectedIntegerPart + "." + selectedDecimalPart, userId, "1");
	}

	/**
	 * Relies on temperatureBean having been set by the upload reply, and on the host activity
	 * being a MeasureActivity. The host is finished so that back does not return to this form.
	 */
	private void openTemperatureResult() {
		Intent intent = new Intent(activityContext, TemperatureResultActivity.class);
		intent.putExtra("testId", temperatureBean.testId);
		startActivity(intent);
		((MeasureActivity) context).finish();
	}

	/**
	 * Runs on every scroll of the content. Setting the margins back to 0 in onClick brings the
	 * panel up again.
	 */
	private void slideWindowDown() {
		int lwHeight = mLlWindow.getHeight();
		// A negative bottom margin as large as the window's own height (passed through
		// DensityUtils.dpToPx) pushes it out of view.
		windowLayoutParams.setMargins(0, 0, 0, -lwHeight);
		mLlWindow.setLayoutParams(windowLayoutParams);
	}

	@Override
	protected void initView() {
		// Requires an arguments bundle with patientUserId. The value goes into the inherited
		// userId that the upload sends.
		userId = getArguments().getString("patientUserId");
		this.activityContext = this.getActivity();
		selectedTime = DateUtils2.formatDateTime(new Date(System.currentTimeMillis()).getTime());
		this.mRlTime.setOnClickListener(this);
		this.tv_time.setText(selectedTime);
		wholeNumbers = new Integer[maxDigits - fixedCount + 1];
		decimalDigits = new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

		// 可选的整数
		for (int i = 0; i < wholeNumbers.length; i++) {
			// Entry i holds i + fixedCount, so index 0 is 3 and index 39 is 42.
			wholeNumbers[i] = i + fixedCount;
		}
		this.mRlTW.setOnClickListener(this);
		this.mRlWay.setOnClickListener(this);
		this.tv_sure.setOnClickListener(this);
		// Any scroll of the content hides the picker panel.
		mRlContent.setOnScrollListner(new ObserverRelativeLayout.OnScrollListener() {

			@Override
			public void onScroll() {
				slideWindowDown();
			}
		});

		// The same LayoutParams object is reused by slideWindowDown and onClick, so both edit one
		// set of margins.
		windowLayoutParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();

		mPickNumTW.setValues(null, null, null);
		mPickNumTW.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {

			@Override
			public void onSelectedChanged(PickValueView view, Object left, Object middle, Object right) {
				// These casts hold because onClick gives the picker only Integer arrays. The text
				// view is updated from the same two parts.
				selectedIntegerPart = (Integer) left;
				selectedDecimalPart = (Integer) middle;
				tvTW.setText(left + "." + middle + " ");
			}
		});

		mPickTime.setViewType(2);
		mPickTime.setOnSelectedChangeListener(new PickTimeView.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(PickTimeView view, long milliseconds) {
				selectedTime = DateUtils2.formatDateTime(milliseconds);
				tv_time.setText(selectedTime);
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_write_temperature;
	}

	/**
	 * The positive button has an empty handler, so it only dismisses the dialog and leaves the
	 * form open for another entry and submit. Only the negative button goes on to the result
	 * screen.
	 */
	protected void showMeasureWarningDialog() {
		new AlertDialog.Builder(activityContext).setTitle("测量预警").setMessage("请再次进行测量").setPositiveButton("再次测量", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openTemperatureResult();
			}
		}).show();
	}

	@Override
	public void onHiddenChanged(boolean isBackKey) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.writeTemperature_rlTW: // 体温点击事件
			mPickNumXL.setVisibility(View.GONE);
			mPickTime.setVisibility(View.GONE);

			mPickNumTW.setVisibility(View.VISIBLE);
			// A zero bottom margin undoes slideWindowDown and lifts the panel into view.
			windowLayoutParams.setMargins(0, 0, 0, 0);
			mLlWindow.setLayoutParams(windowLayoutParams);

			// The picker is reseeded with the current selection each time it opens, so reopening
			// shows the last choice (36.0 at first).
			mPickNumTW.setValues(wholeNumbers, selectedIntegerPart, decimalDigits, selectedDecimalPart);
			mPickNumTW.setmIsNeedPoint(true);

			// Writing the text here means that just opening the picker fills tvTW, which the
			// confirm check below tests.
			tvTW.setText(selectedIntegerPart + "." + selectedDecimalPart + " ");
			break;
		case R.id.writeTemperature_rlTime: // 时间点击事件
			mPickNumXL.setVisibility(View.GONE);
			mPickNumTW.setVisibility(View.GONE);
			mPickTime.setVisibility(View.VISIBLE);
			windowLayoutParams.setMargins(0, 0, 0, 0);
			mLlWindow.setLayoutParams(windowLayoutParams);
			break;

		case R.id.writeTemperature_tv_sure:
			// Only an empty temperature text blocks upload. The value itself is limited only by
			// the picker's 3 to 42 choices.
			if ("".equals(tvTW.getText().toString().trim())) {
				ToastUtil.show("请填写体温！");
			} else {
				uploadTemperature();
			}
			break;
		}
	}

}
