/*
 * Pages through images one full-size picture at a time. The head bar's right icon ticks or unticks
 * the current page, writing straight into the shared ImageSelection.selectedImages list. With the
 * "review" extra it pages a snapshot of the selection starting at 0; otherwise it pages
 * AlbumActivity.images from the "position" extra. onPageSelected keeps currentPosition in step
 * with the pager, and onHeadRightClick and the done button act on that index. The done button
 * returns RESULT_OK, which AlbumActivity answers by finishing too.
 */
package com.lorletor.doctor.synergy.photo.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.synergy.util.ImageLoader2;
import com.lorletor.doctor.synergy.util.ToastHelper;
import com.lorletor.doctor.synergy.photo.util.ActivityStack;
import com.lorletor.doctor.synergy.photo.util.ImageItem;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;

import java.util.List;

public class GalleryActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener{

	private Button sendButton;
	/** 已完成 */
	TextView countText;
	private ViewPagerFixed viewPager;
	/**
	 * Index into images of the page shown; kept current by updateCheckState.
	 */
	private int currentPosition;
	private GalleryPagerAdapter pagerAdapter;
	/**
	 * Either AlbumActivity's static list or a clone of the selection, never the live selection
	 * list itself.
	 */
	List<ImageItem> images;
	/** 是否是预览  */
	private boolean review = false;

	private void findViews() {

		countText = (TextView) findViewById(R.id.tv_num);

		sendButton = (Button) findViewById(R.id.send_button);
		viewPager = (ViewPagerFixed) findViewById(R.id.gallery01);

		sendButton.setOnClickListener(this);
	}

	/** 记录当前位置，并把当前图片的选中状态显示出来 */
	public void updateCheckState(int position) {
		currentPosition = position;
		if (ImageSelection.selectedImages.contains(images.get(currentPosition))) {
			headBar.setRightImageView(R.drawable.icon_blue_checked);
		} else {
			headBar.setRightImageView(R.drawable.icon_unchecked);
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_plugin_camera_gallery;
	}

	@Override
	protected void initView() {
		findViews();
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {
		currentPosition = getIntent().getIntExtra("position", 0);
		review = getIntent().getBooleanExtra("review", false);
		if (review){
			// The clone keeps the pages fixed while ticks are removed. Unticking page 2 of 3 drops
			// it from the selection, but the pager still has 3 pages, so it can be ticked again.
			images = (List<ImageItem>) ImageSelection.selectedImages.clone();
			currentPosition = 0;
		}else{
			images = AlbumActivity.images;
		}

		String num = ImageSelection.selectedImages.size() > 0 ? " (" + ImageSelection.selectedImages.size() + ")" : "";
		countText.setText(num);
			sendButton.setText("完成" + num);
		// 初始化预览图
		pagerAdapter = new GalleryPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentPosition);
		// Sets the head icon for the starting page directly rather than waiting for a page change.
		updateCheckState(currentPosition);
	}

	@Override
	protected void onHeadRightClick() {
		// The limit only blocks adding. With a limit of 9 and 9 selected, a page that is already
		// ticked can still be unticked.
		if(ImageSelection.selectedImages.size() >= ActivityStack.maxSelectable
				&& !ImageSelection.selectedImages.contains(images.get(currentPosition))){
			ToastHelper.show( GalleryActivity.this, "最多选择"+ ActivityStack.maxSelectable +"张图片",
					2000);
		}else{
			if (ImageSelection.selectedImages.contains(images.get(currentPosition))){
				// 从已选列表中移除
				ImageSelection.selectedImages.remove(images.get(currentPosition));
				headBar.setRightImageView(R.drawable.icon_unchecked);

			}else{
				ImageItem imageItem = images.get(currentPosition);
				// Stores the page index on the item. In review mode this is the index in the
				// snapshot, not the grid position.
				imageItem.type = currentPosition;
				ImageSelection.selectedImages.add(imageItem);
				headBar.setRightImageView(R.drawable.icon_blue_checked);
			}
			String num = ImageSelection.selectedImages.size() > 0 ? " (" + ImageSelection.selectedImages.size() + ")" : "";
			countText.setText(num);
			sendButton.setText("完成" + num);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 完成按钮的监听
			case R.id.send_button:
				// With nothing ticked, done selects the current page, so this button never returns
				// an empty selection.
				if (ImageSelection.selectedImages.size() <= 0){
					ImageSelection.selectedImages.add(images.get(currentPosition));
				}
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateCheckState(position);
	}
	/** 图片预览的适配器 */
	class GalleryPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new ImageView that is loaded through ImageLoader2 and added full
			// size. destroyItem removes the same object, and isViewFromObject matches it by
			// identity.
			ImageItem item = images.get(position);
			ImageView view = new ImageView(container.getContext());
			if (item != null){
				String path = item.getPath();
				ImageLoader2.load(GalleryActivity.this, view, path);
				view.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
					}
				});
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}


}
