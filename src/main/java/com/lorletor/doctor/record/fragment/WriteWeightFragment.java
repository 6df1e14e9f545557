/*
 * Lets a user pick a date, height and weight by hand, computes a body mass index from them, and
 * uploads the height and weight for the patient named in the fragment arguments. Three rows each
 * open one picker in a bottom panel, which a scroll of the content pushes back down. Picker
 * listeners write selectedHeight, selectedWeight and selectedTime and mirror them into text views.
 * Saving checks the height text and then posts. The reply either opens the weight result screen,
 * which finishes the hosting MeasureActivity, or shows a success window whose close finishes it.
 */
package com.lorletor.doctor.record.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.WeightResultActivity;
import com.lorletor.doctor.record.bean.WeightResultBean;
import com.lorletor.doctor.record.view.ObserverRelativeLayout;
import com.lorletor.doctor.record.view.PickTimeView;
import com.lorletor.doctor.record.view.PickValueView;
import com.lorletor.doctor.record.view.SaveSuccessWindow;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteWeightFragment extends BaseFragment {

	@ViewId(R.id.writeWeight_rlContent)
	private ObserverRelativeLayout mRlContent;
	@ViewId(R.id.writeWeight_rlTime)
	private RelativeLayout mRlTime;
	@ViewId(R.id.writeWeight_pickDateView)
	private PickTimeView mPickDate;
	@ViewId(R.id.writeWeight_rlHeight)
	private RelativeLayout mRlHeight;
	@ViewId(R.id.writeWeight_rlWeight)
	private RelativeLayout mRlWeight;
	@ViewId(R.id.writeWeight_pickHeight)
	private PickValueView mPickHeight;
	@ViewId(R.id.writeWeight_pickWeight)
	private PickValueView mPickWeight;
	@ViewId(R.id.writeWeight_llWindow)
	private LinearLayout mLlWindow;
	
	@ViewId(R.id.tv_time)
	private TextView tv_time;//日期
	
	@ViewId(R.id.tv_weight)
	private TextView tv_weight;//体重
	
	@ViewId(R.id.tv_height)
	private TextView tvHeight; //身高
	
	@ViewId(R.id.tv_save)
	private TextView tv_save; //保存
	
	/**
	 * Holds the date text. It is reread from tv_time just before upload.
	 */
	private String selectedTime;
	private Context activityContext;
	/**   自定义体重数据中转实体对象*/
	private WeightResultBean weightResult;
	
	//-------------配置属性--------------------
	/** 日期格式*/
	private final int dateViewType = 1;
	/** 体重最大到1000kg*/
	private final int maxWeightSteps = 1000;
	/** 身高从 20到 250cm*/
	private final int minHeight = 20, maxHeight = 250;
	/** 体重选择的数据*/
	private int[] selectedWeight = {60, 0};
	/**
	 * Height in centimetres, 160 by default. It is divided by 100 to give metres on upload.
	 */
	private int selectedHeight = 160;
	/**
	 * Picker choices, built once by initValueArrays.
	 */
	private Integer[] heightValues,weightIntegers, weightDecimals;
	
	private RelativeLayout.LayoutParams windowLayoutParams;
	
	/**
	 * weightResult is created after the callback but before the request is sent, so the reply
	 * handler finds a bean to write testId into.
	 */
	private void uploadWeight(){
		LoadingCallback callback = new LoadingCallback(activityContext) {
			
			@Override
			public void onError(String dataObj,String  hintMsg){
				Toast.makeText(context, "上传失败，请重试！", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onResponse(String text,String subCode,String hintMsg){
				try {
					JSONObject jsonObject =new JSONObject(text);
					weightResult.testId =jsonObject.optString("testDataId");
					// optString yields an empty string for a missing key, so only an explicit "Y"
					// opens the result screen. Anything else shows the success window.
					String ifYQService =jsonObject.optString("YQService");
					if (ifYQService!=null&&"Y".equals(ifYQService)) {
						openWeightResult();
					} else{
						SaveSuccessWindow sv = new SaveSuccessWindow(context);
						// The window's close listener, not this handler, finishes the host
						// activity.
						sv.setOnCloseListener(new SaveSuccessWindow.OnCloseListener() {
							@Override
							public void onClose() {
								((MeasureActivity) WriteWeightFragment.this.context).finish();
							}
						});
						sv.show((Activity) context);
					}
				} catch (JSONException e) {
					// Bad JSON is only logged, and no screen change follows.
					e.printStackTrace();
				}
			}
			
		};
		//体重  身高 提交服务器
		weightResult = new WeightResultBean();
		// The default of 160 cm gives 1.6 m.
		weightResult.stature = selectedHeight / 100.0;
		weightResult.weight = parseWeight(selectedWeight);
		// With the defaults, this is 60.0 / (1.6 * 1.6) = 23.4375.
		Double BMI = weightResult.weight / (weightResult.stature * weightResult.stature);  //体重(kg) / 身高^2(m)
		// Keeps two decimals by truncating, not rounding: 23.4375 becomes 2343 / 100.0 = 23.43.
		weightResult.bmi = (int)(BMI*100)/100.0; //BMI
		selectedTime = tv_time.getText().toString().trim();
		// Sends the height in metres and the weight parsed again from selectedWeight. The BMI is
		// not part of the request.
		ApiRequests.addTzTestData(callback,selectedTime,selectedHeight / 100.0, parseWeight(selectedWeight),""+userId,"1");
	}

	/**
	 * Hides the picker panel by giving it a negative bottom margin equal to its own height.
	 * onClick resets the margin to 0 to show the panel again.
	 */
	private void slideWindowDown() {
		int lwHeight = mLlWindow.getHeight();
		windowLayoutParams.setMargins(0, 0, 0, -lwHeight);
		mLlWindow.setLayoutParams(windowLayoutParams);
	}

	/**
	 * Fills the three picker arrays: weight whole parts 1 to 1000, weight tenths 0 to 9, and
	 * heights 20 to 250 (250 + 1 - 20 = 231 entries).
	 */
	private void initValueArrays() {
		weightIntegers = new Integer[maxWeightSteps];
		for (int i = 0; i < weightIntegers.length; i++) {
			weightIntegers[i] = i + 1;
		}
		weightDecimals = new Integer[10];
		for (int i = 0; i < weightDecimals.length; i++) {
			weightDecimals[i] = i;
		}
		heightValues = new Integer[maxHeight + 1 - minHeight];
		for (int i = 0; i < heightValues.length; i++) {
			heightValues[i] = i + minHeight;
		}
	}
	
	@Override
	protected void initView() {
		userId = getArguments().getString("patientUserId");
		this.activityContext = this.getActivity();
		selectedTime = DateUtils2.formatDate(new Date(System.currentTimeMillis()).getTime());
		this.mRlTime.setOnClickListener(this);
		this.tv_time.setText(selectedTime);
		// Shows the default 60.0 before any picker is opened.
		tv_weight.setText(""+parseWeight(selectedWeight));
		// Must run before any row click, because onClick hands these arrays to the pickers.
		this.initValueArrays();
		this.mRlWeight.setOnClickListener(this);
		this.mRlHeight.setOnClickListener(this);
		this.tv_save.setOnClickListener(this);
		// These LayoutParams are shared and edited by both slideWindowDown and onClick.
		windowLayoutParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();

		//体重
		mPickWeight.setUnitLeft(".");
		mPickWeight.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {

			@Override
			public void onSelectedChanged(PickValueView view, Object left, Object middle, Object right) {
				// These casts hold because the weight picker is fed Integer arrays.
				selectedWeight[0] = (Integer) left;
				selectedWeight[1] = (Integer) middle;
				tv_weight.setText(""+parseWeight(selectedWeight));
			}
		});

		//身高
		mPickHeight.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {

			@Override
			public void onSelectedChanged(PickValueView view, Object left, Object middle, Object right) {
				// tvHeight is written only here, so until a height is picked the save check sees
				// whatever the layout holds.
				selectedHeight = (Integer) left;
				tvHeight.setText(""+selectedHeight);
			}
		});

		//时间
		mPickDate.setViewType(dateViewType);
		mPickDate.setOnSelectedChangeListener(new PickTimeView.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(PickTimeView view, long milliseconds) {
				// formatDate, not formatDateTime, keeps only the date, matching the date view type
				// set above.
				selectedTime = DateUtils2.formatDate(milliseconds);
				tv_time.setText(selectedTime);
			}
		});

		mRlContent.setOnScrollListner(new ObserverRelativeLayout.OnScrollListener() {
			@Override
			public void onScroll() {
				slideWindowDown();
			}
		});
	}

	@Override
	public void initData() {
	}

	/**
	 * Joins the whole part and the tenth into text and parses it, so {60, 5} gives 60.5. An array
	 * of any other length, or text that does not parse, gives 0.0. The second entry is read as a
	 * single tenths digit, which the 0 to 9 picker column guarantees.
	 */
	public double parseWeight(int[] currentWeight) {
		double weight = 0.00;
		if (currentWeight.length == 2) {
			String source = currentWeight[0] +"." +currentWeight[1];
			try {
				weight = Double.parseDouble(source);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return weight;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_write_weight;
	}

	protected void openWeightResult(){
		// Skips navigation if the fragment is no longer added when the reply arrives, because
		// startActivity on a fragment needs it attached to an activity.
		if (isAdded()) {
			Intent intent = new Intent(activityContext, WeightResultActivity.class);
			intent.putExtra("testId", weightResult.testId);
			startActivity(intent);
			((MeasureActivity)context).finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.writeWeight_rlWeight:
			mPickWeight.setVisibility(View.VISIBLE);
			mPickHeight.setVisibility(View.GONE);
			mPickDate.setVisibility(View.GONE);
			windowLayoutParams.setMargins(0, 0, 0, 0);//左上右下
			mLlWindow.setLayoutParams(windowLayoutParams);
			// Reseeds the picker with the current selection each time, so it opens on the last
			// chosen value.
			mPickWeight.setValues(weightIntegers, selectedWeight[0],weightDecimals,  selectedWeight[1]);
			break; 
		case R.id.writeWeight_rlHeight:
			mPickWeight.setVisibility(View.GONE);
			mPickDate.setVisibility(View.GONE);
			mPickHeight.setVisibility(View.VISIBLE);
			windowLayoutParams.setMargins(0, 0, 0, 0);
			mLlWindow.setLayoutParams(windowLayoutParams);
			// The height picker uses the single-column form of setValues.
			mPickHeight.setValues(heightValues, selectedHeight);
			break;
		case R.id.writeWeight_rlTime:
			mPickHeight.setVisibility(View.GONE);
			mPickWeight.setVisibility(View.GONE);
			mPickDate.setVisibility(View.VISIBLE);
			windowLayoutParams.setMargins(0, 0, 0, 0);
			mLlWindow.setLayoutParams(windowLayoutParams);
			break;
		case R.id.tv_save: //保存
			String heightWeght =tvHeight.getText().toString().trim();
			String weightText =tv_weight.getText().toString().trim();
			// Only the height text is checked, against empty and "0". Weight is not validated
			// before upload.
			if (heightWeght==null||heightWeght.equals("") ||heightWeght.equals("0") ) {
				Toast.makeText(activityContext, "身高值不能为空或0！", Toast.LENGTH_LONG).show();
			} else {
				uploadWeight();
			}
			break;
		}
	}

}
