/*
 * Shows every photo from all albums in one reversed grid and lets the user tick up to
 * ActivityStack.maxSelectable of them into the static ImageSelection.selectedImages list. initData
 * merges the buckets from AlbumHelper into the static images list, which GalleryActivity also
 * pages through, and hands both lists to ImageGridAdapter. Taps on a cell's toggle come back
 * through onItemChecked. The preview button and thumbnail taps open GalleryActivity with request
 * code 200, and a RESULT_OK from it finishes this screen with RESULT_OK as well. No result Intent
 * carries the choice; it stays in ImageSelection.selectedImages.
 */
package com.lorletor.doctor.synergy.photo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.synergy.util.ToastHelper;
import com.lorletor.doctor.synergy.photo.adapter.ImageGridAdapter;
import com.lorletor.doctor.synergy.photo.util.ActivityStack;
import com.lorletor.doctor.synergy.photo.util.AlbumHelper;
import com.lorletor.doctor.synergy.photo.util.ImageBucket;
import com.lorletor.doctor.synergy.photo.util.ImageItem;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumActivity extends BaseActivity implements ImageGridAdapter.OnItemCheckListener
{
	private View bottomLayout;
	private Intent intent;
	/** 显示已选图片的数量 */
	private TextView countText;
	private Button previewButton;
	private Button okButton;

	private GridView gridView;
	/** 空数据时显示 */
	private TextView emptyView;

	private ImageGridAdapter gridAdapter;
	private Context context;

	private AlbumHelper albumManager;
    /**
     * Decoded from the launcher icon each time initView runs.
     */
    public static Bitmap placeholderBitmap;
    /**
     * Static so GalleryActivity can page through the same list by grid position; a new list is
     * built on each initData.
     */
    public static List<ImageBucket> albums;
    public static List<ImageItem> images;

	// 从哪个activity跳转过来的
	private int fromActivity = 0;

	/**
	 * Removes the item from the shared selection if it is there and refreshes the count label and
	 * done button text. It returns false when the item was not selected, which onItemChecked uses
	 * to tell a deselect at the limit from an attempt to go past it.
	 */
	private boolean deselect(ImageItem imageItem)
	{
		boolean isDeselect = false;
		if (ImageSelection.selectedImages.contains(imageItem))
		{
			ImageSelection.selectedImages.remove(imageItem);
			String num = ImageSelection.selectedImages.size() > 0 ? " (" + ImageSelection.selectedImages.size() + ")" : "";
			countText.setText(num);
			okButton.setText("完成" + num);
			isDeselect = true;
		}
		return isDeselect;
	}

	@Override
	public void onItemChecked(RelativeLayout toggle, int position, boolean isCheck,CheckBox checkBox)
	{
            // At the limit every tap unchecks. With a limit of 9 and 9 selected, tapping a ticked
            // cell removes it and shows " (8)". Tapping an unticked cell leaves the selection at 9
            // and shows the toast.
            if (ImageSelection.selectedImages.size() >= ActivityStack.maxSelectable) {
                    checkBox.setChecked(false);
                    if (!deselect(images.get(position))) {
                            ToastHelper.show(AlbumActivity.this, "最多选择"+ ActivityStack.maxSelectable +"张图片",
                                    2000);
                    }
            } else {
                    if (isCheck) {
                            checkBox.setChecked(true);
                            ImageItem imageItem = images.get(position);
                            // Records the item's grid position on the item itself; GalleryActivity
                            // does the same with its page index, which matches when it pages this
                            // list.
                            imageItem.type = position;
                            ImageSelection.selectedImages.add(imageItem);
                    } else {
                            checkBox.setChecked(false);
                            ImageSelection.selectedImages.remove(images
                                    .get(position));
                    }

                    // Only this branch calls updateButtons; the limit branch relies on deselect to
                    // refresh the texts.
                    updateButtons();

            }
	}

	private void initViews()
	{
		intent = getIntent();
		intent.getExtras();
		fromActivity = intent.getIntExtra("key_from_activity", 0);
		bottomLayout = findViewById(R.id.bottom_layout);
		okButton = (Button) findViewById(R.id.ok_button);
		countText = (TextView) findViewById(R.id.tv_num);
		previewButton = (Button) findViewById(R.id.preview);
		gridView = (GridView) findViewById(R.id.myGrid);
		emptyView = (TextView) this.findViewById(R.id.myText);

		previewButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}


	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_plugin_camera_album;
	}

	@Override
	protected void initView() {
        // The selection is static and outlives this screen, so it is emptied here and each opening
        // starts with nothing ticked.
        ImageSelection.selectedImages.clear();
        context = this;
        initViews();
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        updateButtons();
        headBar.setTitle("");
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {

			// Reads countText, okButton and gridView found in initViews, so initView must have run
			// first.
			albumManager = AlbumHelper.getInstance();
			albumManager.init(getApplicationContext());
			albums = albumManager.getImageBuckets(false);

			// 添加所有图片的GridView
			images = new ArrayList<>();
			for (int i = 0; i < albums.size(); i++) {
				images.addAll(albums.get(i).images);
			}

			gridView.setEmptyView(emptyView);//没有数据时显示
			//倒序排列图片
			Collections.reverse(images);
			gridAdapter = new ImageGridAdapter(AlbumActivity.this, images, ImageSelection.selectedImages);

			gridView.setAdapter(gridAdapter);

			gridAdapter.setOnItemCheckListener(this);
			String num = ImageSelection.selectedImages.size() > 0 ? " (" + ImageSelection.selectedImages.size() + ")" : "";
			countText.setText(num);
			okButton.setText("完成" + num);
	}

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // Finishes with RESULT_OK and leaves the current selection in place.
        setResult(RESULT_OK);
        AlbumActivity.this.finish();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 200 is used both by the preview button and by ImageGridAdapter's thumbnail
		// taps. GalleryActivity returns RESULT_OK from its done button, so this screen closes
		// along with it.
		if (resultCode == RESULT_OK){
			if (requestCode == 200){
				// 如果是预览回来,直接返回
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.preview: {//预览
				int pos = 0;
				if (ImageSelection.selectedImages.size() <= 0){
					pos = 0;
				}else{
					pos = ImageSelection.selectedImages.size() - 1;
				}
				Intent intent = new Intent(context, GalleryActivity.class);
				intent.putExtra("position", pos);
				intent.putExtra("review", true);
				((BaseActivity)context).startActivityForResult(intent, 200);
			}
			break;

			case R.id.ok_button:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes without setResult, so the caller gets Activity.RESULT_CANCELED; returning
		// false leaves the key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// gridAdapter is only built in initData, hence the null check. The refresh redraws tick
		// states after GalleryActivity changed the shared selection.
		if(gridAdapter != null){
			gridAdapter.notifyDataSetChanged();
		}
		updateButtons();
	}

	/**
	 * Enables both buttons only when something is selected and writes the count. For example, 3
	 * selected gives " (3)" in the label and "完成 (3)" on the done button; with none the suffix is
	 * empty.
	 */
	public void updateButtons() {
		if (ImageSelection.selectedImages.size() > 0) {
			previewButton.setPressed(true);
			okButton.setPressed(true);
			previewButton.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			previewButton.setTextColor(ContextCompat.getColor(this, R.color.main_color));
		} else {
			previewButton.setPressed(false);
			previewButton.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			previewButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
		String num = ImageSelection.selectedImages.size() > 0 ? " (" + ImageSelection.selectedImages.size() + ")" : "";
		countText.setText(num);
		okButton.setText("完成" + num);
	}
}
