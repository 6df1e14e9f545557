/*
 * Shows a chat picture at a fixed thumbnail width with a capped height, clipped to a bubble shape.
 * loadImage and setChatLocalImage work out the view height from the source aspect ratio, set the
 * layout params, then hand the request to Glide, which draws into this view. onSizeChanged renders
 * the nine-patch mask into a bitmap of the view's size, and onDraw composites the picture under it
 * with DST_IN. setMaskResource swaps the mask and, once a bitmap exists, rebuilds it at the
 * current size.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorletor.doctor.R;
import com.ixrelor.imkit.util.IMUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 带气泡遮罩的聊天图片
 * 
 */
public class IMImageView extends ImageView {
	/**
	 * Chat image view that paints its content through a nine-patch bubble mask. The mask bitmap is
	 * rebuilt on each size change and on a mask change, and nothing is drawn until it exists.
	 */
	private NinePatchDrawable maskDrawable;
	/**
	 * maskWidth and maskHeight always hold the size this bitmap was built at, so setMaskResource
	 * can rebuild it without a new layout pass.
	 */
	private Bitmap maskedBitmap;
	private int maskWidth;
	private int maskHeight;
	private Paint paint;
	/**
	 * Field initializers run after the ImageView constructor and before init(), so getContext() is
	 * already usable in dp2px.
	 */
	private int thumbWidth = dp2px(140);// 缩略图宽度
	private int maxHeight = dp2px(300);// 缩略图最大高度
	private int defaultImgId = R.drawable.im_default_min_image;// 默认图片
	/**
	 * A value of 0 makes setImgUrl build its Glide request without an error drawable.
	 */
	private int errorImgId = 0;// 出错时图片
	
	public IMImageView(Context context) {
		super(context);
		init();
	}
	
