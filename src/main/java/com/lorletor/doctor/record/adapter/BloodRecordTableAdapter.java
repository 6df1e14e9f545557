/*
 * Backs a RecyclerView table in which TableRowHolder binds each data row and one extra trailing
 * entry becomes a centered "已是全部数据" footer. The constructor and setItems both append an empty
 * HashMap after the supplied rows, and getItemViewType marks the last position as type 2. Both
 * onCreateViewHolder and createHolder(parent, viewType) go through createHolderForType. That
 * method builds the footer TextView in code and leaves normal rows, inflated from
 * item_bloodrecord_table, to the superclass.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseRecyclerAdapter;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * Description: 血糖记录表
 */
public class BloodRecordTableAdapter extends BaseRecyclerAdapter {

    public BloodRecordTableAdapter(Context context, List list) {
        super(context, list);
        // The placeholder must stay last, because getItemViewType treats size-1 as the footer.
        // With 3 data rows the list holds 4 entries and position 3 is the footer.
        items.add(new HashMap()); //用于显示底部的footer
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bloodrecord_table;
    }

    @Override
    public void setItems(List list) {
        super.setItems(list);
        // Appended after super.setItems so that the placeholder is the last entry again once the
        // items change.
        items.add(new HashMap()); // 用于显示底部的FooterView
    }

    @Override
    protected TableRowHolder createHolder(View itemView) {
        return new TableRowHolder(itemView, context);
    }

    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    /**
     * 生成底部的FooterView
     */
    private View createFooterView() {
        // The footer is 40dp tall, converted to pixels. It is a plain TextView, not a
        // RelativeLayout, so TableRowHolder leaves llContainer null for it and bindData does
        // nothing on the footer.
        TextView textView = new TextView(context);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(40));
        textView.setGravity(Gravity.CENTER);
        textView.setText("已是全部数据");
        textView.setTextColor(context.getResources().getColor(R.color.gray_6));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setLayoutParams(layoutParams);
        return textView;
    }


    /**
     * 针对不同的type 加载不同的ViewHolder：1 为普通行，2 为底部FooterView
     */
    public TableRowHolder createHolderForType(ViewGroup parent, int type) {
        TableRowHolder holder = null;

        // Any type other than 1 or 2 leaves holder null.
        switch (type) {
            case 2:
                holder = new TableRowHolder(createFooterView(), context);
                break;
            case 1:
                // The cast holds as long as the superclass builds row holders through the
                // createHolder(View) override above, which returns a TableRowHolder.
                holder = (TableRowHolder) super.createHolder(parent, type);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer. A list given no data still holds the placeholder,
        // so position 0 is then the footer.
        if (position == (items.size() - 1)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

}
