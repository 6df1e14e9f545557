package com.lorletor.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.lorletor.doctor.UserApplication;

/**
 * Round head picture that shows the end of the person's name until, or instead of, the picture.
 */
public class AvatarView extends BaseIMImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String name;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Names longer than two characters show their last two.
     */
    public void setName(String name) {
        Glide.clear(this);
        this.name = name == null || name.length() <= 2 ? name : name.substring(name.length() - 2);
        setImageDrawable(null);
    }

    public void setAvatar(String name, String url) {
        setName(name);
        load(url, 0, 0);
    }

    public void setNameAndUrl(String name, String url) {
        setAvatar(name, url);
    }

    /**
     * fileName is a file on the upload server.
     */
    public void setNameAndAvatar(String name, String fileName) {
        setAvatar(name, UserApplication.buildUrl(fileName));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null && name != null) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            paint.setColor(0xFF5B9BD5);
            canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(Math.min(getWidth(), getHeight()) / 3f);
            canvas.drawText(name, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
