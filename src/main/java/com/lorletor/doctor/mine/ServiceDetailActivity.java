/*
 * Shows the details of one service product and refreshes them from the server on every resume.
 * initView reads serviceId and physicalFlag from the intent. initData builds the response callback
 * and hides sections based on physicalFlag. onResume sends the request, and a successful reply
 * goes to loadDetail, which parses it once into serviceDetail. loadDetail then fills the views
 * through bindServiceDetail and addProductItems, and turns on the row click handlers.
 */
package com.lorletor.doctor.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.JsonUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.util.ViewUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.mine.model.PayWayItem;
import com.lorletor.doctor.mine.model.ProductUpDet;
import com.lorletor.doctor.mine.model.ServiceDetail;
import com.lorletor.doctor.mine.widget.StarRating;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class ServiceDetailActivity extends BaseActivity {
	@ViewId(R.id.wb_servicedet_intro)
	private WebView webView;
	@ViewId(R.id.ll_provider)
	private LinearLayout llProvider;
	@ViewId(R.id.tv_servicedet_provider)
	private TextView tvProvider;
	@ViewId(R.id.tv_servicedet_provider_org)
	private TextView tvProviderOrg;
	@ViewId(R.id.ll_servicedet_constant)
	private LinearLayout llConstant;
	@ViewId(R.id.ll_servicedet_shifty)
	private LinearLayout llShifty;
	@ViewId(R.id.rl_servicedet_check)
	private RelativeLayout rlCheck;
	@ViewId(R.id.tv_servicedet_deadline)
	private TextView tvDeadLine;
	@ViewId(R.id.tv_servicedet_trueprice)
	private TextView tvOldPrice;
	@ViewId(R.id.tv_servicedet_saleprice)
	private TextView tvSalePrcie;
	@ViewId(R.id.iv_service_showimg)
	private ImageView ivTop;
	@ViewId(R.id.ll_service_rank)
	private LinearLayout llRank;
	@ViewId(R.id.tv_service_introname)
	private TextView tvServiceIntroName;
	@ViewId(R.id.rl_service_introteam)
	private RelativeLayout rlIntroTeam;
	@ViewId(R.id.rl_provider)
	private RelativeLayout rl_provider;
	@ViewId(R.id.rl_service_deadtime)
	private RelativeLayout rlServiceDeadtime;
	@ViewId(R.id.ll_service_check)
	private LinearLayout llServiceCheck;
	@ViewId(R.id.ll_service_constant)
	private LinearLayout llServiceConstant;
	@ViewId(R.id.ll_service_name)
	private LinearLayout llServiceName;
	@ViewId(R.id.tv_addvalue_productname)
	private TextView tvAddValueProductName;

	private String serviceId;
	/**
	 * Holds the first reply that parsed; it stays null until then, and onClick relies on it being
	 * non-null once the team row is clickable.
	 */
	private ServiceDetail serviceDetail;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private LoadingCallback apiCallback;

	/**
	 * When true, the screen shows the product name instead of a star rating, and initData hides
	 * the team, check, constant and deadline sections.
	 */
	private boolean physicalFlag;

	/**
	 * Inflates one name/status row and appends it to the given container. The views are looked up
	 * after addView, inside the new row.
	 */
	private void addStatusItem(LinearLayout llServices, String name, String status) {
		View view = View.inflate(currentActivity, R.layout.item_patientservice_det, null);
		llServices.addView(view);
		TextView tvName = (TextView) view.findViewById(R.id.tv_serveritem_proname);
		TextView tvStatus = (TextView) view.findViewById(R.id.tv_serveritem_prostatus);
		// Concatenating with an empty string turns a null value into the text "null" instead of
		// throwing.
		tvName.setText("" + name);
		tvStatus.setText("" + status);
	}

	/**
	 * Builds one row per product. The status shows the quantity in front of the billing unit only
	 * when billWayNum parses to a positive number: "3" with "天" gives "3天", while "0", null or
	 * "abc" give just "天".
	 */
	private void addProductItems(LinearLayout llUp, List<ProductUpDet> product) {
		for (int i = 0; i < product.size(); i++) {
			ProductUpDet item = product.get(i);
			String billWayName;
			int billNum = 0;
			// parseInt throws NumberFormatException for text that is not a number and, in this
			// code, NullPointerException for null. Both leave billNum at 0.
			try {
				billNum = Integer.parseInt(item.billWayNum);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			if (billNum > 0) {
				billWayName = item.billWayNum + item.billWayName;
			} else {
				billWayName = item.billWayName;
			}
			addStatusItem(llUp, product.get(i).productName, billWayName);
		}
	}

	private void showTeamIntro(RelativeLayout parentView, String introText) {
		// Empty or null text shows nothing, so no popup opens.
		if (TextUtils.isEmpty(introText)) {
			return;
		}
		View vPop = View.inflate(currentActivity, R.layout.pop_mulchoice, null);
		// The popup is full screen and focusable. Together with the click listener on its root
		// view, a tap anywhere closes it.
		final PopupWindow popWindow = new PopupWindow(vPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		popWindow.setContentView(vPop);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		vPop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		LinearLayout llContentView = (LinearLayout) vPop.findViewById(R.id.ll_pop_choice);
		RelativeLayout rlButton = (RelativeLayout) vPop.findViewById(R.id.rl_pop_btn);
		// The shared popup layout has a button bar that is not needed for a read-only text, so it
		// is hidden.
		rlButton.setVisibility(View.GONE);
		TextView title = (TextView) vPop.findViewById(R.id.tv_pop_title);
		title.setText("团队介绍");
		TextView desc = new TextView(currentActivity);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppUtils.dpToPx(15);
		params.rightMargin = AppUtils.dpToPx(15);
		desc.setTextSize(14);
		desc.setTextColor(getResources().getColor(R.color.gray_b1));
		llContentView.addView(desc, params);
		// The intro is given as HTML and rendered as styled text rather than shown as raw markup.
		desc.setText(Html.fromHtml(introText));
		popWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Fills the header image, prices, provider, rating or product name, and the HTML description
	 * from one parsed detail.
	 */
	private void bindServiceDetail(ServiceDetail serviceDetail) {
		/*
		 * 绑定数据
		 */
		if (!TextUtils.isEmpty(serviceDetail.img) && URLUtil.isValidUrl(serviceDetail.img)) {
			imageLoader.displayImage(serviceDetail.img, ivTop, imageOptions);
		}
		// A price that cannot be parsed, or is null, lands in the catch block and is shown as the
		// raw text. For example, "0" or "0.00" parse to 0.0 and show the free label, and "12.5"
		// shows "￥12.5元".
		try {
			Double saleprice = new Double(serviceDetail.salePrice);
			if (new Double("0.0").equals(saleprice)) {
				tvSalePrcie.setText("免费");
			} else {
				tvSalePrcie.setText("￥" + serviceDetail.salePrice + "元");
			}
		} catch (Exception e) {
			e.printStackTrace();
			tvSalePrcie.setText("￥" + serviceDetail.salePrice + "元");
		}
		// The deadline is the billing count followed by its unit, joined with no separator.
		tvDeadLine.setText(serviceDetail.comboBillWayNum + serviceDetail.comboBillWayName);
		tvOldPrice.setText("原价：￥" + serviceDetail.markPrice + "元");
		tvProvider.setText("" + serviceDetail.mainProviderName);
		tvProviderOrg.setText("（" + serviceDetail.orgName + "）");

		if (physicalFlag) {
			tvAddValueProductName.setText(this.serviceDetail.comboName);
		} else {
			StarRating.setRating(serviceDetail.grade, llRank);
		}

		webView.loadDataWithBaseURL("", "" + serviceDetail.productDes, "text/html", "UTF-8", "");

		// a provider row that is too wide gets the organisation on its own line
		if (ViewUtil.getViewWidth(rl_provider) > AppUtils.dpToPx(250)) {
			tvProviderOrg.setVisibility(View.GONE);
			// The field is repointed to a new, smaller label appended under the provider name in
			// llProvider, so later uses of tvProviderOrg reach the new label.
			tvProviderOrg = new TextView(currentActivity);
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.topMargin = AppUtils.dpToPx(3);
			tvProviderOrg.setTextSize(11);
			tvProviderOrg.setTextColor(getResources().getColor(R.color.gray_9));
			tvProviderOrg.setText("（" + serviceDetail.orgName + "）");

			llProvider.addView(tvProviderOrg, p);
		} else {
			tvProviderOrg.setVisibility(View.VISIBLE);
			tvProviderOrg.setText("（" + serviceDetail.orgName + "）");
		}
	}

	/**
	 * Parses the reply only while serviceDetail is null. Later replies on resume rebind the values
	 * cached from the first successful parse.
	 */
	protected void loadDetail(String str) {
		try {
			JSONObject json = new JSONObject(str);
			if (serviceDetail == null) {
				// A missing "data" object or "payWayList" array makes these calls throw before
				// serviceDetail is assigned, so the catch block leaves it null.
				String servicedetJson = json.optJSONObject("data").toString();
				String payWayJson = json.optJSONArray("payWayList").toString();
				serviceDetail = JsonUtil.parseObject(servicedetJson, ServiceDetail.class);
				int grade = json.optInt("grade");
				String orgName = json.optString("orgName");
				// grade, orgName and the pay-way list sit at the top level of the reply, outside
				// "data", and are copied onto the parsed object.
				serviceDetail.grade = grade;
				serviceDetail.orgName = orgName;
				serviceDetail.payWayList = JsonUtil.parseArray(payWayJson, PayWayItem.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (serviceDetail != null) {
			bindServiceDetail(serviceDetail);
			// The team row becomes clickable only after a detail exists, which keeps serviceDetail
			// non-null inside onClick.
			rlIntroTeam.setOnClickListener(this);
			// The check row is clickable when there are optional products, and hidden when there
			// are none.
			if (serviceDetail.isMustNo != null && serviceDetail.isMustNo.size() > 0) {
				rlCheck.setOnClickListener(this);
			} else {
				rlCheck.setVisibility(View.GONE);
			}
			List<ProductUpDet> isMustYesList = serviceDetail.isMustYes;
			if (isMustYesList != null && isMustYesList.size() > 0) {
				// The containers are cleared before rows are added, so rebinding on each resume
				// does not duplicate rows.
				llConstant.removeAllViews();
				addProductItems(llConstant, isMustYesList);
			}
			List<ProductUpDet> isMustNoList = serviceDetail.isMustNo;
			if (isMustNoList != null && isMustNoList.size() > 0) {
				llShifty.removeAllViews();
				addProductItems(llShifty, isMustNoList);
			}
		} else {
			// The field stays null here so that the next response is parsed again, since parsing
			// is skipped once the field is non-null.
			serviceDetail = null;
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_servicedet;
	}

	@Override
	protected void initView() {
		imageLoader = ImageLoader.getInstance();
		imageOptions = ImageOptionsFactory.createOptionsForStates(R.drawable.img_banner_detailed, R.drawable.img_banner_detailed, R.drawable.img_banner_detailed);
		// The original price is drawn with a strike-through, next to the sale price.
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvOldPrice.getPaint().setAntiAlias(true);
		Intent intent = getIntent();
		final String productName = intent.getStringExtra("productName");
		serviceId = intent.getStringExtra("serviceId");
		physicalFlag = intent.getBooleanExtra("physicalFlag", false);
		// The title falls back to a fixed label when the intent has no product name.
		String title = TextUtils.isEmpty(productName) ? "服务详情" : productName;
		headBar.setTitle(title);
		headBar.setRightImageView(R.drawable.icon_home_code);
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {
		// Errors only show a toast. A reply whose status is anything other than "SUCCESS" is
		// ignored without a message.
		apiCallback = new LoadingCallback(currentActivity) {

			@Override
			public void onError(String eventId, String msg) {
				ToastUtil.show("亲，网络好像出现了问题");
			}

			@Override
			public void onResponse(String data, String statusCode, String message) {
				if ("SUCCESS".equals(statusCode)) {
					loadDetail(data);
				}
			}

		};
		// This reads physicalFlag, which initView sets from the intent, so it depends on initView
		// having run first.
		if(physicalFlag) {
			rlIntroTeam.setVisibility(View.GONE);
			llServiceCheck.setVisibility(View.GONE);
			llServiceConstant.setVisibility(View.GONE);
			llServiceName.setVisibility(View.VISIBLE);
			rlServiceDeadtime.setVisibility(View.GONE);
			tvServiceIntroName.setText("介绍");
		} else {
			tvServiceIntroName.setText("服务介绍");
		}
	}

	@Override
	protected void onHeadRightClick() {
		// The QR page address carries the staff id and this service id as query parameters.
		String qrStr = ApiConfig.SERVICE_QRCODE_URL + "staffId=" + staffId + "&upId=" + serviceId;
		Navigator.startWebView(currentActivity, qrStr, "我的二维码", true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_service_introteam:
			showTeamIntro(rlIntroTeam, serviceDetail.mainProviderDes);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request is sent on every resume with the callback from initData, passing the user id
		// as a string.
		PatientApi.prePlaceOrder(apiCallback, serviceId, "" + userId);
	}
}
