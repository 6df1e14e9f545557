/*
 * Loads a user's head picture into this ImageView through Glide and clips every frame to a circle.
 * The picture can come from an IM user id (turned into a URL by TaskApi), a file name (turned into
 * a URL by UserApplication) or a full URL, and every one of these paths ends in load. The set...
 * methods use the placeholder and error drawables held in the fields, while the load... methods
 * take them on each call.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.common.api.TaskApi;

/**
 * Round head picture. A user's picture is found by IM user name (avatar service), by file name
 * (upload server) or by full URL; placeholderId shows while loading and errorId when it fails.
 */
public class BaseIMImageView extends ImageView {
    /**
     * Rebuilt on every draw so it follows the current size; it is kept as a field so that onDraw
     * allocates nothing.
     */
    private final Path clip = new Path();
    /**
     * Both default to icon_default until setPlaceholderId or setErrorId changes them; only the
     * set... loaders read these fields.
     */
    private int placeholderId = R.drawable.icon_default;
    private int errorId = R.drawable.icon_default;

    public BaseIMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseIMImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlaceholderId(int placeholderId) {
        this.placeholderId = placeholderId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public void setUserHeadUrlToImUserId(String imUserId) {
        loadAvatar(imUserId, placeholderId, errorId);
    }

    public void loadAvatar(String imUserId, int placeholder, int error) {
        load(TaskApi.buildUserImageDescUrl(imUserId), placeholder, error);
    }

    public void setImHeadUrl(String fileName) {
        loadHeadUrl(fileName, placeholderId, errorId);
    }

    public void loadHeadUrl(String fileName, int placeholder, int error) {
        load(UserApplication.buildUrl(fileName), placeholder, error);
    }

    public void setAvatarUrlUserHead(String url) {
        load(url, placeholderId, errorId);
    }

    /**
     * AvatarView calls this with 0 for both drawables.
     */
    protected void load(String url, int placeholder, int error) {
        Glide.with(getContext()).load(url).placeholder(placeholder).error(error).into(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The radius is half the shorter side. For example, a 100×60 view gets a circle of radius
        // 30 centred at (50, 30).
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The save/restore pair limits the clip to the image drawn by super.onDraw, so the circle
        // does not stay on the canvas afterwards.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
