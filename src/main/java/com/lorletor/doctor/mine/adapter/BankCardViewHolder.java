/*
 * Binds one BankCard to a row: the bank icon loaded through Universal Image Loader, the bank name,
 * and the card number shortened to its last four digits. The showTail flag passed in by the
 * adapter picks between 尾号 text and a grouped asterisk mask.
 */
package com.lorletor.doctor.mine.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.mine.model.BankCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class BankCardViewHolder extends BaseViewHolder<BankCard> {
    private final ImageLoader imageLoader;
    private final DisplayImageOptions defaultOptions;

    @ViewId(R.id.iv_bankIcon)
    private ImageView ivBankIcon;

    @ViewId(R.id.tv_bankName)
    private TextView tvBankName;

    @ViewId(R.id.tv_bankNum)
    private TextView tvBankNum;
    private boolean showTail;

    public BankCardViewHolder(View itemView, boolean showTail) {
        super(itemView);
        imageLoader = ImageLoader.getInstance();
        // Placeholder options are built once per holder and reused for every bind of this row.
        defaultOptions = ImageOptionsFactory.createOptions(R.drawable.icon_default_order_big);
        this.showTail = showTail;
    }

    @Override
    public void bindData(BankCard entity) {
        // The icon view is hidden when there is no image URL, so a reused row shows no leftover
        // image.
        if (!TextUtils.isEmpty(entity.imgUrl)) {
            ivBankIcon.setVisibility(View.VISIBLE);
            imageLoader.displayImage(entity.imgUrl, ivBankIcon, defaultOptions);
        }else{
            ivBankIcon.setVisibility(View.GONE);
        }
        tvBankName.setText(entity.bankName);

        // Numbers longer than four characters keep only the last four, e.g. "6222021234567890"
        // becomes "尾号7890" or "**** **** **** 7890"; four characters or fewer are shown as is.
        // cardNo must not be null.
        if(entity.cardNo.length()>4){
            if (showTail){
                tvBankNum.setText("尾号"+entity.cardNo.substring(entity.cardNo.length() - 4));
            }else{
                tvBankNum.setText("**** **** **** "+entity.cardNo.substring(entity.cardNo.length() - 4));
            }
        }else {
            tvBankNum.setText(entity.cardNo);
        }
    }
}
