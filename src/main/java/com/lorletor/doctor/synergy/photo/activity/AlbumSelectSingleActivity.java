/*
 * Single-pick variant of the album grid. It lists every image from all AlbumHelper buckets, keeps
 * at most one ticked item in its own selectedItems list, and returns that item's path under the
 * "filePath" extra. Both lists are instance fields passed by reference to ImageGridAdapter in
 * initViews, so initData fills them in place and then calls notifyDataSetChanged to show them. The
 * preview button is hidden, and the shared ImageSelection list is not used.
 */
package com.lorletor.doctor.synergy.photo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.synergy.photo.adapter.ImageGridAdapter;
import com.lorletor.doctor.synergy.photo.util.AlbumHelper;
import com.lorletor.doctor.synergy.photo.util.ImageBucket;
import com.lorletor.doctor.synergy.photo.util.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectSingleActivity extends BaseActivity implements ImageGridAdapter.OnItemCheckListener
{
	private Intent intent;
	private Button previewButton;
	private Button okButton;

	private GridView gridView;
	/** 空数据时显示 */
	private TextView emptyView;
	
	private ImageGridAdapter gridAdapter;
	private Context context;
	
	private AlbumHelper albumManager;
	public static List<ImageBucket> albums;
	private ArrayList<ImageItem> images = new ArrayList<>();
	private ArrayList<ImageItem> selectedItems = new ArrayList<>();

	@Override
	public void onItemChecked(RelativeLayout toggle, int position, boolean isCheck,CheckBox checkBox)
	{
			// With nothing selected the tapped image is added first. The isCheck branch then
			// clears and re-adds it, so the list ends with that one image.
			if (selectedItems.size()<=0) {
				checkBox.setVisibility(View.VISIBLE);
                selectedItems.add(images.get(position));
				okButton.setText(getString(R.string.finish));
			}
			// Choosing a new image replaces the old one. With image 5 ticked, tapping image 2
			// leaves only image 2, and the refresh redraws image 5's box unchecked from the
			// adapter's contains test.
			if (isCheck)
			{
                selectedItems.clear();

                selectedItems.add(images.get(position));
                gridAdapter.notifyDataSetChanged();
			}
			else
			{
				// Tapping the ticked image removes it, leaving nothing selected.
				selectedItems.remove(images.get(position));

				okButton.setText(getString(R.string.finish));

			}
			updateButtons();
	}
	
	private void initViews()
	{
		intent = getIntent();
		intent.getExtras();
		okButton = (Button) findViewById(R.id.ok_button);
		previewButton = (Button) findViewById(R.id.preview);
		gridView = (GridView) findViewById(R.id.myGrid);
		emptyView = (TextView) this.findViewById(R.id.myText);
		gridView.setEmptyView(emptyView);
		okButton.setText(getString(R.string.finish));
		// The adapter keeps references to images and selectedItems, which are still empty at this
		// point; initData fills them afterwards.
		gridAdapter = new ImageGridAdapter(this, images, selectedItems);
		gridView.setAdapter(gridAdapter);

		previewButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		gridAdapter.setOnItemCheckListener(this);
		previewButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_plugin_camera_album;
	}

	@Override
	protected void initView() {

		context = this;
		initViews();

		updateButtons();

	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {
		albumManager = AlbumHelper.getInstance();
		albumManager.init(getApplicationContext());

		albums = albumManager.getImageBuckets(false);//获取所有在sd卡上的相册

		// 添加所有图片的GridView
		images.clear();
		// Buckets are merged in the order AlbumHelper returns them, without the reversal
		// AlbumActivity applies.
		for (int i = 0; i < albums.size(); i++) {
			images.addAll(albums.get(i).images);
		}

		// Clearing here drops any pick left from an earlier load.
		selectedItems.clear();
		gridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ok_button:
				// Without a pick the result is still RESULT_OK, but with a null data Intent.
				if (selectedItems.size()>0 && selectedItems!= null){

					Intent data = new Intent();
					data.putExtra("filePath",selectedItems.get(0).getPath());
					setResult(RESULT_OK, data);
				}else{
					setResult(RESULT_OK, null);
				}
				finish();
				break;

			default:
				break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}
	
	/**
	 * Only colours and the pressed and clickable states change. The label is the same finish
	 * string in both branches, and the preview button stays invisible.
	 */
	public void updateButtons() {
		if (selectedItems.size() > 0){
			okButton.setText(getString(R.string.finish));
			previewButton.setPressed(true);
			okButton.setPressed(true);
			previewButton.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			previewButton.setTextColor(Color.WHITE);
		}else{
		    okButton.setText(getString(R.string.finish));
			previewButton.setPressed(false);
			previewButton.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			previewButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
}
