/*
 * Lists the measurement results of a warning, inflating item_test_result for each row and binding
 * it with a WarnTestResultViewHolder.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.workbench.bean.WarnBeanSimpleData;

import java.util.List;

/*********************************************************************** 
 * Module:  WarnTestResultAdapter.java
 * Description: 测量结果
 ***********************************************************************/

public class WarnTestResultAdapter extends BaseListAdapter<WarnBeanSimpleData,BaseViewHolder<WarnBeanSimpleData>> {
    public WarnTestResultAdapter(Context context, List<WarnBeanSimpleData> listData) {
        super(context, listData);
    }

    /**
     * Layout inflated for every row. It must contain the five ListItem_ views that the holder
     * declares.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.item_test_result;
    }

    @Override
    protected BaseViewHolder<WarnBeanSimpleData> createHolder(View view) {
        return new WarnTestResultViewHolder(view);
    }

}