	public IMImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public IMImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * The cast truncates, e.g. 140 dp at density 2.625 gives 367.5, stored as 367 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
	}
	
	private void init() {
		// The mask is set before the paint exists; this works because maskedBitmap is still null
		// here, so setMaskResource neither rebuilds nor invalidates.
		setMaskResource(R.drawable.bg_chat_bubble_right);
		/* 设置所有图片绘制笔刷 */
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		// Filtering smooths the mask when it is drawn. The DST_IN mode set next keeps the already
		// drawn image only where the mask is opaque, scaling its alpha by the mask's alpha, which
		// cuts it to the bubble.
		paint.setFilterBitmap(true);
		// 使用 DST_IN
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	/**
	 * 填充图片
	 * 
	 * @param imgUrl
	 *            图片加载地址
	 * @param originalWidth
	 *            原始图片宽度
	 * @param originalHeight
	 *            原始图片高度
	 */
	public void loadImage(String imgUrl, int originalWidth, int originalHeight) {
		/** GlideUrl 加入 参数认证 */
		final String UID = IMUtil.getInstance().getUid();
		final String APPNAME = IMUtil.getInstance().getAppName();
		GlideUrl glideUrl = new GlideUrl(imgUrl) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				// Glide sends this Cookie, built from the app name and user id captured when
				// loadImage was called, on each fetch of this URL.
				headers.put("Cookie", "AppName=" + APPNAME + ";" + "UserName=" + UID);
				return headers;
			}
		};
		// 获取图片实际宽高比例
		int originalWidth2 = (originalWidth <= 0) ? 1 : originalWidth;
		// Non-positive sizes become 1 so the division cannot be by zero. With both sizes unknown
		// the ratio is 1:1 and the view is square.
		int originalHeight2 = (originalHeight <= 0) ? 1 : originalHeight;
		// Integer math keeps the aspect ratio at the fixed width, e.g. 800x600 with thumbWidth 280
		// px gives 600*280/800 = 210. A 100x1000 source gives 2800, which the next line caps to
		// maxHeight.
		int targetHeight = originalHeight2 * thumbWidth / originalWidth2;
		targetHeight = (targetHeight > maxHeight) ? maxHeight : targetHeight;
		// 设置IMImageView的LayoutParams
		ViewGroup.LayoutParams params = getLayoutParams();
		// Layout params must already exist, as they do once the view is inflated into or added to
		// a parent.
		params.height = targetHeight;
		params.width = thumbWidth;
		setLayoutParams(params);
		// Clears the gray background that a failed earlier load on this view may have set in
		// onException.
		setBackgroundColor(Color.TRANSPARENT);
		setScaleType(ScaleType.FIT_CENTER);
		// 使用Glide框架加载图片
		Glide.with(getContext()).load(glideUrl).fitCenter().placeholder(R.drawable.im_default_min_image)
				.listener(new RequestListener<GlideUrl, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
					
					@Override
					public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideUrl model,
									 Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						return false;
					}
					
					@Override
					public boolean onException(Exception e, GlideUrl model,
									 Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
						// A non-null exception is handled here, and returning true stops Glide's
						// own failure handling. The default image is shown unscaled and centered
						// on gray.
						if (e != null) {
							setScaleType(ScaleType.CENTER);
							setBackgroundResource(R.color.gray_df);
							setImageResource(R.drawable.im_default_min_image);
							return true;
						}
						return false;
						
					}
				}).override(thumbWidth, targetHeight).into(this);
		
	}
	
	/**
	 * 绘制遮罩
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (maskedBitmap != null) {
			// The offscreen layer isolates the picture so DST_IN trims only its pixels, not
			// whatever lies behind the view. Restoring the layer composites it back at alpha 0xFA
			// out of 0xFF.
			int sc = canvas.saveLayerAlpha(0f, 0f, maskWidth, maskHeight, 0xFA, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
			// 绘制图片
			super.onDraw(canvas);
			// 叠加遮罩到canvas
			canvas.drawBitmap(maskedBitmap, 0f, 0f, paint);
			// 恢复CANVAS
			canvas.restoreToCount(sc);
		}
	}
	
	/**
	 * 当大小改变时，生成缓存图片
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The rebuild runs only for a positive size that differs from the old one. setMaskResource
		// passes 0 as the old size to force it.
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
			/* 创建缓存 */
			// 空间大小变化时更新缓存（默认的Imageview控件宽度高度会发生变化）
			maskWidth = w;
			maskHeight = h;
			maskedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas mcanvas = new Canvas(maskedBitmap);
			mcanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// The nine-patch stretches only its stretchable regions to fill exactly w by h.
			maskDrawable.setBounds(0, 0, w, h);
			maskDrawable.draw(mcanvas);
		}
	}
	
	/**
	 * 显示聊天图片
	 * 
	 * @param localPath
	 *            本地路径
	 */
	public void setChatLocalImage(String localPath) {
		// 获取图片宽高
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, and leaves
		// them at -1 when the file cannot be decoded.
		opts.inJustDecodeBounds = true;
		opts.inSampleSize = 1;
		BitmapFactory.decodeFile(localPath, opts);
		int originalWidth = opts.outWidth;
		int originalHeight = opts.outHeight;
		if (originalWidth < 1 || originalHeight < 1) {
			// The bounds are read again until both are positive, or until the pass with i = 11, so
			// at most 12 more reads happen. The sizing below uses whatever the last read left in
			// opts.
			for (int i = 0, run = 1; run != 0; i++) {
				BitmapFactory.decodeFile(localPath, opts);
				int originalWidth2 = opts.outWidth;
				int originalHeight2 = opts.outHeight;
				if (!(originalWidth2 > 0 && originalHeight2 > 0) && i <= 10)
					continue;
				run = 0;
			}
		}
		// Both the width and the height are clamped to 1 here. For
		// example, 1080x1920 at 210 px gives 1920*210/1080 = 373 before the maxHeight cap.
		int originalWidth2 = (opts.outWidth <= 0) ? 1 : opts.outWidth;
		int originalHeight2 = (opts.outHeight <= 0) ? 1 : opts.outHeight;
		int targetHeight = originalHeight2 * thumbWidth / originalWidth2;
		targetHeight = (targetHeight > maxHeight) ? maxHeight : targetHeight;
		// 设置IMImageView的LayoutParams
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = targetHeight;
		params.width = thumbWidth;
		setLayoutParams(params);
		setScaleType(ScaleType.FIT_CENTER);
		// 使用Glide框架加载图片
		Glide.with(getContext()).load(localPath).fitCenter().placeholder(R.drawable.im_default_min_image)
				.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
					
					@Override
					public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
									 Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						return false;
					}
					
					@Override
					public boolean onException(Exception e, String model,
									 Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
						
						if (e != null) {
							setScaleType(ScaleType.CENTER);
							setBackgroundResource(R.color.gray_df);
							setImageResource(R.drawable.im_default_min_image);
							return true;
						} else {
							return false;
						}
					}
				}).into(this);
	}
	
	public void setDefaultImgId(int defaultImgId) {
		this.defaultImgId = defaultImgId;
	}
	
	public void setErrorImgId(int errorImgId) {
		this.errorImgId = errorImgId;
	}
	
	/**
	 * Loads a URL without resizing the view or adding headers. The default image shows first until
	 * Glide replaces it, and dontAnimate makes that swap immediate.
	 */
	public void setImgUrl(String url) {
		
		if (0 != defaultImgId) {
			setImageResource(defaultImgId);
		}
		if (0 == errorImgId) {
			Glide.with(getContext()).load(url).dontAnimate().into(this);
		} else {
			Glide.with(getContext()).load(url).dontAnimate().error(errorImgId).into(this);
		}
	}
	
	/**
	 * 设置九宫图作为遮罩
	 * 
	 * @param resId
	 *            九宫图资源ID
	 */
	public void setMaskResource(int resId) {
		try {
			// Only nine-patch drawables pass this cast. Any other resource, or a missing one,
			// throws; the exception is caught and printed, and the previous mask stays.
			maskDrawable = (NinePatchDrawable) getResources().getDrawable(resId);
			// Once laid out, the mask bitmap is rebuilt from the new mask at the same size.
			if (maskedBitmap != null) {
				onSizeChanged(maskWidth, maskHeight, 0, 0);
				invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
