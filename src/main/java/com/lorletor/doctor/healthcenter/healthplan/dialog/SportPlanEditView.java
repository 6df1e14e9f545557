/*
 * Builds a vertical list of three tappable rows in code. Each row shows a label on the left and a
 * value on the right. setData fills the values from a PlanCriteria. A tap on a row passes the
 * row's 1-based number to the listener given through setOnItemClickListener.
 */
package com.lorletor.doctor.healthcenter.healthplan.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.helper.OnIndexSelectedListener;

import java.util.ArrayList;

/**
 * 运动计划的编辑视图：1 运动时间、2 运动强度、3 推荐运动，点击某行回调该行序号
 */
public class SportPlanEditView extends LinearLayout {
    private static final String[] LABELS = {"运动时间", "运动强度", "推荐运动"};
    /**
     * One value view per label, filled by setData in the same order as LABELS.
     */
    private final TextView[] valueViews = new TextView[LABELS.length];
    private OnIndexSelectedListener listener;

    public SportPlanEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < LABELS.length; i++) {
            // Row numbers start at 1, so tapping 推荐运动 reports 3, not 2.
            final int index = i + 1;
            LinearLayout row = new LinearLayout(context);
            // Padding is in raw pixels, so rows look smaller on denser screens.
            row.setPadding(30, 30, 30, 30);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            // The label takes all width left over, pushing the value text to the row's right end.
            row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            valueViews[i] = new TextView(context);
            row.addView(valueViews[i]);
            // The listener field is read at click time, so setOnItemClickListener works whether it
            // is called before or after the rows are built.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIndexSelected(index);
                    }
                }
            });
            addView(row);
        }
    }

    /**
     * criteria must not be null. target and suggest are shown as given, and sportType may be null,
     * which leaves the third row empty.
     */
    public void setData(PlanCriteria criteria) {
        valueViews[0].setText(criteria.target);
        valueViews[1].setText(criteria.suggest);
        ArrayList<String> names = new ArrayList<>();
        if (criteria.sportType != null) {
            for (PlanCriteria.SportItem item : criteria.sportType) {
                names.add(item.sportsName);
            }
        }
        // Names are joined with "、", so items named 跑步 and 游泳 show as "跑步、游泳".
        valueViews[2].setText(TextUtils.join("、", names));
    }

    public void setOnItemClickListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }
}
