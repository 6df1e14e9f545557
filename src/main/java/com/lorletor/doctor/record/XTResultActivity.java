/*
 * Shows one blood-glucose reading fetched by test id, with its time, value, verdict, advice, notes
 * and attached images. initView builds the image loader and a response callback, then fires the
 * request. A SUCCESS response goes to parseResult, which fills an XTResultBean and the note
 * fields. updateViews then chooses a scale image and marker icon from the KPI code and value and
 * places the marker through setMarkPosition, and updateDetails shows or hides the note rows.
 * Images become removable rows, with the URL list kept in step with the row views.
 */
package com.lorletor.doctor.record;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.record.bean.XTResultBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XTResultActivity extends BaseActivity {

	@ViewId(R.id.tv_suggestion)
	private TextView tv_suggestion;

	@ViewId(R.id.tv_test_date)
	private TextView tv_test_date;

	@ViewId(R.id.tv_test_time)
	private TextView tv_test_time;

	@ViewId(R.id.tv_xt_num)
	private TextView tv_xt_num;

	@ViewId(R.id.tv_result)
	private TextView tv_result;

	@ViewId(R.id.tv_sport_desc)
	private TextView tv_sport_desc;

	@ViewId(R.id.tv_other_desc)
	private TextView tv_other_desc;

	@ViewId(R.id.ll_xt_mark)
	private LinearLayout ll_xt_mark;

	@ViewId(R.id.ll_sport_details)
	private LinearLayout ll_sport_details;

	@ViewId(R.id.iv_xt_progressbar)
	private ImageView iv_xt_progressbar;

	@ViewId(R.id.ll_diet_details)
	private LinearLayout ll_diet_details;

	@ViewId(R.id.ll_other_details)
	private LinearLayout ll_other_details;

	@ViewId(R.id.tv_foot_desc)
	private TextView tvFootDesc;

	@ViewId(R.id.ll_xt_imgs)
	private LinearLayout llXTImgs;


	private XTResultBean resultBean;
	protected String diet;
	private String sportsSituation;
	private String othersSituation;
	private String testId;
	protected LoadingCallback callback;
	private JSONArray removedImages;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	/**
	 * Kept in the same order as the children of llXTImgs; the delete handler depends on this to
	 * map a child index to its URL.
	 */
	private ArrayList<String> imageUrls = new ArrayList<>();
	private int index = 1;

	private int measureViewWidth(View mView) {
		mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return mView.getMeasuredWidth();
	}

	/**
	 * Snaps the marker to the centre of the band the value falls in. Index 0 splits the bar into
	 * six bands centred at odd twelfths, and index 1 into five centred at odd tenths. Any other
	 * index leaves targetX at 0. The margin is the band centre, plus the bar's left edge taken as
	 * (screenWidth - pbWith) / 2, minus half the mark width.
	 */
	private void setMarkPosition(double tempXtValue, int index) {

		// 获取屏幕宽度

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int screenWidth = mDisplayMetrics.widthPixels;
		// 获取进度条宽度
		int pbWith = measureViewWidth(iv_xt_progressbar);
		// 获取标签的宽度
		int markWith = measureViewWidth(ll_xt_mark);
		int targetX = 0;
		switch (index) {
		case 0:
			if (tempXtValue <= 2.78) {
				targetX = pbWith * 1 / 12 + (screenWidth - pbWith) / 2 - markWith / 2;
			} else if (tempXtValue <= 3.9) {
				targetX = pbWith * 3 / 12 + (screenWidth - pbWith) / 2 - markWith / 2;
			} else if (tempXtValue < 6.1) {
				// Example: screen 1080, bar 900, mark 60, value 5.0 falls under 6.1 and lands at
				// the fifth twelfth: 900*5/12 + 90 - 30 = 435. Multiplying before dividing keeps
				// integer math from rounding the fraction to 0.
				targetX = pbWith * 5 / 12 + (screenWidth - pbWith) / 2 - markWith / 2;
			} else if (tempXtValue <= 6.7) {
				targetX = pbWith * 7 / 12 + (screenWidth - pbWith) / 2 - markWith / 2;
			} else if (tempXtValue <= 11.1) {
				targetX = pbWith * 9 / 12 + (screenWidth - pbWith) / 2 - markWith / 2;
			} else {
				targetX = pbWith * 11 / 12 + (screenWidth - pbWith) / 2 - markWith / 2;
			}
			break;
		case 1:
			if (tempXtValue <= 2.78) {
				targetX = pbWith * 1 / 10 + (screenWidth - pbWith) / 2 - markWith / 2;
			} else if (tempXtValue <= 3.9) {
				targetX = pbWith * 3 / 10 + (screenWidth - pbWith) / 2 - markWith / 2;
			} else if (tempXtValue < 7.8) {
				targetX = pbWith * 5 / 10 + (screenWidth - pbWith) / 2 - markWith / 2;
			} else if (tempXtValue <= 11.1) {
				targetX = pbWith * 7 / 10 + (screenWidth - pbWith) / 2 - markWith / 2;
			} else {
				targetX = pbWith * 9 / 10 + (screenWidth - pbWith) / 2 - markWith / 2;
			}
			break;
		default:
			break;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(targetX, 0, 0, 0);
		ll_xt_mark.setLayoutParams(params);
	}

	private void parseResult(String data) {
		// Empty data returns before the try, so the finally block does not run and the note rows
		// keep their current state.
		if (TextUtils.isEmpty(data))
			return;
		try {
			resultBean = new XTResultBean();
			JSONObject json = new JSONObject(data);
			JSONObject dataDets = json.optJSONObject("dataDets");
			// An absent dataDets makes this line throw before diet and the other notes are read.
			// The catch absorbs it, and updateDetails then sees their earlier values, which are
			// null on a first parse.
			JSONArray imgsArray = dataDets.optJSONArray("XT_IMGS");
			// 饮食描述
			diet = json.optString("diet");
			// 运动情况
			sportsSituation = json.optString("sportsSituation");
			// 其他
			othersSituation = json.optString("othersSituation");
			/** 测量时间 */
			resultBean.testTimeName = dataDets.optString("kpiName");
			/** 测量结果 */
			String xtValue = dataDets.optString("testValue");
			resultBean.kpiCode = dataDets.optString("kpiCode");
			if (!TextUtils.isEmpty(xtValue)) {
				// An unparsable value becomes 0 through parseXtValue, which puts it in the lowest
				// band.
				resultBean.xt_num = parseXtValue(xtValue);
			}
			resultBean.date = json.optString("testTime");
			resultBean.testId = json.optString("testDataId");
			/** 自定义评判结果 */
			resultBean.userAlertResult = json.optString("userAlertResult");
			/** 健康建义 */
			resultBean.userHealthySuggest = json.optString("userHealthySuggest");
			resultBean.userId = json.optString("userId");
			// Views are filled before the images are handled, so a failure in the image code still
			// leaves the reading shown.
			updateViews();

			if (imgsArray == null || imgsArray.length() <= 0) {
				llXTImgs.setVisibility(View.GONE);
			} else {
				imageUrls.clear();
				ArrayList<String> news = JsonUtils.fromJson(imgsArray.toString(), new TypeReference<ArrayList<String>>() {
				});
				if (null != news) {
					imageUrls.addAll(news);
				}
				// Rows are rebuilt only when there are more URLs than existing children. Clearing
				// all views first keeps child order equal to imageUrls order.
				if (imageUrls.size() > llXTImgs.getChildCount()) {
					llXTImgs.removeAllViews();
					for (int i = 0; i < imageUrls.size(); i++) {
						addImageView(imageUrls.get(i));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			updateDetails();
		}
	}

	private double parseXtValue(String xtValue) {
		double xtDoubleValue = 0;
		try {
			xtDoubleValue = Double.parseDouble(xtValue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return xtDoubleValue;
	}

	private void addImageView(String url) {
		final View itemView = View.inflate(currentActivity, R.layout.item_img, null);
		llXTImgs.addView(itemView);
		ImageView iv_delete_img = (ImageView) itemView.findViewById(R.id.iv_img_del);
		ImageView iv_img = (ImageView) itemView.findViewById(R.id.iv_XT_img);
		// Prefixing "" turns a null URL into the text "null" rather than passing null.
		imageLoader.displayImage("" + url, iv_img, displayOptions);

		iv_delete_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 当前位置，前面的图片被删除后会变化
					int position = llXTImgs.indexOfChild(itemView);
					removedImages = new JSONArray();
					// The URL is recorded before removal, and the list entry and the view go at
					// the same index so both stay aligned. An out-of-range index is caught and
					// logged.
					removedImages.put(imageUrls.get(position));
					imageUrls.remove(position);
					llXTImgs.removeView(itemView);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void updateViews() {
		if (resultBean != null) {
			tv_test_date.setText("" + resultBean.date);
			tv_test_time.setText("" + resultBean.testTimeName);
			if (resultBean.kpiCode != null) {
				// The three after-meal KPI codes use the five-band scale (index 1) and its
				// background. Every other code uses the six-band scale (index 0). A null kpiCode
				// skips both the icon and the marker.
				switch (resultBean.kpiCode) {
				case "XT_NIG_AFT":
				case "XT_LUNCH_AFT":
				case "XT_BKF_AFT":
					iv_xt_progressbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blood_result));
					if (resultBean.xt_num <= 2.78) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30_1));
					} else if (resultBean.xt_num <= 3.9) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_33));
					} else if (resultBean.xt_num < 7.8) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30));
					} else if (resultBean.xt_num <= 11.1) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_31));
					} else if (resultBean.xt_num > 11.1) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_34));
					}
					setMarkPosition(resultBean.xt_num, 1);
					break;
				default:
					iv_xt_progressbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blood_result2));
					if (resultBean.xt_num <= 2.78) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30_1));
					} else if (resultBean.xt_num <= 3.9) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_33));

					} else if (resultBean.xt_num < 6.1) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30));

					} else if (resultBean.xt_num <= 6.7) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_31));

					} else if (resultBean.xt_num <= 11.1) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_32));

					} else if (resultBean.xt_num > 11.1) {
						ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_34));

					}
					setMarkPosition(resultBean.xt_num, 0);
					break;
				}
			}
			// A double prints with its decimal part, so a value of 6 shows as 6.0.
			tv_xt_num.setText("" + resultBean.xt_num);
			tv_result.setText("" + resultBean.userAlertResult);
			tv_suggestion.setText("" + resultBean.userHealthySuggest);
		}
	}

	/**
	 * 更新描述
	 */
	private void updateDetails() {
		// Each note row is shown only when its field is non-empty. Otherwise it is hidden, and for
		// sport and other its text is cleared.
		if (diet != null && !diet.equals("")) {
			ll_diet_details.setVisibility(View.VISIBLE);
			tvFootDesc.setText(diet);
		} else {
			ll_diet_details.setVisibility(View.GONE);
		}

		if (sportsSituation != null && !sportsSituation.equals("")) {
			ll_sport_details.setVisibility(View.VISIBLE);
			// Only codes "1" and "2" set text; any other non-empty value shows the row with its
			// previous text.
			switch (sportsSituation) {
			case "1":
				tv_sport_desc.setText("运动前");
				break;
			case "2":
				tv_sport_desc.setText("运动后");
				break;
			default:
				break;
			}
		} else {
			ll_sport_details.setVisibility(View.GONE);
			tv_sport_desc.setText("");
		}

		if (othersSituation != null && !othersSituation.equals("")) {
			ll_other_details.setVisibility(View.VISIBLE);
			tv_other_desc.setText("" + othersSituation);
		} else {
			ll_other_details.setVisibility(View.GONE);
			tv_other_desc.setText("");

		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_xt_result;
	}

	@Override
	protected void initView() {
		headBar.setTitle("血糖");
		headBar.setRightTextView("历史数据");
		imageLoader = ImageLoader.getInstance();
		// Pending, empty-URI and failed loads all show the same placeholder, and images are cached
		// in memory and on disc.
		displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_icon)
				.showImageForEmptyUri(R.drawable.user_icon).showImageOnFail(R.drawable.user_icon).cacheInMemory()
				.cacheOnDisc().build();
		testId = getIntent().getStringExtra("testId");
		callback = new LoadingCallback(currentActivity) {

			@Override
			public void onError(String data, String message) {
				ToastUtil.show(message);
			}

			@Override
			public void onResponse(String data, String code, String message) {
				// Only a SUCCESS code is parsed; other codes and transport errors show the server
				// message as a toast.
				if ("SUCCESS".equals(code)) {
					parseResult(data);
				} else {
					ToastUtil.show(message);
				}
			}
		};
		// Without a testId no request is sent and the screen stays unfilled; testId is set to ""
		// rather than left null.
		if (testId == null) {
			testId = "";
		} else {
			ApiRequests.getTestDataOptional(callback, testId);
		}
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onHeadRightClick() {
		// resultBean is created once parseResult starts on non-empty data, so the history button
		// does nothing before a response arrives.
		if (resultBean != null) {
			Navigator.startRecordHistory(currentActivity, resultBean.userId, 3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
