/*
 * Wraps the library wheel so it takes plain strings and shows a chosen number of rows. Each string
 * becomes a KeyValue keyed by its index, and the selection getters read back from the base wheel.
 * onMeasure trims the height to offset rows on each side of the centre row.
 */
package com.lorletor.doctor.record.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sellevan.wheelview.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of text items: the wheel view of com.sellevan.wheelview, showing offset rows above and
 * below the selected one.
 */
public class WheelView extends com.sellevan.wheelview.WheelView {
    /** Rows the base wheel shows. */
    private static final int BASE_ROWS = 7;
    private int offset = BASE_ROWS / 2;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    public void setItems(List<String> items) {
        List<KeyValue> data = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            data.add(new KeyValue(i, items.get(i)));
        }
        setListData(data);
    }

    public void setSeletion(int index) {
        setInitPosition(index);
        setupWheel();
    }

    public String getSeletedItem() {
        return getSelectKeyValue().getValue();
    }

    public int getSeletedIndex() {
        return getSelectedPosition();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The base wheel is measured unbounded at its full row count, then cut to 2 × offset + 1
        // rows: a 700 px wheel with offset 1 gives 700 / 7 × 3 = 300 px; the division comes first,
        // so any remainder is dropped.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() / BASE_ROWS * (offset * 2 + 1));
    }
}
