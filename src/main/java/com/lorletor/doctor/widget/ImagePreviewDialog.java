/*
 * Opens a full-screen dialog whose only content is a PinchImageView filling the window, loads
 * imagePath into it through ImageLoader2, and dismisses the dialog when the view is clicked.
 */
package com.lorletor.doctor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.doctor.synergy.util.ImageLoader2;
import com.lorletor.doctor.widget.imageZoom.PinchImageView;

/**
 * Full-screen preview of one picture that can be pinched to zoom; a tap closes it.
 */
class ImagePreviewDialog extends Dialog {

    ImagePreviewDialog(Activity activity, String imagePath) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        PinchImageView imageView = new PinchImageView(activity);
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader2.load(activity, imageView, imagePath);
        // PinchImageView clicks only on a confirmed single tap, so a double tap zooms without
        // closing the dialog.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
