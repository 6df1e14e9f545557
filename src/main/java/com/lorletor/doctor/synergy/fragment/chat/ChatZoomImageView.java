/*
 * PinchImageView subclass that fills itself with a chat image loaded by Glide. setImgUrl shows a
 * placeholder and loads a plain URL. setOriginImage wraps the URL in a GlideUrl that adds a Cookie
 * header built from IMUtil's app name and user id. Both loads use a listener that, on a reported
 * exception, swaps in a small default image centered on a gray background and tells Glide the
 * failure was handled.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorletor.doctor.R;
import com.lorletor.doctor.widget.imageZoom.PinchImageView;
import com.ixrelor.imkit.util.IMUtil;

import java.util.HashMap;
import java.util.Map;

public class ChatZoomImageView extends PinchImageView {

    /**
     * A zero value skips the placeholder step in setImgUrl.
     */
    private int placeholderResId = R.drawable.icon_default; // 默认占位图
    /**
     * When non-zero it becomes Glide's error drawable in setImgUrl; zero omits it.
     */
    private int fullImageResId = R.drawable.im_default_max_image;

    public ChatZoomImageView(Context context) {
        super(context);
    }

    public ChatZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImgUrl(String url) {
        // 占位图
        if (placeholderResId != 0) {
            // Set directly so the placeholder shows before Glide starts loading.
            setImageResource(placeholderResId);
        }

        // 设置图片
        if (fullImageResId == 0) {
            Glide.with(getContext())
                    .load(url)
                    .fitCenter()
                    .dontAnimate()
                    .listener(new StringLoadListener()).into(this);
        } else {
            // Because StringLoadListener returns true for any non-null exception, this error
            // drawable only appears for failures that come with a null exception.
            Glide.with(getContext())
                    .load(url)
                    .fitCenter()
                    .dontAnimate()
                    .error(fullImageResId)
                    .listener(new StringLoadListener())
                    .into(this);
        }
    }

    public void setOriginImage(String url) {

        // Read once per call and captured, so the header uses the values current when the load
        // starts.
        final String uid = IMUtil.getInstance().getUid();
        final String appName = IMUtil.getInstance().getAppName();

        GlideUrl glideUrl = new GlideUrl(url) {
            @Override
            public Map<String, String> getHeaders() {
                // Builds a fresh map on each call, holding a single Cookie header.
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", "AppName=" + appName + ";UserName=" + uid);
                return headers;
            }
        };


        Glide.with(getContext())
                .load(glideUrl)
                .fitCenter()
                .placeholder(com.lorletor.doctor.R.drawable.im_default_image)
                .listener(new GlideUrlListener())
                .error(com.lorletor.doctor.R.drawable.im_default_max_image)
                .into(this);
    }

    class StringLoadListener implements RequestListener<String, GlideDrawable> {

        @Override
        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean isFirstResource) {
            // Returning true marks the failure as handled, so Glide does not apply its own error
            // drawable. The CENTER scale type and gray background stay for later loads, since
            // nothing here resets them.
            if (e != null) {
                setScaleType(ImageView.ScaleType.CENTER);
                setBackgroundResource(R.color.gray_df);
                setImageResource(R.drawable.im_default_min_image);
                return true;
            }

            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

            // Returning false lets Glide put the loaded drawable into the view as usual.
            return false;
        }
    }

    class GlideUrlListener implements RequestListener<GlideUrl, GlideDrawable> {

        @Override
        public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
            if (e != null) {
                // Same fallback as StringLoadListener, for GlideUrl loads.
                ChatZoomImageView.this.setScaleType(ScaleType.CENTER);
                ChatZoomImageView.this.setBackgroundResource(R.color.gray_df);
                ChatZoomImageView.this.setImageResource(R.drawable.im_default_min_image);
                return true;
            }

            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

            return false;
        }
    }

}
