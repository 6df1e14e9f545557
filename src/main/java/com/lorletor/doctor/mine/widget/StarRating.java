/*
 * Draws a rating out of 10 as five stars in a LinearLayout. It clears the container, splits half
 * the rating into full, half and empty stars, and adds one 16dp ImageView per star with a 2dp gap
 * between neighbours.
 */
package com.lorletor.doctor.mine.widget;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.AppUtils;

public class StarRating {

	public static void setRating(double rating, LinearLayout ratingContainer) {
		ratingContainer.removeAllViews();

		int starCountFull;

		int starCountHalf;

		int starCountEmpty;

		// For example, rating 7 gives grade 3.5. That is 3 full stars, a half star because the
		// remainder 0.5 reaches 0.5, and 1 empty star. Rating 9.8 gives 4 full, 1 half and 0
		// empty.
		Double grade = rating / 2;

		starCountFull = (int)Math.floor(grade);// 满星个数

		Double over = grade - starCountFull;// 半星
		int result = new Double(over).compareTo(new Double("0.5"));
		if(result >= 0) {
			starCountHalf = 1;
		} else {
			starCountHalf = 0;
		}
		
		starCountEmpty = 5 - starCountHalf - starCountFull;// 空星个数

		addStars(ratingContainer, starCountFull, R.drawable.icon_myservice_star_1);
		addStars(ratingContainer, starCountHalf, R.drawable.icon_myservice_star_2);
		addStars(ratingContainer, starCountEmpty, R.drawable.icon_myservice_star_3);
	}
	
	private static void addStars(LinearLayout ratingContainer, int count, int resId) {
		// A count of zero or less adds no stars.
		for(int i=0; i<count; i++) {
			ImageView imageView = new ImageView(AppUtils.getAppContext());
			imageView.setImageResource(resId);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
			if(i != 0) {
				layoutParams.leftMargin = AppUtils.dpToPx(2); // 设置每个星之间的间隔
			}
			ratingContainer.addView(imageView, layoutParams);
		}
	}
}
