/*
 * A full-screen image viewer. It shows the picture named by the "url" intent extra in a zoomable
 * view and closes when the background or the close icon is tapped.
 */
package com.lorletor.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.synergy.fragment.chat.ChatZoomImageView;

public class DragImageActivity extends BaseActivity {

    @ViewId(R.id.dragImage)
    private ChatZoomImageView dragImageView;

    private String imageUrl;

    @ViewId(R.id.activity_drag_image)

    private LinearLayout rlContent;


    @ViewId(R.id.activityDragImage_iv_close)
    private ImageView ivClose;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_drag_image;
    }

    @Override
    protected void initView() {
        Bundle args = getIntent().getExtras();
        if (null != args) {
            imageUrl = args.getString("url");
        }
        // A missing extra, or a string URLUtil rejects such as "img/a.png" with no scheme, shows
        // the default image instead of attempting a load.
        if(!TextUtils.isEmpty(imageUrl) && URLUtil.isValidUrl(imageUrl)){
            dragImageView.setImgUrl(imageUrl);
        }else{
            dragImageView.setImageResource(R.drawable.im_default_image);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DragImageActivity.this.finish();
            }
        };
       // The same listener is used on both views, so the background and the close icon behave
       // identically.
       rlContent.setOnClickListener(listener);
        ivClose.setOnClickListener(listener);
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

    }
}
