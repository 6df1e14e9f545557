/*
 * Shows the image messages passed in the intent as swipeable full-screen pages, opening at the
 * given position. initData creates the pager and its adapter, and initView then loads the list
 * from the extras, so initData must run first or viewPager is still null. Tapping a page or the
 * header's right button closes the screen.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class ViewPagerActivity extends BaseFragmentActivity {

    ViewPager viewPager;


    List<MessageItem> messageItems;
    /**
     * Index of the page to open; 0 when the extra is missing.
     */
    int position = 0;

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        onBackPressed();
    }

    @Override
    protected void initView() {
        // The list and start index come from the extras messageItem and position; a missing list
        // leaves the pager empty.
        messageItems = getIntent().getParcelableArrayListExtra("messageItem");
        // 当前图片的position
        position = getIntent().getIntExtra("position", 0);
        if (messageItems != null) {
            // The adapter was set while the list was still null and reported 0 pages. It must be
            // told the data changed before the pager moves to position.
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().notifyDataSetChanged();
            }
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void initData() {
        headBar.initStyle();
        headBar.setTitle("");
        headBar.setRightTextView("完成");
        headBar.setBackgroundColor(Color.BLACK);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_viewpager;
    }

    class ImagePagerAdapter extends PagerAdapter {

        /**
         * 创建并加载图片页
         */
        public View createPageView(ViewGroup container, int count) {
            // Page source order is the server file URL from the content JSON, then the local file
            // name, then the default image. A null item also gets the default image.
            MessageItem messageItem = messageItems.get(count);
            ChatZoomImageView chatZoomImageView = new ChatZoomImageView(container.getContext());
            if (messageItem != null) {
                AttachMsgContent attachMsgContent = TTJSONUtil
                        .convertJsonToCommonObj(messageItem.getContent(),
                                AttachMsgContent.class);
                if (attachMsgContent == null || TextUtils.isEmpty(attachMsgContent.getFileUrl())) {
                    if (messageItem.getFileName() != null) {
                        chatZoomImageView.setImgUrl(messageItem.getFileName());
                    } else {
                        chatZoomImageView
                                .setImageResource(R.drawable.im_default_max_image);
                    }
                } else {
                    // The full URL is the IM HTTP base, then /launchr, then the file URL from the
                    // content.
                    chatZoomImageView.setOriginImage(IMUtil.getInstance().getIMHTTPIP() + "/launchr" + attachMsgContent.getFileUrl());
                }
            } else {
                chatZoomImageView.setImageResource(R.drawable.im_default_max_image);
            }
            chatZoomImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Each page fills the pager.
            container.addView(chatZoomImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return chatZoomImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem added, which is also its key object.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list means no pages.
            return messageItems == null ? 0 : messageItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

    }

    @Override
    public void onClick(View v) {

    }
}
