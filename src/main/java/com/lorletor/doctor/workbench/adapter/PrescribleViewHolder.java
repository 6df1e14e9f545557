/*
 * Binds one prescription row: creation time, doctor, and a status label. The status also decides
 * whether the row can be swiped right to reveal its cancel and stop buttons. Clicks go back to the
 * PrescribleListAdapter with the position stored by the latest bindDataAt. That call must
 * therefore run before a click can report the current row.
 */
package com.lorletor.doctor.workbench.adapter;

import android.view.View;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.workbench.bean.Prescrible;

class PrescribleViewHolder extends BaseViewHolder<Prescrible> {

    @ViewId(R.id.tv_prescribleDoctor)
    private TextView tvDoctor;
    @ViewId(R.id.tv_prescribleTime)
    private TextView tvTime;
    @ViewId(R.id.tv_prescribleStatus)
    private TextView tvStatus;
    @ViewId(R.id.tv_prescribleOperator)
    private TextView tvOperator;
    @ViewId(R.id.swipeLayout)
    private SwipeLayout swipeLayout;

    /**
     * The row's position, set again on every bind and passed back to the adapter callbacks.
     */
    private int position;
    private PrescribleListAdapter adapter;

    public PrescribleViewHolder(View itemView, int position, PrescribleListAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void bindDataAt(Prescrible prescrible, int index) {
        // Stored before bindData, because the click listeners read this field at click time to
        // report the row.
        this.position = index;
        bindData(prescrible);
    }

    @Override
    public void bindData(final Prescrible prescrible) {
        tvTime.setText(prescrible.createDate4View);

        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Registers the child tagged "bottom" as the panel pulled out from the right edge. It is
        // registered again on each bind.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewWithTag("bottom"));

        // Listeners are replaced on every bind, so they act on the prescription now shown and not
        // on the one the recycled view held before.
        swipeLayout.findViewById(R.id.tv_prescribleCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.close();
            }
        });
        swipeLayout.findViewById(R.id.tv_prescribleStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onStop(position, prescrible);
                swipeLayout.close();
            }
        });
        tvOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onOperate(position, prescrible);
            }
        });
        // Only two statuses are handled. "C" (running) hides the operate button and enables
        // swiping; "R" (stopped) shows it and disables swiping. Any other status leaves the label,
        // colour, swipe and operate button as the recycled view had them. A null status throws
        // NullPointerException.
        switch (prescrible.status) {
            case "C":
                tvStatus.setText("执行中");
                tvOperator.setVisibility(View.GONE);
                tvStatus.setBackgroundDrawable(AppUtils.getAppContext().getResources().getDrawable(R.color.main_color));
                swipeLayout.setRightSwipeEnabled(true);
                tvOperator.setVisibility(View.GONE);
                break;
            case "R":
                tvStatus.setText("已停止");
                tvStatus.setBackgroundDrawable(AppUtils.getAppContext().getResources().getDrawable(R.color.gray_9));
                swipeLayout.setRightSwipeEnabled(false);
                tvOperator.setVisibility(View.VISIBLE);
                break;
        }

        tvDoctor.setText(prescrible.staffDesc);
    }

}
