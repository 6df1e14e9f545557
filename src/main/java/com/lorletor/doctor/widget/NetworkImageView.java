/*
 * Image view used for chat messages and avatars that loads pictures through Glide in several ways.
 * Chat image loads wrap the URL in a GlideUrl whose headers carry a Cookie built from the IM user
 * id and app name, while avatar loads apply a CornerTransformation with a placeholder. The chat
 * image sizing methods first resize the view's existing layout params to a width of 140dp and a
 * height derived from the image's aspect ratio, so the view must already have layout params.
 * setImgUrl instead uses the default and error drawable ids set through the two setters.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorletor.doctor.common.util.ApiConfig;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lorletor.doctor.R;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTDensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天列表中使用的图片控件
 *
 */
public class NetworkImageView extends ImageView {

    /**
     * Drawable that setImgUrl shows immediately, before the load starts; 0 skips it.
     */
    private int defaultImgId = R.drawable.icon_default;
    /**
     * Error drawable for setImgUrl; 0 means Glide is given no error drawable.
     */
    private int errorImgId = 0;

    /**
     * Glide target that casts the loaded resource to GlideBitmapDrawable, gives it 2000x2000
     * bounds and shows it in this view.
     */
    private com.bumptech.glide.request.target.SimpleTarget  drawableTarget = new com.bumptech.glide.request.target.SimpleTarget() {
        @Override
        public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
            GlideBitmapDrawable glideDrawable = (GlideBitmapDrawable)resource;
            glideDrawable.setBounds(0,0,2000,2000);
            setImageDrawable(glideDrawable);
        }
    };

    public NetworkImageView(Context context) {
        super(context);
        // Renders this view in a software layer rather than with hardware acceleration; each
        // constructor does the same.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Delegates to loadRoundedImage, passing dip as the CornerTransformation's sideLength
     * argument.
     */
    public void loadAvatar(final String url, final int dip) {
        this.loadRoundedImage(url,dip,100,100);
    }

    public void loadScaledImage(String url, int width, int height) {

        // Read once per call; the anonymous GlideUrl captures these values, so its headers use the
        // id and app name current at this call.
        final String uid = IMUtil.getInstance().getUid();
        final String appName = IMUtil.getInstance().getAppName();
        // Overrides getHeaders so each request for this URL sends a Cookie of the form
        // AppName=<app>;UserName=<uid>.
        com.bumptech.glide.load.model.GlideUrl geturl = new com.bumptech.glide.load.model.GlideUrl(url) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("Cookie","AppName=" + appName + ";UserName=" + uid);
                return params;
            }
        };
        // Target width is fixed at 140dp and height is capped at 260dp; each input side is raised
        // to at least 111dp before the ratio is taken.
        int deweight = TTDensityUtil.dip2px(this.getContext(), 140);
        int deheight = TTDensityUtil.dip2px(this.getContext(),260);
        int minImageShownLength = TTDensityUtil.dip2px(this.getContext(),111);
        int imgWidth = width;
        int imgHeight = height;
        if (imgWidth < minImageShownLength) {
            imgWidth = minImageShownLength;
        }

        if (imgHeight < minImageShownLength) {
            imgHeight = minImageShownLength;
        }

        //等比缩放
        int newWidth = imgWidth;
        // Height follows the aspect ratio at the fixed width. With density 2, a 300x900 px input
        // gives 280*900/300 = 840, capped to 520; a 50x200 input is raised to 222x222 and gives
        // 280.
        int newHeight = deweight*imgHeight/(newWidth>0?newWidth:1);
        if (newHeight > deheight) {
            newHeight = deheight;
        }

        // Assumes the view already has layout params, as it does once inflated or added to a
        // parent; they are changed in place and reapplied.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = newHeight;
        params.width = deweight;
        this.setLayoutParams(params);
        // CENTER_CROP fills the resized box, cropping whichever side overflows.
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(this.getContext()).load(geturl).placeholder(R.drawable.im_default_image).error(R.drawable.im_default_image).into(this);
    }

    /**
     * The url argument is not fetched directly: it becomes the userName query value of the avatar
     * endpoint built from ApiConfig, together with width and height, and the result gets corners
     * through sideLength.
     */
    public void loadAvatarImage(String url, int sideLength, int width, int height) {

        StringBuilder str = new StringBuilder();
        str.append(ApiConfig.urlPrefix + ApiConfig.serverHost + "/Base-Module/Annex/Avatar")
                .append("?width").append("=").append(width)
                .append("&height=").append(height)
                .append("&companyCode=").append("samplecompany")
                .append("&userName=").append(url);
        RequestManager  manager = Glide.with(getContext());
        CornerTransformation cornerTransformation = new CornerTransformation(getContext(),sideLength);
        manager.load(str.toString()).transform(cornerTransformation).placeholder(R.drawable.icon_default).error(R.drawable.icon_default).into(this);
    }

    public void loadImageSized(String url, int width, int height) {

        final String uid = com.ixrelor.imkit.util.IMUtil.getInstance().getUid();
        final String appName = com.ixrelor.imkit.util.IMUtil.getInstance().getAppName();
        com.bumptech.glide.load.model.GlideUrl geturl = new com.bumptech.glide.load.model.GlideUrl(url) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("Cookie","AppName=" + appName + ";UserName=" + uid);
                return params;
            }
        };

        // width and height are taken as dp and converted to pixels for the layout params, with no
        // aspect ratio or limits applied.
        int newWidth = TTDensityUtil.dip2px(this.getContext(), width);
        int newHeight = TTDensityUtil.dip2px(this.getContext(),height);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = newHeight;
        params.width = newWidth;
        this.setLayoutParams(params);
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(this.getContext()).load(geturl).placeholder(R.drawable.im_default_image).error(R.drawable.im_default_image).into(this);
    }

    /**
     * Loads url as given, without the Cookie header, through CornerTransformation; icon_default
     * covers both loading and failure.
     */
    public void loadRoundedImage(String url, int sideLength, int width, int height) {

        RequestManager  manager = Glide.with(getContext());
        CornerTransformation cornerTransformation = new CornerTransformation(getContext(),sideLength);
        manager.load(url).transform(cornerTransformation).placeholder(R.drawable.icon_default).error(R.drawable.icon_default).into(this);
    }

    public void setAvatarUrl(final String url) {
        // Avatar shorthand with a corner parameter of 1.
        this.loadAvatar(url, 1);
    }

    /**
     * Sizes the view from a local image file's pixel dimensions, then loads that file through
     * Glide.
     */
    public void setChatLocalImage(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: decodeFile fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        int loopTime = 0;
        boolean continueLoop = true;
        BitmapFactory.decodeFile(url, options);
        // If the first read yields no size, reading is retried. loopTime rises on each failure,
        // and the loop ends when a failure finds it above 10, which allows at most twelve more
        // reads. It also ends on the first read that returns a size.
        if (options.outWidth < 1 || options.outHeight < 1) {
            while (continueLoop) {
                BitmapFactory.decodeFile(url, options);
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    if (loopTime > 10) {
                        continueLoop = false;
                    }
                    loopTime++;
                }
                else {
                    continueLoop = false;
                }
            }
        }
        //image shown length.
        int deweight = TTDensityUtil.dip2px(this.getContext(), 140);
        int deheight = TTDensityUtil.dip2px(this.getContext(),260);
        // Forcing a width of 1 keeps the division below from dividing by zero when the file was
        // never read.
        if (options.outWidth <= 0) {
            options.outWidth = 1;
        }
        // Same 140dp width as loadScaledImage, but taken from the file's real size with no
        // minimum. With density 2, a 1000x2000 image gives 2000*280/1000 = 560, capped to 520.
        int newHeight = options.outHeight * deweight/ options.outWidth;
        if (newHeight > deheight) {
            newHeight = deheight;
        }
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = newHeight;
        params.width = deweight;
        this.setLayoutParams(params);
        // FIT_CENTER shows the whole image inside the box rather than cropping it.
        this.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this.getContext()).load(url).placeholder(R.drawable.im_default_image).error(R.drawable.im_default_image).into(this);
    }

    public void setDefaultImgId(int defaultImgId) {
        this.defaultImgId = defaultImgId;
    }

    public void setErrorImgId(int errorImgId) {
        this.errorImgId = errorImgId;
    }

    public void setImgUrl(String url) {
        // Sets the default drawable directly before the request; a 0 id leaves the current image
        // in place.
        if (defaultImgId != 0) {
            setImageResource(defaultImgId);
        }
        // dontAnimate shows the result without Glide's crossfade; no placeholder is passed to
        // Glide here.
        if(errorImgId == 0){
            Glide.with(this.getContext()).load(url).dontAnimate().into(this);
        }else{
            Glide.with(this.getContext()).load(url).dontAnimate().error(errorImgId).into(this);
        }
    }

    /**
     * Loads the full image with the Cookie header and leaves layout params and scale type
     * unchanged.
     */
    public void setOriginImage(String url) {
        final String uid = IMUtil.getInstance().getUid();
        final String appName = IMUtil.getInstance().getAppName();
        com.bumptech.glide.load.model.GlideUrl geturl = new com.bumptech.glide.load.model.GlideUrl(url) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("Cookie","AppName=" + appName + ";UserName=" + uid);
                return params;
            }
        };
        Glide.with(this.getContext()).load(geturl).placeholder(R.drawable.im_default_image).error(R.drawable.im_default_image).into(this);
    }
}
