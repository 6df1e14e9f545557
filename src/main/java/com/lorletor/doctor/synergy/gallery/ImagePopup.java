/*
 * Full-screen black pager that shows pictures from a list of URLs, one zoomable image view per
 * page. showImages installs a fresh adapter and jumps to the chosen page, but the caller still has
 * to show the popup.
 */
package com.lorletor.doctor.synergy.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.doctor.synergy.fragment.chat.ChatZoomImageView;

import java.util.List;

/**
 * Full-screen pager of zoomable pictures; a tap on a picture closes it.
 */
public class ImagePopup extends BasePopup {
    private final ViewPager pager;

    public ImagePopup(Activity activity) {
        super(activity);
        // Overrides the content-sized defaults that BasePopup sets, so this must happen before the
        // popup is shown.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pager = new ViewPager(activity);
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
    }

    public void showImages(final List<String> urls, int position) {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ChatZoomImageView image = new ChatZoomImageView(container.getContext());
                image.setOriginImage(urls.get(position));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the pager's kept range are removed here and rebuilt when they
                // come back.
                container.removeView((View) object);
            }
        });
        // Must follow setAdapter; ViewPager clamps a position outside 0 to count − 1 into that
        // range.
        pager.setCurrentItem(position);
    }
}
