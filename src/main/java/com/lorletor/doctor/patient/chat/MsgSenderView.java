/*
 * Chat input bar that lets the user send either typed text with emoji or a held-down voice
 * recording, with extra panels for emoji and more actions. The constructor inflates the layout,
 * registers this view as click, touch and text listener on the children, and gets the shared
 * recorder with this view as its info callback. The inputState field decides whether the text box
 * or the hold-to-talk button is shown. The click handlers close the other panels and the keyboard
 * before showing one. Results leave only through OnMsgSendListener, which is also handed to the
 * action panel.
 */
package com.lorletor.doctor.patient.chat;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.util.HelpDialogs;
import com.lorletor.doctor.widget.VisibilityAnimator;
import com.ixrelor.imkit.emoji.SelectEmojiView;
import com.ixrelor.imkit.listener.OnFaceOprateListener;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;

import java.io.File;
import java.util.UUID;

public class MsgSenderView extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnKeyListener, View.OnTouchListener, OnFaceOprateListener, AudioRecordPlayUtil.OnInfoListener {
	public MsgSenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as root attaches the layout's children directly to this
		// RelativeLayout, so the findViewById calls below search them.
		View root = LayoutInflater.from(context).inflate(R.layout.view_msg_sender_patient, this);
		btnMore = (ImageView) root.findViewById(R.id.ViewMsgSenderPaitent_btnChatMore);
		btnEmoji = (ImageView) root.findViewById(R.id.ViewMsgSenderPaitent_ivChatEmoji);
		inputEditText = (EditText) root.findViewById(R.id.ViewMsgSenderPaitent_edtChatInput);
		btnVoice = (Button) root.findViewById(R.id.ViewMsgSenderPaitent_btnSound);
		btnSend = (ImageView) root.findViewById(R.id.ViewMsgSenderPaitent_ivChatTextSend);
		btnMic = (ImageView) root.findViewById(R.id.ViewMsgSenderPaitent_ivChatMicrophone);
		emojiView = (SelectEmojiView) root.findViewById(R.id.ViewMsgSenderPaitent_viewSelectEmoji);
		moreView = (PaitentChatMoreView) root.findViewById(R.id.ViewMsgSenderPaitent_PaitentChatMoreView);
		chatLine = root.findViewById(R.id.chat_line);

