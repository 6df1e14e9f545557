/*
 * ImageView that loads chat images with Glide and sizes itself first. loadImage fetches a remote
 * URL with a Cookie header built from the current uid and app name; setChatLocalImage reads a
 * file's bounds and loads it. Both fix the width at 140dp and scale the height by the image's
 * aspect ratio, capped at 300dp for remote and 260dp for local images. setImgUrl loads without
 * resizing, showing defaultImgId first and errorImgId on failure when set.
 */
package com.talbetix.imchat.chatview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTDensityUtil;
import com.talbetix.imchat.R;

import java.util.HashMap;
import java.util.Map;

public class NetworkImageView extends ImageView {

    /**
     * 0 skips the placeholder in setImgUrl; errorImgId 0 means no error image is used.
     */
    private int defaultImgId = R.drawable.icon_default;
    private int errorImgId = 0;

    public void setDefaultImgId(int defaultImageId) {
        defaultImgId = defaultImageId;
    }

    public void setErrorImgId(int errorImageId) {
        errorImgId = errorImageId;
    }


    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImage(String url, int originWidth, int originHeight) {
        final String uid = IMUtil.getInstance().getUid();
        final String name = IMUtil.getInstance().getAppName();
        GlideUrl myGlideUrl = new GlideUrl(url) {
            @Override
            public Map<String, String> getHeaders() {
                // A new map is built on each call, using uid and name captured when loadImage ran.
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie","AppName=" + name + ";UserName=" + uid); //公共请求头
                return headers;
            }
        };
        int maxWidth = TTDensityUtil.dip2px(getContext(), 140);
        int maxHeight = TTDensityUtil.dip2px(getContext(), 300);
        // Guards the division below; a non-positive width is treated as 1.
        if (originWidth <= 0) {
            originWidth = 1;
        }
        int width = maxWidth;
        // Example: where 140dp is 420 px and 300dp is 900 px, an 800x1200 image gets 420x630,
        // while 100x1000 computes 4200 and is capped to 900.
        int height = originHeight * maxWidth / originWidth;
        if (height > maxHeight) {
            height = maxHeight;
        }
        // Layout params must already exist, so the view needs a parent or params set before this
        // call.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        params.width = width;
        this.setLayoutParams(params);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setScaleType(ScaleType.FIT_CENTER);
        // override makes Glide decode at the computed size rather than the source size.
        Glide.with(getContext()).load(myGlideUrl)
                .placeholder(R.drawable.im_default_image)
                .error(R.drawable.im_default_image)
                .override(width, height)
                .into(this);
    }

    public void setChatLocalImage(String localPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        // Only bounds are read here, for sizing; Glide does the actual decode.
        BitmapFactory.decodeFile(localPath, options);

        // 解析失败时重试解析，最多重试十余次
        if (options.outWidth < 1 || options.outHeight < 1) {
            int loop = 1;
            int i = 0;

            while (loop != 0) {
                BitmapFactory.decodeFile(localPath, options);
                // i grows every pass and retries stop once bounds are positive or after the pass
                // with i at 11, so at most 12 extra decodes run.
                if ((options.outWidth <= 0 || options.outHeight <= 0) && i <= 10) {
                    ;
                } else {
                    loop = 0;
                }
                i++;
            }
        }


        int maxWidth = TTDensityUtil.dip2px(getContext(), 140);
        int maxHeight = TTDensityUtil.dip2px(getContext(), 260);
        // Bounds still zero become 1x1, giving a square box of maxWidth, which is under the 260dp
        // cap.
        if (options.outWidth <= 0) {
            options.outWidth = 1;
        }
        if (options.outHeight <= 0) {
            options.outHeight = 1;
        }
        int width = maxWidth;
        int height = options.outHeight * maxWidth / options.outWidth;
        if (height > maxHeight) {
            height = maxHeight;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        params.width = width;
        this.setLayoutParams(params);
        this.setScaleType(ScaleType.FIT_CENTER);
        Glide.with(getContext()).load(localPath)
                .placeholder(R.drawable.im_default_image)
                .error(R.drawable.im_default_image)
                .into(this);

    }

    public void setImgUrl(String url) {
        // The default resource shows at once and Glide replaces it when the load finishes;
        // dontAnimate turns off Glide's transition.
        if (defaultImgId != 0) {
            this.setImageResource(defaultImgId);
        }
        if (errorImgId == 0) {
            Glide.with(getContext()).load(url)
                    .dontAnimate()
                    .into(this);
        } else {

            Glide.with(getContext()).load(url)
                    .dontAnimate()
                    .error(errorImgId)
                    .into(this);
        }
    }


}
