/*
 * Binds a list of ImageItem to grid cells that show a thumbnail and a check box. It holds the
 * caller's item and selected lists by reference and draws each box from whether selectedItems
 * contains the item. All changes to the selection are left to the OnItemCheckListener, which gets
 * the tapped cell's position and the state the box should move to. A tap on the thumbnail itself
 * opens GalleryActivity at that position with request code 200.
 */
package com.lorletor.doctor.synergy.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.synergy.photo.activity.GalleryActivity;
import com.lorletor.doctor.synergy.photo.util.ImageItem;
import com.lorletor.doctor.synergy.photo.util.ImageSelector;

import java.util.List;

/**
 * 多图选择的GridView的适配器
 *
 * @类名：ImageGridAdapter.java
 */
public class ImageGridAdapter extends BaseAdapter
{
	final String TAG = getClass().getSimpleName();
	ImageSelector imageSelector;
	ImageSelector.SelectorCallback helperCallback = new ImageSelector.SelectorCallback()
	{

	};

	private List<ImageItem> items;
	private List<ImageItem> selectedItems;
	private Context context;
	private DisplayMetrics displayMetrics;

	/**
	 * The context is cast to Activity here and to BaseActivity on thumbnail taps, so it has to be
	 * an activity of that type.
	 */
	public ImageGridAdapter(Context context, List<ImageItem> items, List<ImageItem> mCheckItem)
	{
	    this.context = context;
		imageSelector = new ImageSelector();
		this.items = items;
		this.selectedItems = mCheckItem;

		displayMetrics = new DisplayMetrics();
		((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	/**
	 * isCheck is the state the user asked for, the inverse of the box's current state. The
	 * listener decides whether to accept it and sets the box itself.
	 */
	public interface OnItemCheckListener
	{
		void onItemChecked(RelativeLayout toggle, int position, boolean isCheck,
				CheckBox checkBox);
	}

	private OnItemCheckListener listener;

	public void setOnItemCheckListener(OnItemCheckListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup)
	{
		ViewHolder holder = null;
		// Recycled cells reuse the holder stored in the view tag, so every bound field is reset
		// below for the new position.
		if(view == null)
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_camera_select_imageview, viewGroup, false);
			holder.imageView = (ImageView) view.findViewById(R.id.image_view);
			holder.checkBox = (CheckBox) view.findViewById(R.id.toggle_button);
			holder.toggleLayout = (RelativeLayout) view.findViewById(R.id.toggle);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		// A path containing "camera_default", or a position past the end of the list, shows the
		// launcher icon instead of loading through Glide.
		String path = "camera_default";
		if(items != null && items.size()> position){
			path = items.get(position).path;
		}

		if (path.contains("camera_default"))
		{
			holder.imageView.setImageResource(R.mipmap.ic_launcher);
		}
		else
		{
			ImageItem imageItem = items.get(position);
			Glide.with(context).load(imageItem.getPath()).into(holder.imageView);

		}

		//设置checkbox是否选中
		holder.checkBox.setTag(position);
		// The position is stored in the tag and read at click time, because a recycled cell can
		// move to another position. A new listener is also bound to this cell's check box.
		holder.toggleLayout.setTag(position);
		holder.toggleLayout.setOnClickListener(new CheckClickListener(holder.checkBox));
		if (selectedItems.contains(items.get(position)))
		{
			holder.checkBox.setChecked(true);
		}
		else
		{
			holder.checkBox.setChecked(false);
		}
		//点击图片跳转大图查看界面
		holder.imageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,
                                GalleryActivity.class);
                        // Without the review extra GalleryActivity pages through
                        // AlbumActivity.images, so this position indexes that list. Request code
                        // 200 is the code AlbumActivity.onActivityResult checks.
                        intent.putExtra("position", position);
                        ((BaseActivity) context).startActivityForResult(intent, 200);
			}
		});
		return view;
	}

	private class CheckClickListener implements View.OnClickListener
	{
		CheckBox checkBox;

		public CheckClickListener(CheckBox checkBox)
		{
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v)
		{
			if(v instanceof RelativeLayout)
			{
				RelativeLayout toggle = (RelativeLayout) v;
				int position = (Integer) toggle.getTag();
				// Taps are dropped when there is no listener or when the list has shrunk below the
				// stored position.
				if (items != null && listener != null && position < items.size())
				{
					listener.onItemChecked(toggle, position, !checkBox.isChecked(), checkBox);
				}
			}
			
		}

	}

	private class ViewHolder
	{
		public RelativeLayout toggleLayout;
        public CheckBox checkBox;
        public ImageView imageView;
	}
}
