/*
 * A bottom picker of one to three numeric wheels: left, middle and right. pickerType chooses the
 * layout: 1 is left only, 2 is left and right, 3 is all three. Each column has a range array whose
 * entries at 0 and lastIndex - 1 bound it inclusively, a five-slot values array mapping picker
 * index to value, and a label array. The update methods rebuild these around a centre value,
 * wrapping past either bound, and recentre the wheel. Scrolling stores the chosen value in the
 * base class's leftValue, middleValue and rightValue, which the save button reports. The ranges,
 * arrays, lastIndex values, pickerType and initial values must all be in place before init runs.
 */
package com.lorletor.doctor.record.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorletor.doctor.R;

import java.util.Arrays;

public class NumPickerWindow extends PickerWindow implements NumberPicker.OnValueChangeListener {
    /**
     * Slot count per wheel. The centre slot index is 2.
     */
    private final int count = 5;
    private int pickerType;

    private NumberPicker leftPicker;
    private NumberPicker middlePicker;
    private NumberPicker rightPicker;
    private TextView leftUnit, middleUnit, rightUnit, leftTitle, middleTitle, rightTitle;
    /**
     * Slot-to-value maps indexed by picker value. Each must hold at least count entries before
     * init runs.
     */
    private int[] leftValues;
    private int[] middleValues;
    private int[] rightValues;
    /**
     * Label arrays handed to setDisplayedValues. Each also needs at least count entries.
     */
    private String[] leftLabels;
    private String[] middleLabels;
    private String[] rightLabels;
    private int initLeft;
    private int initMiddle;
    private int initRight;
    /**
     * 取值范围，默认都不补零
     */
    private int[] leftRange;
    private int[] middleRange;
    private int[] rightRange;
    /**
     * When set, values below 10 get a leading zero, for example 5 becomes "05".
     */
    private boolean leftPadded;
    private boolean middlePadded;
    private boolean rightPadded;
    /**
     * The upper bound is read at range[lastIndex - 1], so each lastIndex must be at least 1 and
     * within its range array.
     */
    private int leftLastIndex;
    private int middleLastIndex;
    private int rightLastIndex;

    /**
     * The constructor does not call init. Callers set the fields first and then call init.
     */
    protected NumPickerWindow(Context context) {
        super(context);
    }

    private void initPickers() {
        // A missing or short left range stops all setup. Type 1 stops after the left wheel, and a
        // bad right range stops before the middle one. Each wheel starts centred on range[2], the
        // third range entry.
        if (leftRange == null || leftRange.length < count) {
            return;
        } else {
            leftPicker.setMinValue(0);
            leftPicker.setMaxValue(count - 1);
            updateLeft(leftRange[count / 2]);
        }
        if (pickerType == 1) {
            return;
        } else {
            if (rightRange == null || rightRange.length < count) {
                return;
            } else {
                rightPicker.setMinValue(0);
                rightPicker.setMaxValue(count - 1);
                updateRight(rightRange[count / 2]);
            }
        }
        if (pickerType == 3) {
            if (middleRange == null || middleRange.length < count) {
                return;
            } else {
                middlePicker.setMinValue(0);
                middlePicker.setMaxValue(count - 1);
                updateMiddle(middleRange[count / 2]);
            }
        }
    }

    private void updateLeft(int centerLeft) {
        if (leftRange == null || leftRange.length == 0) {
            return;
        }
        // length is the size of the inclusive range. For a range of 0..59, length is 60, and a
        // centre of 0 gives -2..2, which wraps to 58, 59, 0, 1, 2.
        int length = leftRange[leftLastIndex - 1] - leftRange[0] + 1;
        for (int i = 0; i < count; i++) {
            leftValues[i] = centerLeft - (count / 2 - i);
            if (leftValues[i] > leftRange[leftLastIndex - 1]) {
                leftValues[i] -= length;
            }
            if (leftValues[i] < leftRange[0]) {
                leftValues[i] += length;
            }
            if (leftPadded) {
                leftLabels[i] = (leftValues[i] < 10 ? "0" + leftValues[i] : leftValues[i] + "");
            } else {
                leftLabels[i] = (leftValues[i] + "");
            }
        }
        leftPicker.setDisplayedValues(leftLabels);
        // Recentring keeps the chosen value in the middle slot so two steps remain on each side.
        leftPicker.setValue(count / 2);
        leftPicker.postInvalidate();
    }

    private void updateMiddle(int centerMiddle) {
        if (middleRange == null || middleRange.length == 0) {
            return;
        }
        // The same wrapping as the left column, using middleRange bounds.
        int length = middleRange[middleLastIndex - 1] - middleRange[0] + 1;
        for (int i = 0; i < count; i++) {
            middleValues[i] = centerMiddle - (count / 2 - i);
            if (middleValues[i] > middleRange[middleLastIndex - 1]) {
                middleValues[i] -= length;
            }
            if (middleValues[i] < middleRange[0]) {
                middleValues[i] += length;
            }
            if (middlePadded) {
                middleLabels[i] = (middleValues[i] < 10 ? "0" + middleValues[i] : middleValues[i] + "");
            } else {
                middleLabels[i] = (middleValues[i] + "");
            }
        }
        Log.e(TAG, "Middle:" + Arrays.toString(middleValues));
        middlePicker.setDisplayedValues(middleLabels);
        middlePicker.setValue(count / 2);
        middlePicker.postInvalidate();
    }

