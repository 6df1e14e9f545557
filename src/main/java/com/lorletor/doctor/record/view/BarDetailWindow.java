/*
 * A full-screen popup shows one bar's details: a time label plus high, normal and low counts with
 * their percentages. The constructor inflates the layout, fills the annotated TextView fields from
 * it and sets up click handling, so bindData can be called any time after construction. A tap on
 * the backdrop dismisses the window, and taps on the inner card are consumed.
 */
package com.lorletor.doctor.record.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.annotation.ViewInjector;
import com.lorletor.doctor.R;
import com.lorletor.doctor.record.bean.BarCountDet;

public class BarDetailWindow extends PopupWindow {
    /**
     * Kept so bindData can resolve string resources after construction.
     */
    private Context context;

    @ViewId(R.id.popBloodRecordBarDetail_tvTimeName)
    private TextView tvTimeName;
    @ViewId(R.id.popBloodRecordBarDetail_tvHigh)
    private TextView tvHigh;
    @ViewId(R.id.popBloodRecordBarDetail_tvNormal)
    private TextView tvNormal;
    @ViewId(R.id.popBloodRecordBarDetail_tvLow)
    private TextView tvLow;

    public BarDetailWindow(Context context) {
        this.context = context;
        initWindow();
    }

    private void initWindow() {
        View view = View.inflate(context, R.layout.pop_bloodrecordbar_detail, null);
        setContentView(view);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the @ViewId fields from the inflated view. Without this step, bindData would hit
        // null TextViews.
        ViewInjector.inject(this, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((RelativeLayout) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止事件穿透
            }
        });
    }

    /**
     * Each row uses the same format resource with a level label, a count and a percent taken from
     * the bean. timeStr is shown exactly as passed.
     */
    public void bindData(BarCountDet barCountDet, String timeStr) {
        tvTimeName.setText(timeStr);
        tvHigh.setText(context.getString(R.string.bloodrecord_bardetail, "偏高", barCountDet.highCount, barCountDet.highPercent));
        tvNormal.setText(context.getString(R.string.bloodrecord_bardetail, "正常", barCountDet.nomalCount, barCountDet.nomalPercent));
        tvLow.setText(context.getString(R.string.bloodrecord_bardetail, "偏低", barCountDet.lowCount, barCountDet.lowPercent));
    }
}
