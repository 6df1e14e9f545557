/*
 * Runs a pulse-oximeter measurement screen. A BLE connector started in initView reports through
 * the Handler. Its code-6 byte chunks go to a DataParser, which hands frames to a lazily built
 * OximeterFrameDecoder, which calls onValuesChanged. Readings are kept only while measuring is
 * true, and each one posts 303 so spo2 and pulse rate are shown. Tapping tv_start toggles state
 * between 0 and 1; stopping by tap or by message 301 uploads the last reading, and a reply
 * carrying testDataId opens XYangResultActivity and finishes the host. A disconnect (8) resets the
 * toggle and scans again.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.bluetooth.BluetoothConnector;
import com.lorletor.doctor.bluetooth.oximeter.DataParser;
import com.lorletor.doctor.bluetooth.oximeter.OximeterFrameDecoder;
import com.lorletor.doctor.bluetooth.oximeter.OximeterFrameDecoder.Listener;
import com.lorletor.doctor.bluetooth.oximeter.OximeterFrameDecoder.Measurement;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.XYangResultActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血氧界面
 */
public class MeasureXYangFragment extends BaseFragment implements Listener {
	@ViewId(R.id.iv_sound)
	private ImageView iv_sound;
	@ViewId(R.id.tv_start)
	private TextView tv_start;
	@ViewId(R.id.ll_num)
	private LinearLayout ll_num;
	@ViewId(R.id.tv_xyang_num)
	private TextView tv_xyang_num;
	@ViewId(R.id.tv_mb_num)
	private TextView tv_mb_num;
	@ViewId(R.id.iv_hint)
	private ImageView iv_hint;
	@ViewId(R.id.tv_guide)
	private TextView tv_guide;
	@ViewId(R.id.pb_oxy)
	private ProgressBar pb_oxy;
	@ViewId(R.id.ll_bluetooth_anim)
	private LinearLayout ll_bluetooth_anim;
	@ViewId(R.id.iv_bluetooth_anim)
	private ImageView iv_bluetooth_anim;

	private BluetoothConnector bluetoothConnector;
	private DataParser dataParser;
	/**
	 * Created on the first frame the parser emits rather than in initView, so it stays null until
	 * data arrives.
	 */
	private OximeterFrameDecoder dataHandler;
	private Context context;
	/**
	 * Replaced with a new list on each start tap, so a submission only sees readings from the
	 * current session.
	 */
	private List<Measurement> results;
	/**
	 * Applied to pb_oxy when message 302 arrives.
	 */
	private int progress = 0;
	private String measureId;
	/**
	 * Gates onValuesChanged: while false, frames are still decoded but their readings are dropped.
	 */
	private boolean measuring = false;
	private int state = 0;// 0开始位置；1测量中

	private AnimationDrawable bluetoothAnimation;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_measure_xyang;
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

		iv_sound.setOnClickListener(this);
		tv_guide.setOnClickListener(this);

