/*
 * Builds the chat input bar and turns user actions into SendListener calls: typed text with emoji
 * spans, hold-to-talk voice notes, emoji picks, and a "more" panel with gallery, camera and call
 * buttons. inputState tracks text or voice mode. The emoji panel, more panel and soft keyboard are
 * switched so that opening one closes the others: focus entering the input collapses both panels,
 * and a panel opener hides the keyboard first and shows the panel after a short delay. Recording
 * runs through the AudioRecordPlayUtil instance; it starts on press and finishes on release,
 * cancel or maximum duration. The gallery and camera paths require the hosting Context to be an
 * Activity.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.HelpDialogs;
import com.lorletor.doctor.synergy.photo.activity.AlbumActivity;
import com.lorletor.doctor.synergy.photo.util.ActivityStack;
import com.lorletor.doctor.widget.VisibilityAnimator;
import com.ixrelor.imkit.emoji.SelectEmojiView;
import com.ixrelor.imkit.listener.OnFaceOprateListener;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class MsgSenderView extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnTouchListener,
		OnFaceOprateListener, AudioRecordPlayUtil.OnInfoListener {

	private enum InputState {
		Text, Voice
	}

	/**
	 * Starts as Text; showTextInput and showVoiceInput are the only places that change it.
	 */
	private InputState inputState = InputState.Text;//当前输入状态
	private EditText inputEditText;	//文本编辑框
	private ImageView textSendButton;
	private ImageView micButton;	//mic按钮
	private Button voiceButton;
	private ImageView moreButton;
	private ImageView emojiButton;
	private SelectEmojiView emojiView;
	
	private View chatLine;

	private View moreContainer;
	private View photoButton;
	private View cameraButton;
	/**
	 * Public so the host can reach the call button; enableAtMode hides it.
	 */
	public View voipView;

	/**
	 * The instance is obtained with this view passed in, which is why the class implements its
	 * OnInfoListener callbacks such as onMaxDuration.
	 */
	private AudioRecordPlayUtil audioRecorder;
	private VisibilityAnimator zoomInAnimator;
	private VisibilityAnimator zoomOutAnimator;

	private SendListener sendListener;

	public MsgSenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated layout as this view's child, so the
		// lookups below search it.
		View root = inflater.inflate(R.layout.view_msg_sender_old, this);
		inputEditText = (EditText) root.findViewById(R.id.edt_chat_input);//文本编辑框
		textSendButton = (ImageView) root.findViewById(R.id.iv_chat_text_send);
		micButton = (ImageView) root.findViewById(R.id.iv_chat_microphone);//微转文 的 按钮
		voiceButton = (Button) root.findViewById(R.id.btn_sound);//微转文 的 按住说话
		moreButton = (ImageView) root.findViewById(R.id.btn_chat_more);
		emojiButton = (ImageView) root.findViewById(R.id.iv_chat_emoji);
		emojiView = (SelectEmojiView) root.findViewById(R.id.view_selectEmoji); //表情列表
		
		chatLine = root.findViewById(R.id.chat_line); //更多+表情 按钮的分割线
		
		emojiView.setVisibility(View.GONE);	//默认初始化隐藏表情列表
		
		moreContainer = root.findViewById(R.id.chat_more_container); //+号展开内容
		photoButton = root.findViewById(R.id.chat_photo);//  图库 button
		cameraButton = root.findViewById(R.id.chat_camera);//拍摄 button
		voipView = root.findViewById(R.id.chat_voip);
		
		voiceButton.setOnTouchListener(this);	//长按说话
		inputEditText.setOnClickListener(this);	//打字
		inputEditText.addTextChangedListener(this);	//@
		emojiView.setFaceOpreateListener(this);	//按下表情

		micButton.setOnClickListener(this);//微转文 按钮
		textSendButton.setOnClickListener(this);//发送 button
		moreButton.setOnClickListener(this);//更多
		emojiButton.setOnClickListener(this);//表情

		photoButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		voipView.setOnClickListener(this);

		audioRecorder = AudioRecordPlayUtil.getInstance(this, getContext());//录音类

		zoomInAnimator = new VisibilityAnimator(AnimationUtils.loadAnimation(getContext(), R.anim.chat_button_zoom_in));
		zoomOutAnimator = new VisibilityAnimator(AnimationUtils.loadAnimation(getContext(),
				R.anim.chat_button_zoom_out));

		//获取焦点时收起更多和表情
		inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when focus is gained; losing focus leaves the panels alone.
				// focusChatLine moves focus away so that a later tap on the input fires this
				// again.
				if (hasFocus) {
					if (moreContainer.getVisibility() == View.VISIBLE) {
						setMore(false);
					}
					if (emojiView.getVisibility() == View.VISIBLE) {
						setEmoji(false);
					}
				}
			}
		});
	}

	/**
	 * With no listener set, text sends, recorded voice notes, and camera, call and @ requests are
	 * ignored.
	 */
	public void setOnMsgSendListener(SendListener listener) {
		this.sendListener = listener;
	}

	/**
	 * 给当前输入框设置内容
	 * @param content
	 */
	public void setText(String content) {
		inputEditText.setText(content);
	}

	private void setSoftInputVisible(boolean isVisible) {
		// 设置键盘的显示
		InputMethodManager inputManager = (InputMethodManager) inputEditText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (isVisible) {
			inputManager.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
		} else {
			inputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
		}
	}

	private boolean isKeyboardActive() {
		InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// True while the input is the keyboard's current target; onClick uses this to choose how
		// long to wait before showing a panel.
		return imm.isActive(inputEditText);
	}

	// 获取焦点
	private void focusChatLine() {
		// Making the divider focusable lets it take focus from the input, so the focus listener
		// can run again when the input is next tapped.
		chatLine.setFocusable(true);
		chatLine.setFocusableInTouchMode(true);
		chatLine.requestFocus();
	}

	private void startVoiceRecord() {
		beginRecording();
	}

	/**
	 * 设置语音文件名，开始录音。
	 */
	private void beginRecording() {
		// A fresh random name for each recording gives every voice note its own file.
		String fileName = UUID.randomUUID().toString() + ".amr";//使用UUID生成随机文件名
		audioRecorder.setFileName(fileName);
		audioRecorder.startRecording();
	}

	private void toggleInputMode() {
		emojiView.setVisibility(View.GONE);
		moreContainer.setVisibility(View.GONE);
		emojiButton.setSelected(false);
		// Both panels are closed first. In Voice mode the bar switches to text and raises the
		// keyboard; in Text mode the state stays unchanged and the listener is only notified.
		switch (inputState) {
		case Voice:
			showTextInput();
			setSoftInputVisible(true);
			break;

		case Text:
			if (sendListener != null) {
				sendListener.onTextModeClick();
			}
			break;

		default:
			break;
		}
	}

	
	private void showTextInput() {
		inputState = InputState.Text;
		voiceButton.setVisibility(View.GONE); //那个长按 说话 的按钮
		inputEditText.setVisibility(View.VISIBLE);//文本编辑框显示
		micButton.setSelected(false);
		inputEditText.setFocusable(true);
		// If the input was not already focused, this focus change also runs the listener that
		// closes open panels.
		inputEditText.requestFocus();
	}

	private void showVoiceInput() {
		inputState = InputState.Voice;
		voiceButton.setVisibility(View.VISIBLE);
		inputEditText.setVisibility(View.GONE);
		micButton.setSelected(true);
	}

	private void sendTextMessage() {
		if (sendListener != null) {

			Editable draCotent = inputEditText.getText();
			// The emoji spans in the editable are converted back to message text before the
			// emptiness check.
			String content = ParseEmojiMsgUtil.convertDraToMsg(draCotent, getContext());

			// Whitespace-only input is not sent and stays in the box; the box is cleared only
			// after onTextSend returns.
			if (!content.trim().isEmpty()) {
				sendListener.onTextSend(content);
				inputEditText.setText("");
			}
		}
	}

	/**
	 * 录音完成
	 */
	private void finishVoiceRecord() {
		audioRecorder.stopRecording();
		// Presses longer than 300 ms count; exactly 300 ms gets the too-short toast instead.
		if (audioRecorder.getRecordMilliseconds() > 300) {
			if (sendListener != null) {
				String path = audioRecorder.getOutputFileName();
				File file = new File(path);
				// A file of 10 bytes or less is sent nowhere, and no toast is shown.
				if (file.exists() && file.length() > 10) {
					// Duration is in whole seconds, rounded down but at least 1: 500 ms gives 1,
					// 2999 ms gives 2 and 61500 ms gives 61.
					long seconds = Math.max(1, audioRecorder.getRecordMilliseconds() / 1000);
					sendListener.onVoiceRecorded(path, String.valueOf(seconds));
				}
			}
		} else if (audioRecorder.getRecordMilliseconds() <= 300) {
			ToastUtil.show("按键时间太短");
		}
	}

	//big face
	private void setEmoji(boolean isShow) {
		if (isShow) {//显示表情列表
			emojiView.setVisibility(View.VISIBLE);
			// While the panel is open the button shows a keyboard icon, because tapping it then
			// brings the keyboard back.
			emojiButton.setImageResource(R.drawable.btn_chat_keyboard);
		} else {
			emojiView.setVisibility(View.GONE);
			emojiButton.setImageResource(R.drawable.icon_chat_emoji);
		}
	}

	//mic 显示
	private void setMic(boolean isShow) {
		if (isShow) {
			showVoiceInput();
		} else {
			showTextInput();
		}
	}

	//更多
	private void setMore(boolean isShow) {
		if (isShow) {
			moreContainer.setVisibility(View.VISIBLE);
		} else {
			moreContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the bar in voice mode and closes the keyboard and both panels; the typed text is kept.
	 */
	public void resetInputPanels() {
		showVoiceInput();
		setSoftInputVisible(false);
		setEmoji(false);
		setMore(false);
	}

	/**
	 * Set only by enableAtMode and never cleared in this class, so @ detection stays on once
	 * enabled.
	 */
	private boolean atEnabled;

	public void enableAtMode() {
		atEnabled = true;
		voipView.setVisibility(View.GONE);
	}

	/**
	 * Whitespace-only text counts as empty: the send button hides at once and the mic zooms back
	 * in. Any other text swaps the two with zoom animations.
	 */
	@Override
	public void afterTextChanged(Editable text) {
		// 有输入时就不能按了
		if (text.toString().trim().length() > 0) {
			zoomInAnimator.startAnimation(textSendButton, VISIBLE);
			zoomOutAnimator.startAnimation(micButton, INVISIBLE);
		} else {
			textSendButton.setVisibility(INVISIBLE);
			zoomInAnimator.startAnimation(micButton, VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public EditText getChatInputEditText() {
		return inputEditText;
	}

	/**
	 * The host receives the bar's results through these callbacks; every call site in this class
	 * checks the listener for null first.
	 */
	public interface SendListener {

		/**
		 * duration is whole seconds as decimal text, at least "1".
		 */
		void onVoiceRecorded(String path, String duration);

		void onTextSend(String text);

		void onRecordingStateChanged(boolean isStart);

		/**
		 * Called with the target path as soon as the camera is launched, before any photo has been
		 * written there.
		 */
		void onPhotoTaken(String path);

		void onVoipClick();

		void onAtRequested();

		void onCameraClick();

		void onTextModeClick();
	}

	public String getText() {
		return inputEditText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		long delayTime = 10; // ms
		// When the keyboard is active, the wait is 500 ms instead of 10, so a panel opens after
		// the keyboard has had time to go.
		if (isKeyboardActive()) { // 键盘激活状态
			delayTime = 500;
			}
            
		switch (v.getId()) {
		case R.id.edt_chat_input://打字
			setEmoji(false);
			setMore(false);
			break;
		case R.id.iv_chat_microphone://微转文 button
			toggleInputMode();
			break;
		case R.id.iv_chat_emoji:
			focusChatLine();
			if (emojiView.getVisibility() == View.VISIBLE) {//bigFace Open
				setEmoji(false);  //关闭bigFace
				inputEditText.requestFocus();
				setSoftInputVisible(true);  //弹出键盘
			} else {  //bigface 关闭
				// setMic(false) focuses the input, so focusChatLine runs again afterward to take
				// focus off it before the panel opens.
				setMic(false);
				focusChatLine();  //分割线获取焦点
				setMore(false);   //关闭更多页面
				setSoftInputVisible(false); //隐藏键盘
				
				// The Handler is created on the thread handling the click, so the delayed
				// setEmoji(true) runs on that thread after delayTime.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setEmoji(true);  // bigface 显示
					}
				}, delayTime);
			}
			break;
		case R.id.iv_chat_text_send://发送 button
			sendTextMessage();
			break;
		case R.id.btn_chat_more://更多 button
			focusChatLine(); //获取焦点
			setSoftInputVisible(false);  //隐藏软键盘
			setEmoji(false);  //隐藏表情
			if (moreContainer.getVisibility() == View.VISIBLE) {//是否显示图片   拍照    电话 页面
				setMore(false); //隐藏
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setMore(true); //显示
					}
				}, delayTime);
			}
			break;
		case R.id.chat_photo://图库 button
			// The cast requires the view's Context to be an Activity; the album result comes back
			// to that Activity with request code 1003.
			Intent intent = new Intent(getContext(), AlbumActivity.class);
			// maxSelectable is a static field, so setting it here affects every later reader.
			ActivityStack.maxSelectable = 9;
			intent.putExtra("key_from_activity", 100);
			((Activity) getContext()).startActivityForResult(intent, 1003);
			break;
		case R.id.chat_camera:		//拍摄 button  
			// The camera button only notifies the listener; takePhoto is a separate public method
			// the host can call.
			if (sendListener != null) {
				sendListener.onCameraClick();
			}
			break;
		case R.id.chat_voip:
			if (sendListener != null) {
				sendListener.onVoipClick();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view == voiceButton) { //长按说话 button
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下
				// IllegalStateException is also a RuntimeException, so both handlers do the same
				// thing: stop the recorder, show help, report that recording is off and return
				// false.
				try {
					startVoiceRecord(); //开始录音
				} catch (IllegalStateException e) {
					AudioRecordPlayUtil.getInstance(this, getContext()).stopRecording();
					HelpDialogs.showHelpDialogWithCancel(getContext());//显示帮助的dialog
					if (sendListener != null) {
						sendListener.onRecordingStateChanged(false);
					}
					return false;
				} catch (RuntimeException e) {
					AudioRecordPlayUtil.getInstance(this, getContext()).stopRecording();
					HelpDialogs.showHelpDialogWithCancel(getContext());
					if (sendListener != null) {
						sendListener.onRecordingStateChanged(false);
					}
					return false;
				}
				// Reached only when starting succeeded: the label changes and the listener hears
				// true.
				voiceButton.setText("松开 结束");
				if (sendListener != null) {
					sendListener.onRecordingStateChanged(true);
				}
				break;

			// Release and cancel are handled alike. The isStopRecording check skips finishing when
			// the recorder already reports itself stopped, so the stop and the send path are not
			// repeated.
			case MotionEvent.ACTION_UP: // 抬起
			case MotionEvent.ACTION_CANCEL:
				// 未启动语音输入，不需要关闭语音输入
				if (!AudioRecordPlayUtil.getInstance(this, getContext()).isStopRecording()) {
					finishVoiceRecord();//结束录音
					voiceButton.setText("按住 说话");
					if (sendListener != null) {
						sendListener.onRecordingStateChanged(false);
					}
				}
				break;
			default:
				break;
			}

		} else if (view == inputEditText) { //点击输入框
			emojiView.setVisibility(View.GONE); //表情 收缩
			emojiButton.setSelected(false);
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// count == 1 means exactly one character was inserted at start, so substring(0, start + 1)
		// ends with that character. Typing "@" after "hi" gives start 2 and "hi@", which asks the
		// listener. Pasting "@x" inserts 2 characters and does not.
		if (atEnabled) {
			if (count == 1) { // 新添加
				if (s.toString().substring(0, start + 1).endsWith("@")) {
					if (sendListener != null) {
						sendListener.onAtRequested();
					}
				}
			}
		}
	}

	@Override
	public void onFaceDeleted() {
		int selection = inputEditText.getSelectionStart();
		String text = inputEditText.getText().toString();
		// If the character before the cursor is "]" and a "[" precedes it, everything from the
		// last "[" before the cursor to the cursor is removed. For example, "hi[ok]" with the
		// cursor at 6 becomes "hi". Otherwise one character before the cursor is deleted.
		if (selection > 0) {
			String charBeforeCursor = text.substring(selection - 1, selection);
			int start = text.lastIndexOf("[", selection - 1);
			if ("]".equals(charBeforeCursor) && start >= 0) {
				inputEditText.getText().delete(start, selection);
				return;
			}
			inputEditText.getText().delete(selection - 1, selection);
		}
	}

	@Override
	public void onFaceSelected(SpannableString face) {
		if (face != null) {
			// append adds the face at the end of the text, not at the cursor.
			inputEditText.append(face);
		}
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// A null external cache directory is treated as missing external storage.
		if (this.getContext().getExternalCacheDir() == null) {
			Toast.makeText(getContext(), "外部存储不存在", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file goes in a launchr folder at the external storage root and is named by the
			// current time in milliseconds.
			String imgUrl = Environment.getExternalStorageDirectory() + "/launchr/" + System.currentTimeMillis()
					+ ".jpg";
			try {
				File file = new File(imgUrl);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// The empty file is created first so its Uri can be given to the camera as
				// EXTRA_OUTPUT.
				if (!file.exists()) {
					file.createNewFile();
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				((Activity) getContext()).startActivityForResult(intent, 1002);
				if (sendListener != null) {
					// The path is reported right after launch; request code 1002 brings the
					// camera's outcome to the hosting Activity.
					sendListener.onPhotoTaken(imgUrl);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getContext(), "拍照失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onVolume(int volume) {
	}

	@Override
	public void onPlayCompletion() {
	}

	@Override
	public void onMaxDuration() {
		// Handles the recorder's maximum-duration callback the same way as a release: finish,
		// reset the label and report that recording is off.
		finishVoiceRecord();
		voiceButton.setText("按住 说话");
		if (sendListener != null) {
			sendListener.onRecordingStateChanged(false);
		}
	}

	@Override
	public void onMaxFileSize() {
	}

}
