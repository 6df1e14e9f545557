/*
 * Runs a blood-pressure measurement screen for one of three Bluetooth devices. initView reads a
 * cached device configuration and either starts straight away with the remembered device or shows
 * a picker, and the chosen index becomes deviceMode, which startMeasure uses to create and scan
 * with the matching device wrapper. Each wrapper reports back through its own Handler by message
 * code: 3 on connection, 6 for a result, 7 for a live value, and 8 (or 5 for the first device) for
 * failure. These handlers update the views, cancel the shared measureTimer and pass results to
 * saveAndReturnResult. onDestroy disconnects every device and sets destroyed, which the two later
 * handlers check before touching the UI.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.bluetooth.packet.DataPacket;
import com.lorletor.doctor.bluetooth.packet.PressureResultBean;
import com.lorletor.doctor.bluetooth.PulseDevice;
import com.lorletor.doctor.bluetooth.UriconBpDevice;
import com.lorletor.doctor.bluetooth.YuwellBpDevice;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.mine.model.AllDevices;
import com.lorletor.doctor.mine.model.Devices;
import com.lorletor.doctor.record.XYTestActivity;
import com.lorletor.doctor.record.adapter.DeviceAdapter;
import com.lorletor.doctor.record.bean.XYItemBean;
import com.lorletor.doctor.record.bean.XYResultBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MeasureXYFragment extends BaseFragment
{
	// 操作对象
	@ViewId(R.id.iv_sound)
	private ImageView iv_sound;
	@ViewId(R.id.iv_heart)
	private ImageView iv_heart;
	@ViewId(R.id.iv_bluetooth_anim)
	private ImageView iv_bluetooth_anim;
	@ViewId(R.id.iv_hint1)
	private ImageView iv_hint1;
	@ViewId(R.id.tv_guide)
	private TextView tv_guide;
	@ViewId(R.id.tv_start)
	private TextView tv_start;
	@ViewId(R.id.tv_heart_num)
	private TextView tv_heart_num;
	@ViewId(R.id.ll_pop_device)
	private LinearLayout ll_pop_device;
	@ViewId(R.id.lv_pop_choose_device)
	private ListView lv_pop_choose_device;
	@ViewId(R.id.cb_default)
	private CheckBox cb_default;
	@ViewId(R.id.ll_hint)
	private LinearLayout ll_hint;
	@ViewId(R.id.ll_bluetooth_anim)
	private LinearLayout ll_bluetooth_anim;

	private AnimationDrawable bluetoothAnim;

	private int heartFrame = 0; // 心跳动画的帧数
	/**
	 * Receives the ticks posted from startHeartbeatAnim's TimerTask, so the image swaps run on
	 * this Handler's thread rather than on the timer thread.
	 */
	private Handler heartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// heartFrame is advanced here on each timer tick, every 250 ms. Ticks 1 and 2 swap the icon, and
			// tick 3 resets the counter without changing it, so the big icon stays from 500 ms to
			// 1000 ms of each one-second cycle.
			heartFrame++;
			if (heartFrame > 2) {
				heartFrame = 0;
			} else {
				switch (heartFrame) {
					case 1:
						iv_heart.setImageResource(R.drawable.icon_heart_red);
						break;
					case 2:
						iv_heart.setImageResource(R.drawable.icon_heart_red_big);
						break;
				}
			}
			super.handleMessage(msg);
		}
	};
	private Context activityContext;

	private XYResultBean result;
	private String testTime;

	private int deviceType = -1;
	private boolean startEnabled = true;
	/**
	 * Set to 1 only by bpHandler on connection; the start button in onClick does nothing until
	 * then.
	 */
	private int measureState;
	private AllDevices allDevices;
	/**
	 * A non-empty value makes saveAndReturnResult hand the reading back to the caller instead of
	 * opening XYTestActivity.
	 */
	private String lastDate;
	private boolean pending = false;

	private int deviceMode = 0; // 测量的设备(0:优瑞恩;1:鱼跃血压;2:脉搏波); 默认0
	private UriconBpDevice bpDevice;
	private YuwellBpDevice pressureDevice;
	private PulseDevice pulseDevice;
	/**
	 * Shared by all three device paths: started by startHeartbeatAnim and cancelled on a result, a
	 * failure, a disconnect or onDestroy.
	 */
	Timer measureTimer;
	@Override
	public void initData()
	{

	}

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.fragment_measure_xy;
	}

	@Override
	protected boolean isHeadBarEnabled()
	{
		return false;
	}

	@Override
	protected void initView()
	{
		// userId is later forwarded to XYTestActivity when no lastDate was given.
		userId = getArguments().getString("patientUserId");
		activityContext = getActivity();
		iv_sound.setOnClickListener(this);
		tv_guide.setOnClickListener(this);

		allDevices = (AllDevices) CacheHelper.get("AllDevices", (Object) null);
		lastDate = getArguments().getString("lastDate");

		// Gives the caller result code 1 up front, so leaving without a reading reports 1;
		// saveAndReturnResult replaces it with code 0 and the reading.
		getActivity().setResult(1, new Intent()); // 设置结果

		// The cached configuration is used only when its versionCode equals that of a freshly
		// built AllDevices. Otherwise a new one is cached, which drops any remembered device and
		// forces the picker.
		if (allDevices != null && new AllDevices().versionCode.equals(allDevices.versionCode))
		{
			Devices temp = allDevices.getDevices("XY");
			// A missing XY entry or no saved deviceName means no default was stored, so the user
			// must pick.
			if (temp == null || temp.deviceName == null)
			{
				showDevicePicker();
			}
			else
			{
				// 已经存在选择过的设备：type判断是哪种设备;然后测量开始
				deviceMode = temp.type;
				startMeasure();
			}
		}
		else
		{
			allDevices = new AllDevices();
			CacheHelper.save("AllDevices", allDevices);
			showDevicePicker(); // 弹出设备选择框
		}
	}

	/**
	 * 开始测量
	 */
	private void startMeasure()
	{
		// Each mode shows its own hint image and the search animation. Only the mode 0 device
		// needs the start button, because measuring begins with the command sent from onClick; the
		// other two start the heartbeat animation as soon as they connect. Any other value, such
		// as a list position of 3, does nothing.
		switch (deviceMode)
		{
			case 0: // 优瑞恩
				tv_start.setVisibility(View.VISIBLE); //现实开始按钮
				iv_hint1.setImageResource(R.drawable.pic_xueya_ceshi_03);
				showBluetoothAnim();
				bpDevice = new UriconBpDevice(activityContext, bpHandler); // 设置连接处理handler;
				// Modes 0 and 2 scan on a separate thread, while mode 1 scans on the calling
				// thread.
				new Thread()
				{
					public void run()
					{
						bpDevice.startScan();
					}
				}.start();
				break;
			case 1: // 鱼跃血压计
				tv_start.setVisibility(View.INVISIBLE);
				iv_hint1.setImageResource(R.drawable.pic_xueya_ceshi_02);
				showBluetoothAnim();
				PackageManager pm = activityContext.getPackageManager();
				// The Bluetooth LE check is made only for mode 1; without LE support it just shows
				// a toast and the animation keeps running.
				if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
				{
					pressureDevice = new YuwellBpDevice(activityContext, pressureHandler);
					pressureDevice.startScan();
				}
				else
				{
					Toast.makeText(activityContext, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
				}
				break;
			case 2: // 脉搏波测量
				tv_start.setVisibility(View.INVISIBLE);
				iv_hint1.setImageResource(R.drawable.pic_xueya_ceshi_maibobo);
				showBluetoothAnim();
				pulseDevice = new PulseDevice(activityContext, pulseHandler);
				new Thread()
				{
					public void run()
					{
						pulseDevice.startScan();
					}
				}.start();
				break;
			default:
				break;
		}
	}

	/**
	 * 蓝牙寻找动画。
	 */
	private void showBluetoothAnim()
	{
		ll_bluetooth_anim.setVisibility(View.VISIBLE);
		iv_bluetooth_anim.setBackgroundResource(R.drawable.bluetooth_xy_anim);
		// The cast relies on bluetooth_xy_anim being an animation-list drawable.
		bluetoothAnim = (AnimationDrawable) iv_bluetooth_anim.getBackground();
		bluetoothAnim.start();
	}

	/**
	 * 隐藏蓝牙寻找动画
	 */
	private void hideBluetoothAnim()
	{
		ll_bluetooth_anim.setVisibility(View.INVISIBLE);
		// bluetoothAnim is null until showBluetoothAnim has run once.
		if (bluetoothAnim != null)
			bluetoothAnim.stop();
	}

	/**
	 * 设备选择框
	 */
	private void showDevicePicker()
	{
		ll_pop_device.setVisibility(View.VISIBLE); //设备选择选项框
		// The list position becomes deviceMode, so the order of the XY devices must match the 0, 1
		// and 2 cases in startMeasure and onClick.
		DeviceAdapter adapter = new DeviceAdapter(allDevices.getDevices("XY").devices, activityContext);
		lv_pop_choose_device.setAdapter(adapter);
		lv_pop_choose_device.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ll_pop_device.setVisibility(View.GONE);
				// The choice is saved only when the default box is ticked. Storing type = position
				// lets the next initView skip the picker and start that same mode.
				if (cb_default.isChecked())
				{
					allDevices.getDevices("XY").devices.get(position).isDef = true;
					allDevices.getDevices("XY").deviceName = allDevices.getDevices("XY").devices.get(position).deviceName;
					allDevices.getDevices("XY").type = position;
					// 把配置文件保存起来
					CacheHelper.save("AllDevices", allDevices);
				}
				// 记录设备
				deviceMode = position;
				startMeasure();
			}
		});
	}

	// 优瑞恩血压计
	private boolean resultReceived = false;
	private Handler bpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b;
			switch (msg.what) {
				// The click listener is attached only on connection, so taps on tv_start before
				// the device is reached are ignored.
				case 3:
					//连接成功
					resultReceived = false; // 没有收到设备返回的血压数据
					hideBluetoothAnim();
					ll_hint.setVisibility(View.GONE);
					measureState = 1;
					startEnabled = false;
					tv_start.setBackgroundDrawable(activityContext.getResources().getDrawable(R.drawable.radius_main_5));
					tv_start.setOnClickListener(MeasureXYFragment.this);
					break;
				// Re-attaches the listener that onClick removed, so the user can send the start
				// command again.
				case 5:
					// 停止心跳动画，并提示测量失败
					tv_start.setOnClickListener(MeasureXYFragment.this);
					measureTimer.cancel();
					Toast.makeText(activityContext, "测量失败，请按说明穿戴好设备重试！", Toast.LENGTH_LONG).show();
					tv_start.setBackgroundDrawable(activityContext.getResources().getDrawable(R.drawable.radius_main_5));
					break;
				case 6:
					if (!resultReceived) {
						// 收到血压测量返回的结果
						tv_start.setOnClickListener(MeasureXYFragment.this);
						if (measureTimer != null)
							measureTimer.cancel();
						// The Uricon device delivers its reading as a Parcelable under "bean",
						// while the other two use plain int extras.
						PressureResultBean bean = (PressureResultBean) msg.getData().getParcelable("bean");

						result = new XYResultBean();
						result.ssy_num = bean.getSystolic() + "";
						result.szy_num = bean.getDiastolic() + "";
						result.xl_num = bean.getPulseRate() + "";

						// The timestamp is local time with a 24-hour clock, formatted when the
						// result arrives rather than when measuring began.
						testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date(System.currentTimeMillis()));
						resultReceived = true;
                        // 返回测量结果
						saveAndReturnResult("XYJ_YRN");
						tv_start.setBackgroundDrawable(activityContext.getResources().getDrawable(R.drawable.radius_main_5));
					}
					break;
				// The live value while measuring, shown in the heart-rate field.
				case 7:
					b = msg.getData();
					DataPacket packet = (DataPacket) b.getParcelable("bean");
					tv_heart_num.setText(packet.getValue() + "");
					break;
			}
		}
	};


	/**
	 * Handles the Yuwell device. It has no start button: the heartbeat animation begins on
	 * connection and ends when a result or disconnect arrives.
	 */
	private Handler pressureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pulseRate;
			Bundle bundle;
			switch (msg.what) {
				case 3:
					//连接成功
					hideBluetoothAnim();
					ll_hint.setVisibility(View.GONE);
					startEnabled = false;
					startHeartbeatAnim();
					break;
				// After a disconnect it scans again and restarts the search animation, unless the
				// fragment is already destroyed.
				case 8:
					//设备断开,连接失败
					if (measureTimer != null)
						measureTimer.cancel();
					if (!destroyed && pressureDevice != null) {
						Toast.makeText(activityContext, "设备断开，请重新连接设备！", Toast.LENGTH_LONG).show();
						pressureDevice.startScan();
						showBluetoothAnim();
					}
					break;
				case 6:
					// 收到测量结果
					if (!destroyed) {
						if (measureTimer != null)
							measureTimer.cancel();
						bundle = msg.getData();
						result = new XYResultBean();
						result.ssy_num = bundle.getInt("systolic") + "";
						result.szy_num = bundle.getInt("diastolic") + "";
						result.xl_num = bundle.getInt("pulseRate") + "";

						testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date(System.currentTimeMillis()));
						saveAndReturnResult("XYJ_YY");
					} else {
						if (pressureDevice != null)
							pressureDevice.disconnect();
					}
					break;
				case 7:
					// 设备返回的心率
					if (!destroyed) {
						// The live pulse arrives in arg1, not in the Bundle.
						pulseRate = msg.arg1;
						tv_heart_num.setText(pulseRate + "");
					} else {
						if (pressureDevice != null)
							pressureDevice.disconnect();
					}
					break;
			}
		}

	};

	// 脉搏波
	private Handler pulseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int pulseRate;
			Bundle bundle;
			switch (msg.what) {
				case 3:
					//连接成功
					hideBluetoothAnim();
					ll_hint.setVisibility(View.GONE);
					startEnabled = false;
					startHeartbeatAnim();
					break;
				case 8:
					//设备断开,连接失败
					if (measureTimer != null)
						measureTimer.cancel();
					if (!destroyed && pulseDevice != null) {
						Toast.makeText(activityContext, "设备断开，请重新连接设备！", Toast.LENGTH_LONG).show();
						pulseDevice.connect();
						showBluetoothAnim();
					}
					break;
				case 6:
					// 收到测量结果
					if (!destroyed) {
						if (measureTimer != null)
							measureTimer.cancel();
						bundle = msg.getData();
						result = new XYResultBean();
						result.ssy_num = bundle.getInt("systolic") + "";
						result.szy_num = bundle.getInt("diastolic") + "";
						result.xl_num = bundle.getInt("pulseRate") + "";

						testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date(System.currentTimeMillis()));
						// 返回测量结果
						saveAndReturnResult("XYJ_MBB");
					} else {
						if (pulseDevice != null)
							pulseDevice.disconnect();
					}
					break;
				case 7:
					// 设备返回的心率
					if (!destroyed) {
						pulseRate = msg.arg1;
						tv_heart_num.setText(pulseRate + "");
					} else {
						if (pulseDevice != null)
							pulseDevice.disconnect();
					}
					break;
			}
		}
	};

	/**
	 * Fires immediately and then every 250 ms. The what value is ignored, because heartHandler
	 * only counts ticks.
	 */
	private void startHeartbeatAnim()
	{
		// 心跳动画
		measureTimer = new Timer();
		measureTimer.scheduleAtFixedRate(new TimerTask()
		{
			public void run()
			{
				Message message = new Message();
				message.what = 0;
				heartHandler.sendMessage(message);
			}
		}, 0, 250);
	}

	/**
	 * equpCode records which device produced the reading and inputMode "2" is fixed for device
	 * input. The isAdded check keeps getActivity usable when a result arrives late.
	 */
	protected void saveAndReturnResult(String equpCode)
	{
		if (context != null && isAdded())
		{
			XYItemBean item = new XYItemBean();
			item.SSY = result.ssy_num;
			item.SZY = result.szy_num;
			item.XL_OF_XY = result.xl_num;
			item.testTime = testTime;
			item.inputMode = "2";
			item.equpCode = equpCode;
			// For example, an empty lastDate has length 0, so the reading opens XYTestActivity
			// with the patient id instead of being returned.
			if (lastDate != null && lastDate.length()>0)
			{
				Intent intent = new Intent();
				intent.putExtra("xyBean", item);
				getActivity().setResult(0, intent);
				getActivity().finish();
			} else
			{
				Intent intent = new Intent(context, XYTestActivity.class);
				intent.putExtra("xyBean", item);
				intent.putExtra("patientUserId", userId);
				startActivity(intent);
				getActivity().finish();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_guide:
				// Modes 1 and 2 share one guide page, and any other mode opens an empty url and
				// title.
				String url = "", title = "";
				switch (deviceMode)
				{
					case 0:
						url = ApiConfig.BASE_URL + "yindy/xueyj.htm";
						title = "优瑞恩血压计使用流程";
						break;
					case 1:
						url = ApiConfig.BASE_URL + "yindy/xueyj2.htm";
						title = "鱼跃血压计使用流程";
						break;
					case 2:
						url = ApiConfig.BASE_URL + "yindy/xueyj2.htm";
						title = "脉搏波血压计使用流程";
						break;
				}
				Navigator.startWebViewWithTitle(context, url, title);
				break;
			case R.id.tv_start:
				// Only a connected (measureState 1) mode 0 device acts on the start button; other
				// devices ignore taps.
				switch (measureState)
				{
					case 1:
						switch (deviceMode)
						{
							case 0:
								// Sends the device's fixed six-byte start command, then removes
								// the listener so the command cannot be resent until a result or
								// failure message re-attaches it.
								bpDevice.write(new byte[]{(byte) 0xfd, (byte) 0xfd, (byte) 0xfa, 0x05, 0x0d, 0x0a});
								tv_start.setText("测量中……");
								tv_start.setBackgroundDrawable(activityContext.getResources().getDrawable(R.drawable.radius_main_5));
								startHeartbeatAnim(); //表示设备测量中
								startEnabled = false;
								tv_start.setOnClickListener(null);
								break;
						}
						break;
				}
				break;
		}
	}

	/**
	 * Checked by pressureHandler and pulseHandler so that messages arriving after onDestroy
	 * disconnect the device instead of updating views.
	 */
	private boolean destroyed = false;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling the timer stops further heartbeat ticks from reaching heartHandler after the
		// views are gone.
		if (measureTimer != null)
		{
			measureTimer.cancel();
		}
		if (bpDevice != null)
		{
			bpDevice.disconnect();
		}
		if (pressureDevice != null) {
			pressureDevice.disconnect();
		}
		if(pulseDevice !=null)
		{
			pulseDevice.disconnect();
		}
		destroyed = true;
	}
}
