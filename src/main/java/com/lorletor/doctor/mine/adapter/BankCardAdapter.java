/*
 * List adapter for bank cards that chooses between a dialog row layout and a regular row layout.
 * Each inflated row is bound by a BankCardViewHolder that receives the same flag.
 */
package com.lorletor.doctor.mine.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.mine.model.BankCard;

import java.util.List;

/**
 *  银行卡适配器
 */
public class BankCardAdapter extends BaseListAdapter {

    /**
     * False via the two-argument constructor, giving the regular layout and a masked full number;
     * true gives the dialog layout and 尾号 tail text.
     */
    private boolean isDialog = false;

    public BankCardAdapter(Context context, List listData) {
        super(context, listData);
    }

    public BankCardAdapter(Context context, List<BankCard> listData, boolean dialog) {
        super(context, listData);
        isDialog = dialog;
    }

    @Override
    protected int getLayoutId() {
        return isDialog ? R.layout.item_bankid_dialog:R.layout.item_bankid;
    }


    /**
     * Delegates to createHolder, which returns the concrete holder type.
     */
    protected BaseViewHolder createViewHolder(View convertView) {
        return createHolder(convertView);
    }

    protected BankCardViewHolder createHolder(View convertView) {
        return new BankCardViewHolder(convertView,isDialog);
    }

}
