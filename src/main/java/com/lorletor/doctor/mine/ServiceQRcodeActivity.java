/*
 * Shows a QR code and the name and price for a shared product. The link, name, price and upId come
 * from the intent extras. When no link is passed in, fetchShareLink asks the server for one and
 * then calls showShareInfo. Otherwise showShareInfo runs at once. The close button finishes the
 * screen.
 */
package com.lorletor.doctor.mine;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.utils.QrCodeHelper;

public class ServiceQRcodeActivity extends BaseActivity {

    @ViewId(R.id.acitvityServiceQRcode_iv_close)
    private ImageView ivClose;
    @ViewId(R.id.acitvityServiceQRcode_tv_productName)
    private TextView tvProductName;
    @ViewId(R.id.acitvityServiceQRcode_tv_productPrice)
    private TextView tvProductPrice;
    @ViewId(R.id.acitvityServiceQRcode_iv_qrcode)
    private ImageView ivQRcode;
    @ViewId(R.id.acitvityServiceQRcode_tv_qrcode)
    private TextView tvQRCode;

    private String upId;
    private String shareLink;
    private String productName;
    private double productPrice;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_service_qrcode;
    }

    @Override
    protected void initView() {
        ivClose.setOnClickListener(this);
        // Without extras, every field keeps its default: null strings and a price of 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareLink = bundle.getString("shareLink");
            productName = bundle.getString("productName");
            productPrice = bundle.getDouble("productPrice");
            upId = bundle.getString("upId");
        }

        CharSequence text = tvQRCode.getText();
        // Colours the first two characters one way and the rest another. Text of two characters or
        // fewer is left unstyled, which keeps setSpan within range.
        if (text != null && text.length() > 2) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.red_f6));
            ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
            spannable.setSpan(span1, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(span2, 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvQRCode.setText(spannable);
        }

        if (TextUtils.isEmpty(shareLink)) {
            fetchShareLink(upId);
        } else {
            showShareInfo();
        }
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
            case R.id.acitvityServiceQRcode_iv_close:
                finish();
                break;
        }
    }
    /**
     * The network callback fills shareLink and only then draws the code, because showShareInfo
     * needs the link.
     */
    private void fetchShareLink(String upId) {
        PatientApi.shareProduct(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String data, String code, String message) {
                // The reply's data is the link.
                shareLink = data;
                showShareInfo();
            }
        }, upId, userId);
    }
    private void showShareInfo() {
        // Encodes the link into a square bitmap of 260dp on each side.
        ivQRcode.setImageBitmap(QrCodeHelper.createQrBitmap(shareLink, AppUtils.dpToPx(260), AppUtils.dpToPx(260)));
        tvProductName.setText(productName);
        // A price of exactly 0, which is also the value when the extra is missing, shows the free
        // label. For example, 9.9 shows "9.9元".
        if (productPrice == 0) {
            tvProductPrice.setText("免费");
        } else {
            tvProductPrice.setText(productPrice + "元");
        }
    }
}