		emojiView.setVisibility(GONE);
		btnVoice.setOnTouchListener(this);
		inputEditText.setOnClickListener(this);
		inputEditText.addTextChangedListener(this);
		emojiView.setFaceOpreateListener(this);
		btnMic.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnEmoji.setOnClickListener(this);
		if (isGroup) {
			inputEditText.setOnKeyListener(this);
		}
		// The recorder is obtained with this view as its OnInfoListener, so onMaxDuration and the
		// other recorder callbacks below arrive here.
		recordUtil = AudioRecordPlayUtil.getInstance(this, getContext());
		zoomInAnimation = new VisibilityAnimator(AnimationUtils.loadAnimation(getContext(), R.anim.chat_button_zoom_in));
		zoomOutAnimation = new VisibilityAnimator(AnimationUtils.loadAnimation(getContext(), R.anim.chat_button_zoom_out));
		// Gaining focus on the text box closes the action and emoji panels. focusChatLine
		// elsewhere moves focus off the box, so the next tap into it is a fresh focus gain that
		// fires this again.
		inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// hasFocus true为获取焦点false失去焦点
				if (hasFocus) {
					if (moreView.getVisibility() == View.VISIBLE) {
						setMore(false);
					}
					if (emojiView.getVisibility() == View.VISIBLE) {
						setEmoji(false);
					}
				}
			}
		});
	}

	private AudioRecordPlayUtil recordUtil;
	/**
	 * Text shows the EditText and hides the hold-to-talk button; Voice is the reverse.
	 * toggleInputMode flips between them.
	 */
	private enum InputState {
		Text,
		Voice
	}
	
	private InputState inputState = InputState.Text;

	private ImageView btnMore;
	private ImageView btnEmoji;
	private EditText inputEditText;
	private Button btnVoice;
	private ImageView btnSend;
	private ImageView btnMic;
	private SelectEmojiView emojiView;
    private PaitentChatMoreView moreView;
	private boolean isGroup;
	private OnMsgSendListener msgSendListener;
	private VisibilityAnimator zoomInAnimation;
	private VisibilityAnimator zoomOutAnimation;
	private View chatLine;

	/**
	 * SHOW_FORCED asks the input method to show the keyboard even without an explicit user
	 * request; hiding goes through the text box's window token.
	 */
	private void setSoftInputShown(boolean shown) {
		InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (shown) {
			imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
		}
	}

	/**
	 * True when the text box is the input method's current target; onClick uses it to choose the
	 * delay before opening a panel.
	 */
	private boolean isSoftInputActive() {
		InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive(inputEditText);
	}

	/**
	 * Gives focus to the divider view so the text box loses it. The divider is made focusable
	 * first because requestFocus does nothing on a view that cannot take focus.
	 */
	private void focusChatLine() {
		chatLine.setFocusable(true);
		chatLine.setFocusableInTouchMode(true);
		chatLine.requestFocus();
	}

	/**
	 * Each take gets a fresh random .amr name, so a new recording never reuses the previous file
	 * name.
	 */
	private void startRecording() {
		recordUtil.setFileName(UUID.randomUUID().toString() + ".amr");
		recordUtil.startRecording();
	}

	private void toggleInputMode() {
		// Both panels are closed first, whichever way the mode flips.
		emojiView.setVisibility(GONE);
		moreView.setVisibility(GONE);
		btnEmoji.setSelected(false);
		switch (inputState) {
		// default sits with Text, so any other state is treated as text and moves to voice.
		default:
		case Text:
			switchToVoiceInput();
			setSoftInputShown(false);
			ActionStats.collectEvent("1","会话消息_语音消息");
			break;
		case Voice:
			switchToTextInput();
			setSoftInputShown(true);
			ActionStats.collectEvent("1","会话消息_文字消息");
			break;
		}
	}

	private void switchToTextInput() {
		inputState = InputState.Text;
		btnVoice.setVisibility(GONE);
		inputEditText.setVisibility(VISIBLE);
		btnMic.setSelected(false);
		inputEditText.setFocusable(true);
		inputEditText.requestFocus();
	}

	/**
	 * Unlike switchToTextInput, focus is left where it is; toggleInputMode hides the keyboard
	 * separately.
	 */
	private void switchToVoiceInput() {
		inputState = InputState.Voice;
		btnVoice.setVisibility(VISIBLE);
		inputEditText.setVisibility(GONE);
		btnMic.setSelected(true);
	}

	/**
	 * The Editable is converted by ParseEmojiMsgUtil before sending. A result that is blank after
	 * trim is not sent, and the box keeps its content. With no listener nothing happens, and the
	 * typed text stays.
	 */
	private void sendText() {
		if (msgSendListener != null) {
			String text = ParseEmojiMsgUtil.convertDraToMsg(inputEditText.getText(), getContext());
			if (!text.trim().isEmpty()) {
				msgSendListener.onTextSend(text);
				inputEditText.setText("");
			}
		}
	}

	/**
	 * A take is sent only if it lasted over 300 ms, a listener is set, and the file exists with
	 * more than 10 bytes. Duration is whole seconds rounded down, with a floor of 1: 1500 ms gives
	 * "1", 2999 ms gives "2", 400 ms gives "1". A take of 300 ms or less shows a toast instead; a
	 * longer take with no listener is dropped silently.
	 */
	private void stopAndSendRecording() {
		recordUtil.stopRecording();
		if (recordUtil.getRecordMilliseconds() > 300 && msgSendListener != null) {
			String fileName = recordUtil.getOutputFileName();
			File recordFile = new File(fileName);
			if (recordFile.exists() && recordFile.length() > 10) {
				String duration = String.valueOf(Math.max(1, recordUtil.getRecordMilliseconds() / 1000));
				msgSendListener.onVoiceSend(fileName, duration);
			}
		} else if (recordUtil.getRecordMilliseconds() <= 300) {
			ToastUtil.show("按键时间太短");
		}
	}

	/**
	 * After this every listener null check short-circuits, so later recording or send events reach
	 * no one.
	 */
	public void release() {
		msgSendListener = null;
		moreView.setOnClickListener(null);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only text counts as empty: the send button is hidden at once and the
		// microphone zooms back in. Non-blank text swaps the two with animations.
		if (s.toString().trim().length() > 0) {
			zoomInAnimation.startAnimation(btnSend, VISIBLE);
			zoomOutAnimation.startAnimation(btnMic, INVISIBLE);
		} else {
			btnSend.setVisibility(INVISIBLE);
			zoomInAnimation.startAnimation(btnMic, VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public EditText getChatInputEditText() {
		return inputEditText;
	}

	public String getText() {
		return inputEditText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// Delay before a panel opens: 500 ms when the keyboard is active, giving it time to close
		// first, otherwise 10 ms.
		long delay = 10;
		if (isSoftInputActive()) {
			delay = 500;
		}
		switch (v.getId()) {
		case R.id.ViewMsgSenderPaitent_btnChatMore:
			focusChatLine();
			setSoftInputShown(false);
			setEmoji(false);
			// The more button toggles: a visible panel is closed at once, a hidden one is opened
			// after the delay.
			if(moreView.getVisibility() == View.VISIBLE){
                setMore(false);
            }else{
				new Handler().postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                    setMore(true);
	                }
	            }, delay);
			}
			break;
		case R.id.ViewMsgSenderPaitent_ivChatEmoji:
			focusChatLine();
			// Tapping emoji while its panel is open returns to typing: the panel closes, the text
			// box is focused and the keyboard is shown.
			if (emojiView.getVisibility() == View.VISIBLE) {
				setEmoji(false);
				inputEditText.requestFocus();
				setSoftInputShown(true);
			} else {
				// setMic(false) switches to text mode, which focuses the text box; focusChatLine
				// is called again to take focus back off it.
				setMic(false);
				focusChatLine();
				setMore(false);
				setSoftInputShown(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setEmoji(true);
					}
				}, delay);
				ActionStats.collectEvent("1","会话消息_emoji表情");
			}
			break;
		case R.id.ViewMsgSenderPaitent_ivChatMicrophone:
			toggleInputMode();
			break;
		case R.id.ViewMsgSenderPaitent_ivChatTextSend:
			sendText();
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onFaceDeleted() {
		int selectionStart = inputEditText.getSelectionStart();// 获取光标所在位置
		String body = inputEditText.getText().toString();
		// Deletes either one emoji token or one character before the cursor. When the character
		// before the cursor is ']' and a '[' exists at or before it, the span from '[' to the
		// cursor goes. For "hi[smile]" with the cursor at 9, lastIndexOf gives 2 and delete(2, 9)
		// leaves "hi". At cursor 0 nothing is deleted.
		if (selectionStart > 0) {
			String first = body.substring(selectionStart - 1, selectionStart);
			int start = body.lastIndexOf("[", selectionStart - 1);
			if ("]".equals(first) && start >= 0) {
				inputEditText.getText().delete(start, selectionStart);
				return;
			}
			inputEditText.getText().delete(selectionStart - 1, selectionStart);
		}
	}

	@Override
	public void onFaceSelected(SpannableString spanStr) {
		if (spanStr != null) {
			inputEditText.append(spanStr);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to the default handling.
		return false;
	}

	@Override
	public void onMaxDuration() {
		// Called when the recorder hits its length limit. The take is sent as if the button were
		// released, and the label and listener are reset the same way.
		stopAndSendRecording();
		btnVoice.setText("按住 说话");
		if (msgSendListener != null) {
			msgSendListener.onRecordingChanged(false);
		}
	}

	@Override
	public void onMaxFileSize() {

	}

	@Override
	public void onPlayCompletion() {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// count == 1 means one character was inserted at start, so the prefix ending at start + 1
		// ends with it. Typing '@' after "ab" gives start 2 and the prefix "ab@". Pasting several
		// characters, even ones containing '@', does not trigger onAtTyped.
		if (count == 1 && s.toString().substring(0, start + 1).endsWith("@") && msgSendListener != null) {
			msgSendListener.onAtTyped();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == btnVoice) {
			switch (event.getAction()) {
			// Pressing the hold-to-talk button starts a take. If starting throws, a help dialog is
			// shown, the listener is told recording is off, and the button label is left
			// unchanged.
			case MotionEvent.ACTION_DOWN:
				try {
					startRecording();
				} catch (IllegalStateException e) {
					HelpDialogs.showHelpDialogWithCancel(getContext());
					if (msgSendListener != null) {
						msgSendListener.onRecordingChanged(false);
					}
					break;
				} catch (RuntimeException e) {
					AudioRecordPlayUtil.getInstance(this, getContext()).stopRecording();
					HelpDialogs.showHelpDialogWithCancel(getContext());
					if (msgSendListener != null) {
						msgSendListener.onRecordingChanged(false);
					}
					break;
				}
				btnVoice.setText("松开 结束");
				if (msgSendListener != null) {
					msgSendListener.onRecordingChanged(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Y is relative to the button, so a positive value means the finger was lifted
				// below its top edge, and the take is sent. Sliding above the button gives a
				// negative Y, and the take is stopped without sending.
				if (event.getY() > 0) {
					if (!AudioRecordPlayUtil.getInstance(this, getContext()).isStopRecording()) {
						stopAndSendRecording();
						btnVoice.setText("按住 说话");
						if (msgSendListener != null) {
							msgSendListener.onRecordingChanged(false);
						}
					}
					break;
				}
				if (!AudioRecordPlayUtil.getInstance(this, getContext()).isStopRecording()) {
					recordUtil.stopRecording();
					btnVoice.setText("按住 说话");
					if (msgSendListener != null) {
						msgSendListener.onRecordingChanged(false);
					}
				}
				break;
			}
		} else if (v == inputEditText) {
			emojiView.setVisibility(GONE);
			btnEmoji.setSelected(false);
		}
		// Returning false lets the button and the text box keep their own touch handling.
		return false;
	}

	@Override
	public void onVolume(int volume) {

	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public void setHuizhi(boolean huizhi) {
		if (huizhi){
            inputEditText.setHint("回执消息：");
        }else {
            inputEditText.setHint(null);
        }
        moreView.setHuiZhi(huizhi);
	}

	/**
	 * The same listener is handed to the action panel, whose item clicks call onMoreItemClick.
	 */
	public void setOnMsgSendListener(OnMsgSendListener msgSendListener) {
		this.msgSendListener = msgSendListener;
        moreView.setListener(msgSendListener);
	}

	public void setText(String text) {
		inputEditText.setText(text);
	}

	private void setEmoji(boolean show) {
		if (show) {
			emojiView.setVisibility(View.VISIBLE);
			btnEmoji.setSelected(true);
		} else {
			emojiView.setVisibility(View.GONE);
			btnEmoji.setSelected(false);
		}
	}

	private void setMic(boolean show) {
		if (show) {
			switchToVoiceInput();
		} else {
			switchToTextInput();
		}
	}

	private void setMore(boolean show) {
        if (show) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

	/**
	 * onRecordingChanged gets true when a take starts, and false when it ends, is cancelled or
	 * fails to start. onVoiceSend gets the file path and the whole seconds as a string.
	 */
	public interface OnMsgSendListener {
		void onAtTyped();
		void onRecordingChanged(boolean b);
		void onTextSend(String text);
		void onVoiceSend(String fileName, String duration);
        void onMoreItemClick(int i);
	}
}
