/*
 * Lets a user enter blood pressure, heart rate, test time and test environment by hand. It then
 * either returns the reading to the caller or opens XYTestActivity with it. Each row slides up a
 * shared bottom picker window with one picker, and any scroll slides it away. The pickers write
 * into systolic, diastolic, pulse and testTime and their labels. Environment options are fetched
 * on each tap and shown in a popup. When the arguments carry lastDate, initView presets result
 * code 1 and submitXy returns code 0 with the bean.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.healthcenter.healthplan.dialog.OptionListPopup;
import com.lorletor.doctor.record.XYTestActivity;
import com.lorletor.doctor.record.bean.XYItemBean;
import com.lorletor.doctor.record.view.ObserverRelativeLayout;
import com.lorletor.doctor.record.view.PickTimeView;
import com.lorletor.doctor.record.view.PickValueView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：blood pressure and heart rate manual writing page
 */

public class WriteXYFragment extends BaseFragment{

	/**
	 * Option ranges: the arrays below hold systolic 30–350 (321 entries), diastolic 10–300 (291
	 * entries) and heart rate 1–300 (300 entries).
	 */
	private final int minSystolic = 30;
	private final int maxSystolic = 350;
	private final int minDiastolic = 10;
	private final int maxDiastolic = 300;
	private final int minHeartRate = 1;
	private final int maxHeartRate = 300;
	@ViewId(R.id.writeXY_llWindow)
	private LinearLayout mLlWindow;
	@ViewId(R.id.writeXy_rlXy)
	private RelativeLayout mRlXy;
	@ViewId(R.id.writeXy_rlXl)
	private RelativeLayout mRlXl;
	@ViewId(R.id.writeXy_rlEnvironment)
	private RelativeLayout rlEnvironment;
	@ViewId(R.id.writeXy_rlTime)
	private RelativeLayout mRlTime;
	@ViewId(R.id.writeXY_pickXY)
	private PickValueView mPickNumXY;
	@ViewId(R.id.writeXY_pickXL)
	private PickValueView mPickNumXL;
	@ViewId(R.id.writeXY_pickTimeView)
	private PickTimeView mPickTime;
	@ViewId(R.id.writeXY_rlContent)
	private ObserverRelativeLayout mRlContent;
	@ViewId(R.id.writeXy_tvEnvironment)
	private TextView tvEnvironment;
	@ViewId(R.id.tv_time)
	private TextView tv_time;//test time
	@ViewId(R.id.tv_xy)
	private TextView tv_xy;//Pressure value
	@ViewId(R.id.tv_heartRate)
	private TextView tvHeartRate;//rate
	@ViewId(R.id.tv_sure)
	private TextView tv_sure;//sure

	private Integer[] systolicOptions = new Integer[321];
	private Integer[] diastolicOptions = new Integer[291];
	private Integer[] heartRateOptions;

	/**
	 * Defaults 120/80 and 60 sit inside those ranges and are where the pickers open.
	 */
	int systolic = 120;
	int diastolic = 80;
	private int pulse = 60;

	/**
	 * Shared by hideWindow and the row clicks: bottom margin 0 shows the window, minus its height
	 * hides it.
	 */
	RelativeLayout.LayoutParams windowParams;
	private String testTime;
	private Context activityContext;
	private int envIndex = -1;

	/**
	 * Earliest allowed test time when present; its presence also switches submit to returning a
	 * result.
	 */
	private String lastDate;
	private String envName;
	/**
	 * Sent with the reading together with envName; preset in initView.
	 */
	private String envId;

	private void showEnvironmentPicker(final HashMap<String, String> envMap, final String[] envNames) {

		// Popup is 200 dp wide. A row's id is looked up by its name, so with duplicate names every
		// entry maps to the id stored last.
		OptionListPopup optionListPopup = new OptionListPopup(context, envNames, -1, AppUtils.dpToPx(200), LinearLayout.LayoutParams.WRAP_CONTENT) {
			@Override
			public void onItemSelected(int position) {
				WriteXYFragment.this.envId=envMap.get(envNames[position]);
				WriteXYFragment.this.envName=envNames[position];
				tvEnvironment.setText(envName);
				dismiss();
			}
		};
		optionListPopup.showAtLocation(rlEnvironment, Gravity.CENTER, 0, 0);
	}

