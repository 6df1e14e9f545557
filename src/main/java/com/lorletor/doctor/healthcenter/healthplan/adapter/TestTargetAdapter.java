package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemTextChangeListener;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.List;

public class TestTargetAdapter extends BaseListAdapter {

    private OnItemTextChangeListener listener;

    public TestTargetAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_change_testtarget;
    }

    protected BaseViewHolder onCreateHolder(View view) {
        return createHolder(view);
    }

    /**
     * Binds the data through the base class first. It then attaches begin and end watchers that
     * report edits with this row's position.
     */
    public void bindTestTarget(final TestTargetViewHolder holder, int position) {
        super.bindHolder(holder, position);
        // The listener is read now, so setListener must come before binding for edits to be
        // reported.
        holder.etTargetBegin.addTextChangedListener(new ItemTextWatcher(
                OnItemTextChangeListener.TextType.BEGIN, listener, position));
        holder.etTargetEnd.addTextChangedListener(new ItemTextWatcher(
                OnItemTextChangeListener.TextType.END, listener, position));
    }

    public void setListener(OnItemTextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Both binding entry points go through bindTestTarget, so watchers are attached whichever one
     * is called. Holders come only from createHolder, so the cast holds.
     */
    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        bindTestTarget((TestTargetViewHolder) holder, position);
    }

    protected TestTargetViewHolder createHolder(View view) {
        return new TestTargetViewHolder(view);
    }

    /**
     * Same routing as bindViewHolder for the RecyclerView binding path.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTestTarget((TestTargetViewHolder) holder, position);
    }

}