		// Auto-start connecting
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
		} else {
			// The scanning animation runs until the handler gets code 3 or 8.
			startBluetoothAnim();
			bluetoothConnector = new BluetoothConnector(context, handler);
			bluetoothConnector.startScan();
		}

		// 血氧数据接收
		dataParser = new DataParser(DataParser.Protocol.BCI, new DataParser.FrameListener() {
			@Override
			public void onFrame(int[] frame) {
				if (dataHandler == null) {
					dataHandler = new OximeterFrameDecoder(MeasureXYangFragment.this);
				}
				dataHandler.decodeFrame(frame);
			}
		});
		dataParser.start();
	}

	@Override
	public void initData() {
	}

	/**
	 * Uploads only the newest reading: for readings A, B, C taken in one session only C is sent.
	 * results must already exist, which the start tap guarantees.
	 */
	protected void submitLastResult() {
		if (results.size() > 0) {
			Measurement finalResult = results.get(results.size() - 1);
			uploadResult(finalResult.getSpo2(), finalResult.getPulseRate(), finalResult.getSensorStatus());
		} else {
			Toast.makeText(context, "未取到数据，请重试……", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The no-arg Handler binds to the looper of the thread constructing the fragment, so messages
	 * posted from other threads do their UI work there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data;
			switch (msg.what) {
			// 获取设备连接成功
			case 3:
				// Acts only if a connector was created, that is, when the phone supports BLE.
				if (bluetoothConnector != null) {
					stopBluetoothAnim();
					tv_start.setText("开始测量");
					iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xyang_hint1));
					tv_start.setBackgroundResource(R.drawable.radius_main_5);
					tv_start.setTextColor(context.getResources().getColor(R.color.white));
					// The start button becomes tappable only after a connection; case 8 removes
					// the listener again.
					tv_start.setOnClickListener(MeasureXYangFragment.this);
				}
				break;
			// 获取设备连接失败
			case 8:
				stopBluetoothAnim();
				iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xyang_hint2));
				Toast.makeText(context, "设备断开，请重新连接设备！", Toast.LENGTH_LONG).show();
				tv_start.setText("获取设备中……");
				tv_start.setBackgroundResource(R.drawable.radius_main_border_5);
				tv_start.setTextColor(context.getResources().getColor(R.color.main_color));
				// Resetting measuring and state means readings gathered before the disconnect are
				// not uploaded and a new session needs a fresh start tap.
				tv_start.setOnClickListener(null);
				measuring = false;
				state = 0;
				bluetoothConnector.startScan();
				break;
			// 接收数据
			case 6:
				data = msg.getData();
				byte[] byteArray = data.getByteArray("byte");
				// Each received chunk is passed to the parser, which calls onFrame for the frames
				// it assembles.
				dataParser.feed(byteArray);
				break;
			case 303:
				// Shows the reading onValuesChanged just appended.
				showResult(results.get(results.size() - 1));
				break;
			case 301:
				measuring = false;
				// Only an active session (state 1) is submitted; a 301 while idle just resets the
				// button and progress bar.
				if (state == 1) {
					submitLastResult();
				}
				state = 0;
				tv_start.setText("开始测量");
				tv_start.setBackgroundResource(R.drawable.radius_main_5);
				tv_start.setTextColor(context.getResources().getColor(R.color.white));
				tv_start.setOnClickListener(MeasureXYangFragment.this);
				pb_oxy.setProgress(0);
				break;
			case 302:
				pb_oxy.setProgress(progress);
				break;
			}
		}
	};

	/**
	 * 上传测量记录
	 * 
	 * @param spo2
	 * @param pulseRate
	 * @param status
	 */
	private void uploadResult(int spo2, int pulseRate, int status) {
		// Without a host activity, or if isAdded() is false, nothing is sent and no result page opens.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		// The reply is handled in the three-argument onError. Its testDataId names the saved
		// record; an absent or empty id leaves the user on this screen.
		LoadingCallback callback = new LoadingCallback(getActivity()) {

			@Override
			public void onError(String code, String message) {
			}

			@Override
			public void onError(String response, String code, String message) {// 暂时借用接口返回的string类型，需要获取testId
				try {
					JSONObject jsonObject = new JSONObject(response);
					String testId = jsonObject.optString("testDataId");
					if (testId != null && !testId.equals("")) {
						openResultPage(testId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		// The record id is taken from the current time at the moment of upload.
		measureId = DateUtils2.now();
		ApiRequests.addOxyTestData(callback, userId, measureId, spo2 + "", pulseRate + "", status + "", "2");
	}

	private void showResult(Measurement result) {
		tv_xyang_num.setText(result.getSpo2() + "%");
		tv_mb_num.setText(result.getPulseRate() + "");
	}

	@Override
	public void onValuesChanged() {
		// Reads the decoder's current measurement each time it reports a change.
		Measurement result = dataHandler.getState();
		if (measuring) {
			results.add(result);
			// UI updates are handed to the handler via 303 rather than done in this callback.
			handler.sendEmptyMessage(303);
		}
	}

	@Override
	public void onWaveform(int waveform) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guide:
			String guideUrl = ApiConfig.WEB_BASE_URL + "yindy/xueyy.htm";
			Navigator.startWebViewWithTitle(getActivity(), guideUrl, "血氧仪使用流程");
			break;
		case R.id.tv_start:
			switch (state) {
			case 0:
				// state 0 → 1: begins a session with an empty result list and swaps the hint image
				// for the number panel.
				measuring = true;
				iv_hint.setVisibility(View.GONE);
				ll_num.setVisibility(View.VISIBLE);
				tv_start.setText("结束");
				tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
				tv_start.setTextColor(context.getResources().getColor(R.color.white));
				results = new ArrayList<Measurement>();
				state = 1;
				break;
			case 1:
				// Clearing measuring before submitting means no reading can be appended after the
				// one chosen for upload.
				measuring = false;
				submitLastResult();
				tv_start.setText("开始测量");
				tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
				tv_start.setTextColor(context.getResources().getColor(R.color.white));
				tv_start.setOnClickListener(this);
				state = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 断开蓝牙连接
		if (bluetoothConnector != null) {
			// Disconnects first, then stops the parser that was fed by this connection.
			bluetoothConnector.disconnect();
		}
		if (dataParser != null) {
			dataParser.stop();
		}
	}

	/**
	 * 跳转到App内测量结果展示页面（血氧）
	 */
	private void openResultPage(String testId) {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		Intent intent = new Intent(getActivity(), XYangResultActivity.class);
		intent.putExtra("testId", testId);
		startActivity(intent);
		((MeasureActivity) getActivity()).finish();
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
		// The null check covers stopping before any animation was started, as when BLE is
		// unsupported.
		if (bluetoothAnimation != null) {
			bluetoothAnimation.stop();
		}
	}
}
