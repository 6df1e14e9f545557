/*
 * Lets a user type a heart rate and pick a measurement time, then uploads them for the patient
 * named in the fragment arguments. The confirm button hides the keyboard, checks that the rate is
 * a whole number from 1 to 200 and that the shown time is not later than now, then posts. The time
 * row also hides the keyboard and raises the time picker panel. A reply carrying a test id opens
 * the heart rate result through Navigator and finishes the hosting MeasureActivity, while failures
 * show a toast.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.view.PickTimeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

// 心率手动录入
public class WriteXLFragment extends BaseFragment {

	@ViewId(R.id.writeXl_llWindow) private LinearLayout mLlWindow;
	@ViewId(R.id.rl_time) private RelativeLayout rl_time;
	
	@ViewId(R.id.tv_sure) private TextView tv_sure; // 确定
	@ViewId(R.id.tv_time) private TextView tv_time; // 时间
	
	@ViewId(R.id.writeXl_pickTimeView)
	private PickTimeView mPickTime;
	
	@ViewId(R.id.et_heartRate) 
	private EditText et_heartRate;
	
	private String selectedTime;//测量时间
	/**
	 * Holds the trimmed text from the rate field, which is sent as typed rather than as the parsed
	 * number. For example, "072" passes the check as 72 but is sent as "072".
	 */
	private String heartRateText;
	
	/**
	 * Blocks a second request while one is in flight. Both callback paths clear it.
	 */
	private boolean isUploading = false;
	
	private InputMethodManager inputMethodManager;
	
	private RelativeLayout.LayoutParams windowLayoutParams;
	
	/**
	 * Repeated taps while a request is pending are ignored without any message.
	 */
	private void uploadHeartRate(){
		if (!isUploading) {
			isUploading = true;
			LoadingCallback callback = new LoadingCallback(context) {
				
				@Override
				public void onError(String dataObj,String  hintMsg){
					isUploading = false;
					if (hintMsg != null && hintMsg.length()>0) {
						ToastUtil.show(hintMsg);
					}
				}
				
				@Override
				public void onResponse(String text,String subCode,String hintMsg){
					// Cleared before parsing, so a bad reply still allows another try.
					isUploading = false;
					String testId="";
					try {
						JSONObject jsonObject =new JSONObject(text);
						testId=jsonObject.optString("testDataId");
						// optString gives an empty string when testDataId is absent, which counts
						// as a failure here.
						if (testId!=null&&!testId.equals("")) {
							openResult(testId);
						}else{
							Toast.makeText(context, "添加数据失败，请重试！", Toast.LENGTH_LONG).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "添加数据失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}
				
			};
			ApiRequests.addXlTestData(callback, userId, selectedTime, heartRateText, "1");
		}
	}
	
	/**
	 * Finishes the host, which must be a MeasureActivity, so back does not return to this form.
	 */
	private void openResult(String testId){
		Navigator.startXLResult(context, testId);
		((MeasureActivity) context).finish();
	}
	
	@Override
	protected void initView() {
		userId = getArguments().getString("patientUserId");
		// Kept for hiding the soft keyboard from both clickable views.
		inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		selectedTime = DateUtils2.formatDateTime(new Date(System.currentTimeMillis()).getTime());
		
		this.rl_time.setOnClickListener(this);
		
		this.tv_time.setText(selectedTime);
		this.tv_sure.setOnClickListener(this);
		
		windowLayoutParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();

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
	protected void initData() {
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_write_xl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘 
			heartRateText = et_heartRate.getText().toString().trim();
			if (heartRateText == null || heartRateText.length() <=0) {
				ToastUtil.show("请输入心率！");
			} else {
				// A non-numeric entry leaves -1, so it fails the range test below and shows the
				// same 1-200 message.
				int value = -1;
				try {
					value = Integer.parseInt(heartRateText);
				} catch (NumberFormatException e) {
					
				}
				if (value < 1 || value > 200) {
					ToastUtil.show("请输入1-200的心率值！");
				} else {
					try {//提交的时间 应小于或等于系统当前时间
						selectedTime = tv_time.getText().toString().trim();
						// This pattern must match the text in tv_time. If parsing fails, the
						// exception is only logged and the upload still goes ahead.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
						long selectTime =(sdf.parse(selectedTime).getTime());
						long nowTime=new Date().getTime();
						if (selectTime>nowTime) {
							ToastUtil.show("对不起，测量时间不能超过当前时间！");
							// break leaves the switch, so no upload happens for a future time.
							break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					uploadHeartRate();
				}
				
				
			}
			
			break;
		case R.id.rl_time:
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘 
			mPickTime.setVisibility(View.VISIBLE);
			
			// The panel is raised by resetting this shared margin to 0.
			windowLayoutParams.setMargins(0, 0, 0, 0);
			mLlWindow.setLayoutParams(windowLayoutParams);
			
			break;
		}
	}
	
}