	private void loadEnvironmentOptions() {
		// A fresh request on every tap; only success is handled, so a failure shows nothing.
		ApiRequests.getAllTestEnv(new ApiCallback() {
			@Override
			protected void onSuccess(String jsonString, String requestFlag, String warnMsg) {
				HashMap<String,String> map=new HashMap<>();
				String[] strings=null;
				try {
					JSONArray jsonArray=new JSONArray(jsonString);
					// An empty list opens no popup and keeps the current environment.
					if (jsonArray!=null&&jsonArray.length()>0){
						strings=new String[jsonArray.length()];
						for (int i = 0;i<jsonArray.length();i++){
							JSONObject jsonObject=jsonArray.optJSONObject(i);
							String envName=jsonObject.optString("testEnvName");
							strings[i]=envName;
							String envId=jsonObject.optString("testEnvId");
							map.put(envName,envId);
						}
						showEnvironmentPicker(map,strings);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void submitXy() {
		// The label, not the field, supplies the time that is sent.
		testTime = tv_time.getText().toString()
				.trim();
		XYItemBean xyItemBean=new XYItemBean();
		// Values go as text, e.g. 120 becomes "120".
		xyItemBean.SSY=systolic+"";
		xyItemBean.SZY=diastolic+"";
		xyItemBean.XL_OF_XY=pulse+"";
		xyItemBean.testTime=testTime;
		xyItemBean.inputMode="1";
		xyItemBean.testEnvId=envId;
		xyItemBean.testEnvName=envName;
		// With lastDate the test time must not be earlier than it; an equal time is allowed. If
		// either string fails to parse, the error is logged and the result is still returned.
		if (lastDate!=null && lastDate.length()>0){
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date startDate = sdf.parse(testTime);
				Date endDate = sdf.parse(lastDate);
				if (startDate.getTime() < endDate.getTime()) {
					ToastUtil.show("请选择" + lastDate + "以后的时间");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Intent intent=new Intent();
			intent.putExtra("xyBean",xyItemBean);
			// Result code 0 with the bean replaces the code 1 preset in initView.
			getActivity().setResult(0,intent);
			getActivity().finish();

		}else {
			// Without lastDate the reading goes to XYTestActivity along with the patient id, and
			// this screen closes.
			openXYTestActivity(xyItemBean);
			getActivity().finish();
		}
	}

	private void openXYTestActivity(XYItemBean xyItemBean){
		Intent intent = new Intent(context,
				XYTestActivity.class);

		intent.putExtra("xyBean",xyItemBean);
		intent.putExtra("patientUserId", userId);

		startActivity(intent);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_write_xy;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}


	private void hideWindow() {
		int windowHeight = this.mLlWindow.getHeight();
		this.windowParams
				.setMargins(0, 0, 0, -windowHeight);
		this.mLlWindow.setLayoutParams(windowParams);
	}

	@Override
	protected void initView() {
		this.userId = getArguments().getString("patientUserId");
		activityContext = getActivity();

		lastDate= getArguments().getString("lastDate");
		// Set first, so leaving without submitting returns code 1 and no bean.
		getActivity().setResult(1,new Intent());

		this.testTime = DateUtils2.formatDateTime(new Date(System
				.currentTimeMillis()).getTime());

		this.mRlTime.setOnClickListener(this);
		this.tv_time.setText(this.testTime);

		for (int i = 0; i < this.systolicOptions.length; i++) {
			this.systolicOptions[i] = i + this.minSystolic;
		}

		for (int i = 0; i < this.diastolicOptions.length; i++) {
			this.diastolicOptions[i] =  i + this.minDiastolic;
		}

		// Sized from the range: 300 − 1 + 1 = 300 entries.
		this.heartRateOptions = new Integer[this.maxHeartRate
				- this.minHeartRate + 1];
		for (int i = 0; i < this.heartRateOptions.length; i++) {
			this.heartRateOptions[i] = i + this.minHeartRate;
		}

		this.mRlXl.setOnClickListener(this);
		this.mRlXy.setOnClickListener(this);
		this.tv_sure.setOnClickListener(this);

		this.mRlContent.setOnScrollListner(new ObserverRelativeLayout.OnScrollListener() {

			@Override
			public void onScroll() {
				hideWindow();
			}
		});

		this.windowParams = (RelativeLayout.LayoutParams) this.mLlWindow
				.getLayoutParams();

		// Only the first value is used; this picker is given a single option list.
		this.mPickNumXL.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {

			@Override
			public void onSelectedChanged(PickValueView pvView, Object left, Object unitLeft,
						  Object right) {
				pulse = (int) left;
				tvHeartRate.setText("" + pulse);
			}
		});
		// Labels the two columns; the third label is left null.
		this.mPickNumXY.setColumnLabels("收缩压", "舒张压",
				null);
		this.mPickNumXY.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {

			@Override
			public void onSelectedChanged(PickValueView pvView, Object left, Object right,
						  Object extra) {
				systolic = (int) left;
				diastolic = (int) right;
				tv_xy.setText(left + "/" + right + " mmHg");
			}
		});

		this.mPickTime.setViewType(2);
		this.mPickTime.setOnSelectedChangeListener(new PickTimeView.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(PickTimeView picker, long time) {
				testTime = DateUtils2.formatDateTime(time);
				tv_time.setText(testTime);
			}
		});

		rlEnvironment.setOnClickListener(this);
		// Preset environment that is sent unless the user picks another one from the popup.
		envId="4";
		envName="义诊";
		tvEnvironment.setText(envName);
	}

	@Override
	public void onHiddenChanged(boolean showProgress) {

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tv_sure:
				// This class fills both labels only when their picker is opened or moved, so each
				// picker must have been opened once; heart rate is checked first.
				if ("".equals(this.tvHeartRate.getText().toString().trim())) {
					ToastUtil.show( "请选择心率值！");
					return;
				}

				if ("".equals(this.tv_xy.getText().toString().trim())) {
					ToastUtil.show( "请选择血压值！");
					return;
				}

				try {
					this.testTime = this.tv_time.getText().toString().trim();

					// Future times are refused. A time label that doesn't match the pattern is
					// only logged and submission goes on.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					//Judge the time
					if (format.parse(this.testTime).getTime() > new Date().getTime()) {
						ToastUtil.show( "对不起，测量时间不能超过当前时间！");
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				this.submitXy();
				break;
			case R.id.writeXy_rlXl:// Heart rate value
				this.mPickTime.setVisibility(View.GONE);
				this.mPickNumXY.setVisibility(View.GONE);
				this.mPickNumXL.setVisibility(View.VISIBLE);
				this.windowParams.setMargins(0, 0, 0, 0);
				this.mLlWindow.setLayoutParams(this.windowParams);
				// Opens at the current pulse and sets the label at once, so the default 60 can be
				// submitted unchanged.
				this.mPickNumXL.setValues(heartRateOptions, this.pulse);
				tvHeartRate.setText("" + pulse);
				break;
			case R.id.writeXy_rlXy:// Pressure value
				this.mPickNumXL.setVisibility(View.GONE);
				this.mPickTime.setVisibility(View.GONE);
				this.mPickNumXY.setVisibility(View.VISIBLE);
				this.windowParams.setMargins(0, 0, 0, 0);
				this.mLlWindow.setLayoutParams(this.windowParams);

				this.mPickNumXY.setValues(
						systolicOptions,
						this.systolic,
						diastolicOptions,
						this.diastolic);
				this.mPickNumXY.setmIsNeedPoint(false);
				this.tv_xy.setText(systolic + "/" + diastolic
						+ " mmHg");
				break;
			case R.id.writeXy_rlTime:// time
				this.mPickNumXL.setVisibility(View.GONE);
				this.mPickNumXY.setVisibility(View.GONE);
				this.mPickTime.setVisibility(View.VISIBLE);
				this.windowParams.setMargins(0, 0, 0, 0);
				this.mLlWindow.setLayoutParams(this.windowParams);
				break;
			case R.id.writeXy_rlEnvironment:
				// Each tap fetches the options again before the popup shows.
				this.loadEnvironmentOptions();
				break;
		}
	}
}
