/*
 * Reads a lipid analyser over BLE with no start button: measurement runs as soon as data arrives.
 * BleConnector reports through the Handler. Codes 3 and 8 swap hints and rescan, while code-6
 * chunks are collected into receivedBytes until the length given by a 0x55 0xAA header is reached.
 * parseResult turns those bytes into text lines and fills four value/prefix pairs, and
 * uploadResult sends them with the current time. The reply's testDataId is then passed once to
 * XZResultActivity, guarded by resultOpened, before the host is finished.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.bluetooth.BleConnector;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.XZResultActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血脂界面
 */
public class MeasureXZFragment extends BaseFragment {
	@ViewId(R.id.iv_sound)
	private ImageView iv_sound;
	@ViewId(R.id.tv_start)
	private TextView tv_start;
	@ViewId(R.id.iv_hint)
	private ImageView iv_hint;
	@ViewId(R.id.tv_guide)
	private TextView tv_guide;
	@ViewId(R.id.rl_guide)
	private RelativeLayout rl_guide;
	@ViewId(R.id.tv_time)
	private TextView tv_time;
	@ViewId(R.id.rl_time)
	private RelativeLayout rl_time;
	@ViewId(R.id.ll_bluetooth_anim)
	private LinearLayout ll_bluetooth_anim;
	@ViewId(R.id.iv_bluetooth_anim)
	private ImageView iv_bluetooth_anim;

	private double cholesterol;// 胆固醇
	private double triglyceride;// 三酰甘油
	private double ldl;
	private double hdl;
	/**
	 * Each prefix holds the leading "<" or ">" of its reported value, or an empty string; the
	 * paired double holds the number after it.
	 */
	private String cholPrefix;
	private String trigPrefix;
	private String ldlPrefix;
	private String hdlPrefix;
	private BleConnector bleConnector;
	private Context context;
	/**
	 * -1 means no header has been read; otherwise it is the header's length field plus 14.
	 */
	private int expectedLength = -1;// 接收的字节长度
	private byte[] receivedBytes;// 待解析的所有字节数组
	/**
	 * Prevents a second result page if another complete packet is uploaded after the first.
	 */
	private boolean resultOpened = false;
	private String testId;// 测量结果记录id

