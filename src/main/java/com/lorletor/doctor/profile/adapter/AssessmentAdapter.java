/*
 * Adapter for assessment rows that builds AssessmentViewHolder instances and hands each holder the
 * click listener set on the adapter.
 */
package com.lorletor.doctor.profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.profile.callback.TemplateItemClickListener;

import java.util.List;

public class AssessmentAdapter extends BaseListAdapter {

    private TemplateItemClickListener listener;

    public AssessmentAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_assessment;
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return createViewHolder2(view);
    }

    /**
     * Both bind entry points cast to AssessmentViewHolder, the type createHolder produces here,
     * and then defer to the base binding.
     */
    @Override
    public void bindHolder(BaseViewHolder holder, int item) {
        bindItem((AssessmentViewHolder) holder, item);
    }

    public void bindItem(AssessmentViewHolder holder, int item) {
        super.bindHolder(holder, item);
    }

    /**
     * Holders copy this listener when they are created, so it must be set before the first row is
     * built; setting it later does not reach holders that already exist.
     */
    public void setListener(TemplateItemClickListener listener){
        this.listener=listener;
    }

    protected AssessmentViewHolder createViewHolder2(View view) {
        return new AssessmentViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int item) {
        bindItem((AssessmentViewHolder) holder, item);
    }

}
