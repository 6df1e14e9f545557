/*
 * Lays out two read-only date fields, start and end, separated by a dash. Tapping either field
 * opens a shared TimePickerPopWindow at the bottom of the screen. Dates live in the FilterState
 * singleton: startDate and endDate are the working values that seed the picker and that onDismiss
 * shows. joinStartDate and joinEndDate are copied from those by getLastSwithPos and shown again by
 * showSavedTimes. Before opening the picker, onClick sets FilterState.onlyMine to false for the
 * start field and to true for the end field.
 */
package com.lorletor.doctor.patient.filteView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.widget.TimePicker.TimePickerPopWindow;

import java.text.SimpleDateFormat;

public class TimeSelectView  extends LinearLayout implements View.OnClickListener, PopupWindow.OnDismissListener {
    private EditText startEdit;
    private EditText endEdit;

    private TimePickerPopWindow timePicker;

    /**
     * Formats a date as a four-digit year, two-digit month and two-digit day joined by hyphens.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public TimeSelectView(Context context) {
        super(context);
        init();
    }

    public TimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private EditText createEditText(String hint) {
        // This is 1dp in fractional pixels, and the other sizes are multiples of it, truncated to
        // whole pixels after multiplying.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        EditText editText = new EditText(getContext());
        // Because the field is not focusable, tapping it never opens the keyboard; with
        // setClickable and the listener below, it acts as a button that opens the picker.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setHint(hint);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setPadding(0, (int) (padding * 5), 0, (int) (padding * 5));
        editText.setBackgroundResource(R.drawable.bg_tag_unselect);
        editText.setTextColor(0xff333333);
        editText.setHighlightColor(0xffcccccc);
        editText.setSingleLine();
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setGravity(Gravity.CENTER);

        // Example at 3 px per dp: a height of 99 px, vertical padding of 15 px, side margins of 30
        // px, and top and bottom margins of 45 px.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (padding * 33));
        // Both fields have weight 1, so they split the width left after the separator equally.
        layoutParams.weight = 1;
        layoutParams.setMargins((int) (padding * 10), (int) (padding * 15), (int) (padding * 10), (int) (padding * 15));
        editText.setLayoutParams(layoutParams);

        editText.setOnClickListener(this);

        return editText;
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);
        setWillNotDraw(false);

        startEdit = createEditText("开始时间");
        addView(startEdit);
        // Children go in the order start field, separator, end field. The fields are kept in
        // members because onClick compares views by identity.
        addView(createSeparator());
        endEdit = createEditText("结束时间");
        addView(endEdit);

        timePicker = new TimePickerPopWindow(getContext());
        // One popup serves both fields, and dismissing it in any way runs onDismiss.
        timePicker.setOnDismissListener(this);

    }

    /**
     * 设置间隔
     */
    private View createSeparator() {
        // Uses the same 1 dp unit as createEditText, so the dash gets the same height and margins
        // as the fields and lines up with them.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        TextView separator = new TextView(getContext());
        separator.setText("—");
        separator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        separator.setTextColor(0xff333333);
        separator.setMaxEms(5);
        separator.setSingleLine();
        separator.setEllipsize(TextUtils.TruncateAt.END);
        separator.setGravity(Gravity.CENTER);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (padding * 33));
        layoutParams.setMargins((int) (padding * 10), (int) (padding * 15), (int) (padding * 10), (int) (padding * 15));
        separator.setLayoutParams(layoutParams);
        return separator;
    }

    /**
     * Restores the fields from the saved join dates and blanks any field whose date is null.
     */
    public void showSavedTimes() {
        if (FilterState.getInstance().joinStartDate != null) {
            startEdit.setText(dateFormat.format(FilterState.getInstance().joinStartDate));
        } else {
            startEdit.setText("");
        }
        if (FilterState.getInstance().joinEndDate != null) {
            endEdit.setText(dateFormat.format(FilterState.getInstance().joinEndDate));
        } else {
            endEdit.setText("");
        }
    }

    /**
     * Clears only the displayed text; no FilterState value is changed.
     */
    public void clearTimes() {
        startEdit.setText("");
        endEdit.setText("");
    }

    /**
     * Copies the working dates into the join dates, including nulls.
     */
    public void getLastSwithPos(){
        FilterState.getInstance().joinStartDate = FilterState.getInstance().startDate;
        FilterState.getInstance().joinEndDate = FilterState.getInstance().endDate;

    }

    @Override
    public void onClick(View v) {
        if (timePicker == null) {
            timePicker = new TimePickerPopWindow(getContext());
            timePicker.setOnDismissListener(this);
        }
        if (v == startEdit) {
            FilterState.getInstance().onlyMine = false;
            // The picker opens at the field's current working date, which may be null.
            timePicker.setDate(FilterState.getInstance().startDate);
            timePicker.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        } else if (v == endEdit) {
            FilterState.getInstance().onlyMine = true;
            timePicker.setDate(FilterState.getInstance().endDate);
            timePicker.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        }

    }

    @Override
    public void onDismiss() {
        // A null date leaves the field's current text as it is, unlike showSavedTimes, which
        // blanks the field.
        if (FilterState.getInstance().startDate != null) {
            startEdit.setText(dateFormat.format(FilterState.getInstance().startDate));
        }
        if (FilterState.getInstance().endDate != null) {
            endEdit.setText(dateFormat.format(FilterState.getInstance().endDate));
        }
    }


}
