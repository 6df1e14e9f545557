/*
 * Shows a curve page in a WebView, loaded from a base URL in the intent with a period code
 * appended. When a type is passed, a radio group lets the user switch between day ("1") and hour
 * ("2") and reloads the page on each change. Without a type, the group is hidden and the hour code
 * is used. The zoom-out icon closes the screen.
 */
package com.lorletor.doctor.record;

import android.net.http.SslError;
import android.support.annotation.IdRes;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;

public class XTLargeCurveActivity extends BaseActivity {

	@ViewId(R.id.wv_large_curve)
	private WebView wv_large_curve;

	@ViewId(R.id.iv_zoom_out)
	private ImageView iv_zoom_out;

	@ViewId(R.id.rg_type)
	private RadioGroup rg_type;

	private String url;
	/**
	 * 1:日，2:时
	 */
	private String type;

	private void loadCurve() {
		String curUrl = url + type;
		wv_large_curve.loadUrl(curUrl);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_xtlarge_curve;
	}

	@Override
	protected void initView() {

		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");

		iv_zoom_out.setOnClickListener(this);

		// The button is checked before the listener is attached, so this does not trigger a load;
		// the only initial load is the call at the end of initView. A type other than "1" or "2"
		// leaves the group visible with nothing checked, and that type goes into the URL
		// unchanged.
		if (type != null) {
			rg_type.setVisibility(View.VISIBLE);
			switch (type) {
			case "1":
				rg_type.check(R.id.rb_day);
				break;
			case "2":
				rg_type.check(R.id.rb_hour);
				break;
			default:
				break;
			}

		} else {
			rg_type.setVisibility(View.GONE);
			type = "2";
		}

		wv_large_curve.getSettings().setJavaScriptEnabled(true);
		// Caching is off, so every switch between day and hour fetches the page again.
		wv_large_curve.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_large_curve.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时不加载页面
				handler.cancel();
			}

		});

		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				switch (checkedId) {
				case R.id.rb_hour:
					type = "2";
					loadCurve();
					break;
				case R.id.rb_day:
					type = "1";
					loadCurve();
					break;

				default:
					break;
				}

			}
		});

		loadCurve();
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zoom_out:
			finish();
			break;
		default:
			break;
		}
	}
}