    private void updateRight(int centerRight) {
        if (rightRange == null || rightRange.length == 0) {
            return;
        }
        // The same wrapping as the left column, using rightRange bounds.
        int length = rightRange[rightLastIndex - 1] - rightRange[0] + 1;
        for (int i = 0; i < count; i++) {
            rightValues[i] = centerRight - (count / 2 - i);
            if (rightValues[i] > rightRange[rightLastIndex - 1]) {
                rightValues[i] -= length;
            }
            if (rightValues[i] < rightRange[0]) {
                rightValues[i] += length;
            }
            if (rightPadded) {
                rightLabels[i] = (rightValues[i] < 10 ? "0" + rightValues[i] : rightValues[i] + "");
            } else {
                rightLabels[i] = (rightValues[i] + "");
            }
        }
        Log.e(TAG, "right:" + Arrays.toString(rightValues));
        rightPicker.setDisplayedValues(rightLabels);
        rightPicker.setValue(count / 2);
        rightPicker.postInvalidate();
    }

    @Override
    public void init(Context context) {
        super.init(context);
        initPickers();
        // -1 means no initial value. An out-of-range value, or any value while leftRange is unset,
        // is ignored and the column stays on the range midpoint, while leftValue keeps its earlier
        // value until the column is scrolled.
        if (initLeft != -1 && leftRange != null && initLeft >= leftRange[0] && initLeft <= leftRange[leftLastIndex - 1]) {
            updateLeft(initLeft);
            leftValue = initLeft;
        }
        if (pickerType == 2 || pickerType == 3) {
            // Unlike the left check, this one does not test for null. Type 2 or 3 therefore
            // requires rightRange, and type 3 also requires middleRange.
            if (initRight != -1 && initRight >= rightRange[0] && initRight <= rightRange[rightLastIndex - 1]) {
                updateRight(initRight);
                rightValue = initRight;
            }
        }
        if (pickerType == 3) {
            if (initMiddle != -1 && initMiddle >= middleRange[0] && initMiddle <= middleRange[middleLastIndex - 1]) {
                updateMiddle(initMiddle);
                middleValue = initMiddle;
            }
        }
    }

    @Override
    public void createContentView(Context context) {
        // The layout always holds all three wheels, and pickerType decides which ones stay
        // visible. pickerType must be set before init calls this method.
        contentView = View.inflate(context, R.layout.view_pick_num, null);
        cancelView = (TextView) contentView.findViewById(R.id.PickTimeView_tvCancel);
        titleView = (TextView) contentView.findViewById(R.id.PickTimeView_tvTitle);
        saveView = (TextView) contentView.findViewById(R.id.PickTimeView_tvSave);

        leftPicker = (NumberPicker) contentView.findViewById(R.id.PickNumView_npLeft);
        middlePicker = (NumberPicker) contentView.findViewById(R.id.PickNumView_npMiddle);
        rightPicker = (NumberPicker) contentView.findViewById(R.id.PickNumView_npRight);
        leftUnit = (TextView) contentView.findViewById(R.id.PickNumView_tvUnitLeft);
        middleUnit = (TextView) contentView.findViewById(R.id.PickNumView_tvUnitMiddle);
        rightUnit = (TextView) contentView.findViewById(R.id.PickNumView_tvUnitRight);
        leftTitle = (TextView) contentView.findViewById(R.id.PickNumView_tvTitleLeft);
        middleTitle = (TextView) contentView.findViewById(R.id.PickNumView_tvTitleMiddle);
        rightTitle = (TextView) contentView.findViewById(R.id.PickNumView_tvTitleRight);

        leftPicker.setOnValueChangedListener(this);
        middlePicker.setOnValueChangedListener(this);
        rightPicker.setOnValueChangedListener(this);

        // Only the pickers and unit labels are hidden. The title views stay as laid out.
        if (pickerType == 1) {
            rightPicker.setVisibility(View.GONE);
            rightUnit.setVisibility(View.GONE);
            middlePicker.setVisibility(View.GONE);
            middleUnit.setVisibility(View.GONE);
        } else if (pickerType == 2) {
            middlePicker.setVisibility(View.GONE);
            middleUnit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == leftPicker) {
            // values[newVal] must be read before the update method rebuilds the array around it.
            leftValue = leftValues[newVal];
            updateLeft(leftValue);
        } else if (picker == middlePicker) {
            middleValue = middleValues[newVal];
            updateMiddle(middleValue);
        } else if (picker == rightPicker) {
            rightValue = rightValues[newVal];
            updateRight(rightValue);
        }
    }
}
