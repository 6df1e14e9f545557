/*
 * An image thumbnail with a delete button, inflated from a layout. bind loads the image from
 * imagePath, while bindWithUrl shows imageUrl and keeps imagePath for the other actions. A tap on
 * the image opens ImagePreviewDialog with the path; a tap on the delete button passes the path to
 * the listener. A bind call must come before any tap, because the dialog needs the stored
 * activity.
 */
package com.lorletor.doctor.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.util.ImageLoader2;

public class ImgPreviewView extends FrameLayout implements View.OnClickListener {
    private ImageView imageView;
    private ImageView deleteView;
    private String imagePath;
    private OnDeleteListener deleteListener;
    private Activity activity;

    public ImgPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_img_preview, this);
        imageView = (ImageView) findViewById(R.id.iv_img);
        deleteView = (ImageView) findViewById(R.id.iv_del);
        imageView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // The default image is shown until a bind call loads the real one.
        imageView.setImageResource(R.drawable.im_default_image);
    }

    public void bind(String imagePath, OnDeleteListener deleteListener, Activity activity) {
        this.imagePath = imagePath;
        this.activity = activity;
        this.deleteListener = deleteListener;
        // The button is only ever made visible here; rebinding without a listener does not hide it
        // again.
        if (deleteListener != null) {
            deleteView.setVisibility(VISIBLE);
        }
        ImageLoader2.load(getContext(), imageView, imagePath);
    }

    public void bindWithUrl(String imageUrl, String imagePath, OnDeleteListener deleteListener, Activity activity) {
        this.imagePath = imagePath;
        this.activity = activity;
        this.deleteListener = deleteListener;
        if (deleteListener != null) {
            deleteView.setVisibility(VISIBLE);
        }
        // The displayed picture comes from imageUrl, but the preview and the delete callback both
        // use imagePath.
        ImageLoader2.load(getContext(), imageView, imageUrl);
    }

    @Override
    public void onClick(View v) {
        if (v == imageView) {
            new ImagePreviewDialog(activity, imagePath).show();
        } else if (v == deleteView) {
            if (deleteListener != null) {
                deleteListener.onDelete(imagePath);
            }
        }
    }

    public interface OnDeleteListener {
        public void onDelete(String imagePath);
    }
}
