package com.lorletor.doctor.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Up to three wheel columns (left, middle, right) of option values, each with an optional label
 * above it; the left unit text stands between the left and middle columns (e.g. the "." of
 * 36.5), the middle one between the middle and right columns. Every turn of a wheel reports the
 * selected value of each column, null for a hidden one.
 */
public class PickValueView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final NumberPicker[] pickers = new NumberPicker[3];
    private final TextView[] labels = new TextView[3];
    private final TextView[] units = new TextView[2];
    private final Object[][] values = new Object[3][];
    private int leftStep = 1;
    private boolean showZero;
    private OnSelectedChangeListener listener;

    public PickValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < 3; i++) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            labels[i] = new TextView(context);
            labels[i].setVisibility(GONE);
            pickers[i] = new NumberPicker(context);
            pickers[i].setOnValueChangedListener(this);
            column.addView(labels[i]);
            column.addView(pickers[i]);
            addView(column);
            if (i < 2) {
                units[i] = new TextView(context);
                addView(units[i]);
            }
        }
        setValues();
    }

    /**
     * Fills the columns from left to right with pairs of (options, selected option), e.g.
     * setValues(integers, 36, decimals, 5). Columns without options are hidden. The left column
     * shows every leftStep-th option; a selection that is not shown selects the first option.
     */
    public void setValues(Object... pairs) {
        for (int i = 0; i < 3; i++) {
            Object[] options = 2 * i < pairs.length ? (Object[]) pairs[2 * i] : null;
            if (i == 0 && options != null && leftStep > 1) {
                Object[] stepped = new Object[(options.length + leftStep - 1) / leftStep];
                for (int j = 0; j < stepped.length; j++) {
                    stepped[j] = options[j * leftStep];
                }
                options = stepped;
            }
            values[i] = options != null && options.length > 0 ? options : null;
            ((View) pickers[i].getParent()).setVisibility(values[i] != null ? VISIBLE : GONE);
            if (values[i] == null) {
                continue;
            }
            String[] texts = new String[options.length];
            for (int j = 0; j < options.length; j++) {
                texts[j] = (showZero && options[j] instanceof Integer && (Integer) options[j] < 10 ? "0" : "") + options[j];
            }
            pickers[i].setDisplayedValues(null);
            pickers[i].setMinValue(0);
            pickers[i].setMaxValue(texts.length - 1);
            pickers[i].setDisplayedValues(texts);
            Object selected = 2 * i + 1 < pairs.length ? pairs[2 * i + 1] : null;
            pickers[i].setValue(Math.max(0, Arrays.asList(options).indexOf(selected)));
        }
    }

    public void setLeftStep(int step) {
        leftStep = step;
    }

    public void setUnitLeft(String unit) {
        units[0].setText(unit);
    }

    public void setUnitMiddle(String unit) {
        units[1].setText(unit);
    }

    /**
     * true: numbers below 10 are shown with a leading zero, e.g. hundredths as "05". Takes effect
     * at the next setValues.
     */
    public void setIsShowZero(boolean showZero) {
        this.showZero = showZero;
    }

    /**
     * Shows or hides the decimal point between the left and middle columns.
     */
    public void setmIsNeedPoint(boolean needPoint) {
        setUnitLeft(needPoint ? "." : "");
    }

    /**
     * Labels above the left, middle and right columns; null leaves a column without one.
     */
    public void setColumnLabels(String left, String middle, String right) {
        String[] texts = {left, middle, right};
        for (int i = 0; i < 3; i++) {
            labels[i].setText(texts[i]);
            labels[i].setVisibility(texts[i] == null ? GONE : VISIBLE);
        }
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (listener != null) {
            listener.onSelectedChanged(this, selected(0), selected(1), selected(2));
        }
    }

    private Object selected(int column) {
        return values[column] == null ? null : values[column][pickers[column].getValue()];
    }

    public interface OnSelectedChangeListener {
        void onSelectedChanged(PickValueView view, Object left, Object middle, Object right);
    }
}
