/*
 * Full-screen viewer for one image whose path arrives in the "filepath" extra. showPicture builds
 * a ChatZoomImageView inside the layout's container; a tap on it goes back, and a long press opens
 * a ContainerPopup with a save item. Saving takes the bitmap out of the view's
 * GlideBitmapDrawable, writes it with BitmapSaver and shows a toast for the outcome.
 */
package com.lorletor.doctor.synergy.photo.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.synergy.util.BitmapSaver;
import com.lorletor.doctor.synergy.util.ToastHelper;
import com.lorletor.doctor.synergy.fragment.chat.ChatZoomImageView;
import com.lorletor.doctor.synergy.gallery.ContainerPopup;

public class DisplaySinglePicActivity extends BaseActivity implements
		View.OnLongClickListener {

	private ContainerPopup menuDialog;
	/**
	 * Holds the last bitmap taken from the view. It is set only once the drawable is a
	 * GlideBitmapDrawable, so a save attempt before then finds null and shows the failure toast.
	 */
	private Bitmap bitmap;
	private LinearLayout picContainer;
	private Button sendButton;
	private ProgressBar progressBar;
	private ChatZoomImageView imageView;

	private void showPicture() {
		String filepath = getIntent().getStringExtra("filepath");
		picContainer = (LinearLayout) findViewById(R.id.lin_single_pic);
		sendButton = (Button) findViewById(R.id.send_button);
		progressBar = (ProgressBar) findViewById(R.id.pb_single_pic);
		sendButton.setOnClickListener(this);
		imageView = new ChatZoomImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		picContainer.addView(imageView, layoutParams);
		// Listeners are attached only for a non-empty path, so an empty path leaves a blank view
		// with no tap or long-press handling.
		if (!filepath.equals("")) {
			imageView.setImgUrl(filepath);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DisplaySinglePicActivity.this.onBackPressed();
				}
			});
			imageView.setOnLongClickListener(this);
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_single_pic;
	}

	@Override
	protected void initView() {
		showPicture();
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		// The send button only closes the viewer; no result is set.
		if (v == sendButton) {
			finish();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A new popup is built on every long press.
		menuDialog = new ContainerPopup(this);
		menuDialog.addTextItem(R.string.calendar_save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the picture the zoom view shows once loaded
				if (imageView.getDrawable() instanceof GlideBitmapDrawable) {
					bitmap = ((GlideBitmapDrawable) imageView.getDrawable()).getBitmap();
				}
				if (bitmap != null) {
					String result = BitmapSaver.saveBitmap(bitmap,
                            DisplaySinglePicActivity.this);
					// A null result from BitmapSaver shows no toast at all.
					if (result != null) {
						ToastHelper.show(currentActivity,
								getString(R.string.image_preview_save),
								2000);
					}
				} else {
					ToastHelper.show(currentActivity,
                            getString(R.string.calendar_view_detail_fail),
                            2000);
				}
				menuDialog.dismiss();
			}
		});
		menuDialog.showAtView(imageView);
		return false;
	}

}