	private AnimationDrawable bluetoothAnimation;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_measure_xt;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected void initView() {
		// Requires an argument bundle carrying patientUserId.
		userId = getArguments().getString("patientUserId");
		context = getActivity();
		// The guide and time rows are hidden because this device needs no user-driven timing.
		rl_guide.setVisibility(View.GONE);
		iv_sound.setOnClickListener(this);
		tv_guide.setOnClickListener(this);
		rl_time.setVisibility(View.GONE);
		iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xz_hint1));
		// Auto-start connecting
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
		} else {
			startBluetoothAnim();
			bleConnector = new BleConnector(context, handler);
			bleConnector.startScan();
		}
	}

	@Override
	public void initData() {
	}

	/**
	 * 拼接字节
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public byte[] concatBytes(byte[] a, byte[] b) {
		// Returns a new array of a followed by b; 3 bytes and 2 bytes give 5. Neither input is
		// modified.
		byte[] concat = new byte[a.length + b.length];
		System.arraycopy(a, 0, concat, 0, a.length);
		System.arraycopy(b, 0, concat, a.length, b.length);
		return concat;
	}

	protected void uploadResult() {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		// The timestamp uses the device's default time zone and is sent as yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String testTime = format.format(new Date(System.currentTimeMillis()));

		ApiRequests.addXzLipidTestDataWithSymptoms(new LoadingCallback(getActivity()) {
			@Override
			public void onError(String code, String message) {
			}

			@Override
			public void onError(String response, String code, String message) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Stored in the field for openResultPage; a missing key yields an empty string
					// rather than null.
					testId = jsonObject.optString("testDataId");
					openResultPage();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, userId, testTime, "2", trigPrefix, triglyceride, cholPrefix, cholesterol, hdlPrefix, hdl, ldlPrefix, ldl);
	}

	/**
	 * 跳转到App内测量结果展示页面（卡迪克血脂观察）
	 */
	protected void openResultPage() {
		// resultOpened makes this a one-shot even if several uploads complete.
		if (resultOpened || getActivity() == null || !isAdded()) {
			return;
		}
		Intent intent = new Intent(getActivity(), XZResultActivity.class);
		intent.putExtra("testId", testId);
		startActivity(intent);
		((MeasureActivity) getActivity()).finish();
		// Set after starting the page, so a return from any guard leaves it false.
		resultOpened = true;
	}

	/**
	 * 解析血脂数据
	 */
	protected void parseResult() {
		// Each byte becomes one char of value 0 to 255: %02X gives the unsigned hex pair, so byte
		// -1 → "FF" → 255.
		String result = "";
		byte[] data = receivedBytes;
		for (byte b : data) {
			result += (char) Integer.parseInt(String.format("%02X", b), 16);
		}

		// Removing spaces lets "CHOL : 5.2 mmol/L" become "CHOL:5.2mmol/L" before keys and values
		// are matched.
		result = result.replace(" ", "");
		String[] split = result.split("\r\n");
		for (int i = 0; i < split.length; i++) {
			if (split[i].startsWith("CHOL")) {// col
				if (split[i].contains(":")) {
					// Takes the text after the first colon and strips the unit: "CHOL:5.2mmol/L"
					// gives prefix "" and 5.2, "CHOL:<2.6mmol/L" gives prefix "<" and 2.6.
					String tempString = split[i].split(":")[1];
					tempString = tempString.replace("mmol/L", "");
					if (tempString.startsWith("<") || tempString.startsWith(">")) {
						cholPrefix = tempString.substring(0, 1);
						cholesterol = Double.parseDouble(tempString.substring(1));
					} else {
						cholPrefix = "";
						try {
							cholesterol = Double.parseDouble(tempString);
						} catch (Exception e) {
							// -1 marks an unparsable plain value and is uploaded as such.
							cholesterol = -1;
						}
					}
				}
			} else if (split[i].startsWith("HDLCHO")) {// hdl
				if (split[i].contains(":")) {
					String tempString = split[i].split(":")[1];
					tempString = tempString.replace("mmol/L", "");
					if (tempString.startsWith("<") || tempString.startsWith(">")) {
						hdlPrefix = tempString.substring(0, 1);
						hdl = Double.parseDouble(tempString.substring(1));
					} else {
						hdlPrefix = "";
						try {
							hdl = Double.parseDouble(tempString);
						} catch (Exception e) {
							hdl = -1;
						}
					}
				}
			} else if (split[i].startsWith("TRIG")) {// TRIG
				if (split[i].contains(":")) {
					String tempString = split[i].split(":")[1];
					tempString = tempString.replace("mmol/L", "");
					if (tempString.startsWith("<") || tempString.startsWith(">")) {
						trigPrefix = tempString.substring(0, 1);
						triglyceride = Double.parseDouble(tempString.substring(1));
					} else {
						trigPrefix = "";
						try {
							triglyceride = Double.parseDouble(tempString);
						} catch (Exception e) {
							triglyceride = -1;
						}
					}
				}
			} else if (split[i].startsWith("CALCLDL")) {// ldl
				if (split[i].contains(":")) {
					String tempString = split[i].split(":")[1];
					tempString = tempString.replace("mmol/L", "");
					if (tempString.startsWith("<") || tempString.startsWith(">")) {
						ldlPrefix = tempString.substring(0, 1);
						ldl = Double.parseDouble(tempString.substring(1));
					} else {
						ldlPrefix = "";
						try {
							ldl = Double.parseDouble(tempString);
						} catch (Exception e) {
							ldl = -1;
						}
					}
				}
			}

		}
		// 重置接收的字节
		receivedBytes = null;
		// With both cleared, the next chunk must start with a new header.
		expectedLength = -1;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data;
			byte[] newReceivedLength;
			switch (msg.what) {
			// 获取蓝牙连接成功
			case 3:
				// No start tap is needed; once connected the screen just waits for the device's
				// packet.
				stopBluetoothAnim();
				tv_start.setText("测量中……");
				iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xz_hint2));
				break;
			// 获取蓝牙连接失败
			case 8:
				iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xz_hint1));
				tv_start.setText("获取设备中……");
				// Scans again on failure; any partly received bytes stay in receivedBytes.
				bleConnector.startScan();
				break;
			// 接收数据
			case 6:
				data = msg.getData();
				newReceivedLength = data.getByteArray("byte");
				// 拼接收到的任意长度的byte数组
				if (receivedBytes != null) {
					// Chunks after the first are appended unchecked until the expected length is
					// met.
					receivedBytes = concatBytes(receivedBytes, newReceivedLength);
				} else {
					receivedBytes = newReceivedLength;
					// 判断根据包自身标识获取发送包总长度
					if (receivedBytes.length > 4 && receivedBytes[0] == (byte) 0x55 && receivedBytes[1] == (byte) 0xaa) {
						// Bytes 2 and 3 form a big-endian length. For 0x01 and 0x2C, "1"+"2c" =
						// 0x12C = 300, so expectedLength is 314. Only the low byte is zero-padded,
						// which keeps the result equal to byte2*256+byte3.
						String lengthHex = Integer.toHexString(receivedBytes[2] & 0xff) + String.format("%02x", receivedBytes[3] & 0xff);
						expectedLength = Integer.parseInt(lengthHex, 16) + 14;// 包中长度不包括14位头尾
					} else {
						// Without the header, the chunk is dropped so the next one is checked again.
						receivedBytes = null;
					}
				}

				// 获取设备包总长度并满足时进行解析
				if (expectedLength != -1 && receivedBytes.length >= expectedLength) {
					parseResult();
					// Upload follows parsing, so the fields hold this packet's values when sent.
					uploadResult();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guide:
			// Only the guide row is handled here; other registered clicks fall to default.
			String guideUrl = ApiConfig.WEB_BASE_URL + "yindy/xuety.htm";
			Navigator.startWebViewWithTitle(getActivity(), guideUrl, "卡迪克血脂仪使用流程");
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 断开蓝牙连接
		if (bleConnector != null) {
			// No parser exists here; the raw bytes are parsed directly in the handler.
			bleConnector.disconnect();
		}
	}

	private void startBluetoothAnim() {
		ll_bluetooth_anim.setVisibility(View.VISIBLE);
		iv_bluetooth_anim.setBackgroundResource(R.drawable.bluetooth_xy_anim);
		// The resource set just above is an animation drawable, so the cast yields the object to
		// start and later stop.
		bluetoothAnimation = (AnimationDrawable) iv_bluetooth_anim.getBackground();
		bluetoothAnimation.start();
	}

	private void stopBluetoothAnim() {
		ll_bluetooth_anim.setVisibility(View.INVISIBLE);
		if (bluetoothAnimation != null) {
			bluetoothAnimation.stop();
		}
	}
}
