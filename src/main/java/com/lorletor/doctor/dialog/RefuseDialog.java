/*
 * Non-cancelable dialog with a text field, a cancel button that dismisses it and a submit button
 * that passes the entered text to an OnSubmitListener. show refuses to open for a missing or
 * finishing activity, clears the text on each opening, and sizes the window to three quarters of
 * the screen width.
 */
package com.lorletor.doctor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.doctor.R;

public class RefuseDialog extends Dialog {

	private Activity activity;
	private View contentView;
	private TextView cancelView, submitView;
	private EditText contentEdit;

	private OnSubmitListener listener;

	private boolean cancelable = false;
	private int layoutId;

	/**
	 * This constructor leaves listener null, so submit does nothing unless the other constructor
	 * is used.
	 */
	public RefuseDialog(Activity activity, int themeResId) {
		super(activity, themeResId);
		this.activity = activity;
		layoutId = R.layout.dialog_prescribe_mode;
	}

	public RefuseDialog(final Activity activity, OnSubmitListener listener) {
		this(activity, R.style.DialogDefault);
		this.listener = listener;
	}

	private void initView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentView = View.inflate(activity, layoutId, null);

		cancelView = (TextView) contentView.findViewById(R.id.DialogRefuse_tvCancel);
		submitView = (TextView) contentView.findViewById(R.id.DialogRefuse_tvSubmit);
		contentEdit = (EditText) contentView.findViewById(R.id.DialogRefuse_etMsg);

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != listener) {
					// Submitting does not dismiss the dialog; the listener must close it if
					// needed.
					listener.onSubmit(contentEdit.getText().toString());
				}
			}
		});

		initView();

		setTitle(null);
		setContentView(contentView);

		// With false, the back key does not cancel the dialog; only the cancel button closes it.
		setCancelable(cancelable);
	}

	@Override
	public void show() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		super.show();

		// Runs after super.show, because the first show triggers onCreate, which creates
		// contentEdit.
		contentEdit.setText("");

		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A display 1080 pixels wide gives a dialog width of 810.
		lp.width = (int) (display.getWidth() * 0.75); // 设置宽度
		getWindow().setAttributes(lp);
	}

	public interface OnSubmitListener {
		void onSubmit(String contentStr);
	}

}
