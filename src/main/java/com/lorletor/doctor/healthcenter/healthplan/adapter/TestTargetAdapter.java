/*
 * Binds editable target ranges, one row per item, and reports edits of a row's begin or end field
 * to the listener along with the row's position. Both bind entry points go through bindTestTarget.
 * It first removes the watchers left by the previous binding, then lets the base bind set the
 * texts, then attaches new ItemTextWatcher instances. Each new watcher is recorded in watchers so
 * the next bind can remove it.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemTextChangeListener;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TestTargetAdapter extends BaseListAdapter {

    private OnItemTextChangeListener listener;

    /**
     * Maps each edit field to the watcher last attached to it, so a rebind can remove exactly that
     * one. Weak keys drop an entry once its field view is no longer referenced elsewhere.
     */
    private final Map<View, TextWatcher> watchers = new WeakHashMap<View, TextWatcher>();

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

    public void bindTestTarget(final TestTargetViewHolder holder, int position) {
        // The previous row's watchers go first: the base bind sets both texts, which would
        // otherwise be reported under the previous row's position.
        holder.etTargetBegin.removeTextChangedListener(watchers.get(holder.etTargetBegin));
        holder.etTargetEnd.removeTextChangedListener(watchers.get(holder.etTargetEnd));
        // Calls super.bindHolder rather than bindHolder, because the override below routes back
        // into this method and would recurse without end.
        super.bindHolder(holder, position);
        // The listener and position are captured now, so a listener set later only reaches a row
        // after that row's next bind.
        attachWatcher(holder.etTargetBegin, new ItemTextWatcher(
                OnItemTextChangeListener.TextType.BEGIN, listener, position));
        attachWatcher(holder.etTargetEnd, new ItemTextWatcher(
                OnItemTextChangeListener.TextType.END, listener, position));
    }

    private void attachWatcher(TextView view, TextWatcher watcher) {
        // Recorded before adding so the next bind finds and removes this same watcher.
        watchers.put(view, watcher);
        view.addTextChangedListener(watcher);
    }

    public void setListener(OnItemTextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        // Sends the base adapter's bind through the watcher handling above.
        bindTestTarget((TestTargetViewHolder) holder, position);
    }

    protected TestTargetViewHolder createHolder(View view) {
        return new TestTargetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView binds take the same path, and the cast requires every holder here to be a
        // TestTargetViewHolder.
        bindTestTarget((TestTargetViewHolder) holder, position);
    }

}
